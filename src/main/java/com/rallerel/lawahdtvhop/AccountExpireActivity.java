/*
 * Shows a non-cancelable dialog with the device's first MAC address when the screen is created,
 * and builds a serial from that same address. The dialog closes from its OK button or from onStop,
 * and each checks that it is still showing first. Key handling swallows back and home on release,
 * forces the soft keyboard visible on the dialog window for either OK key code, and opens
 * SettingActivity on the menu key.
 */
package com.rallerel.lawahdtvhop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AccountExpireActivity extends Activity {

    String jsonString = null;

    JSONParser jParser = new JSONParser();

    private ProgressDialog pDialog;

    String macId  = "",serialNumber = "";

    Dialog dialog;

    EditText inputPin, inputDomain;

    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_expire);

        String[] macAddresses = NetworkUtility.getMacAddresses(this);

        // Both branches read index 0, so the array must hold at least one address. The serial is
        // built from that address with each colon written as %3A, so AA:BB becomes AA%3ABB before
        // generateSerial sees it.
        if (macAddresses.length > 1) {
            serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
            macId = macAddresses[0];
        } else {
            macId =  macAddresses[0];
            serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
        }

        dialog = new Dialog(AccountExpireActivity.this, android.R.style.Theme_Holo_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        TextView textView = dialog.findViewById(R.id.mac_idis);
        textView.setText("Mac ID: "+ macId);

        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because it is not cancelable, back and outside touches do not close it, so only the OK
        // button or onStop dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        Button butok = dialog.findViewById(R.id.ok_button);
        butok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
               }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returning true consumes the release, so the base class never handles back here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (keyCode == Constants.OKButtonKey || keyCode == Constants.OKBtnKey) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The dialog is built in onCreate, so this relies on onCreate having run; the keyboard is
        // requested for the dialog's window, not the activity's.
        if (keyCode == Constants.OKButtonKey || keyCode == Constants.OKBtnKey) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, SettingActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
