/*
 * A background thread fetches the portal page and its xpcom.common.js script with the MAC cookie,
 * then pulls the loader path out with two patterns. Meanwhile the WebView shows the same page. The
 * result returns to the UI thread, where the done flag lets only the first of the search result or
 * BACK set the result and finish.
 */
package com.rallerel.lawahdtvhop;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the portal page and finds its ajax loader path: the page names xpcom.common.js, whose line
 * `this.ajax_loader = "<path>";` gives the path handed to StalkerProtocol. The callers start it
 * with request code 111; BACK answers 1122 (cancelled), anything else lets them go on.
 */
public class WebViewActivity extends AppCompatActivity {
    static final String TAG = "WebViewActivity";
    static final int RESULT_CANCELLED_CONNECT = 1122;

    /**
     * Captures the quoted src value of the first attribute naming xpcom.common.js; query strings
     * after the name stay in the capture.
     */
    private static final Pattern SCRIPT_PATTERN = Pattern.compile("src\\s*=\\s*[\"']([^\"']*xpcom\\.common\\.js[^\"']*)[\"']");
    /**
     * Captures the quoted value assigned to this.ajax_loader, which must be followed by a
     * semicolon.
     */
    private static final Pattern LOADER_PATTERN = Pattern.compile("this\\.ajax_loader\\s*=\\s*[\"']([^\"']*)[\"']\\s*;");

    String portalUrl;
    String mac;
    /**
     * Only read and set on the UI thread; the first of the search result or BACK sets it and wins.
     */
    boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        portalUrl = getIntent().getStringExtra("portalUrl");
        mac = getIntent().getStringExtra("mac");

        try {
            WebView webView = findViewById(R.id.portal_web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(portalUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String loader = findAjaxLoader();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // BACK already answered with the cancel code, so the late search result
                        // must not replace it.
                        if (done) return;
                        done = true;
                        if (loader != null) {
                            // When no path was found, the previous loader path is kept.
                            StalkerProtocol.setAjaxLoader(loader);
                        }
                        Log.d(TAG, "ajax loader: " + loader);
                        // RESULT_OK is sent even when no loader was found, so the caller goes on
                        // either way.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the portal page, then the script it names (relative to the page), and returns the
     * ajax loader path, or null when either is missing.
     */
    String findAjaxLoader() {
        try {
            String page = httpGet(portalUrl);
            Matcher scriptMatcher = SCRIPT_PATTERN.matcher(page);
            if (!scriptMatcher.find()) {
                Log.d(TAG, "no xpcom.common.js in the portal page");
                return null;
            }
            URL scriptUrl = new URL(new URL(portalUrl), scriptMatcher.group(1));
            String script = httpGet(scriptUrl.toString());
            Matcher loaderMatcher = LOADER_PATTERN.matcher(script);
            if (loaderMatcher.find()) {
                return loaderMatcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String httpGet(String address) throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (mac != null) {
            headers.put("Cookie", "mac=" + URLEncoder.encode(mac, "UTF-8"));
        }
        JSONParser parser = new JSONParser();
        String answer = parser.getResponse(address, headers);
        // A missing answer or an HTTP error status throws, which findAjaxLoader catches and turns
        // into null.
        if (answer == null || parser.getStatusCode() >= 400) {
            throw new Exception(address + " answered " + parser.getStatusCode());
        }
        return answer;
    }

    @Override
    public void onBackPressed() {
        // Marks the activity done so the background search cannot later overwrite the cancel
        // result.
        done = true;
        setResult(RESULT_CANCELLED_CONNECT);
        finish();
    }
}
