package com.rallerel.lawahdtvhop;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds one progress dialog at a time. dismiss closes the dialog from the latest loading call and
 * throws if loading was never called.
 */
public class Utilities {
    ProgressDialog pDialog;

    public void loading(Context context){

        pDialog = new ProgressDialog(context, 2);
        pDialog.setMessage("Loading. Please wait....");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    public void dismiss(){
        pDialog.dismiss();
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliseconds){
        // The result always has three zero-padded fields: 3725000 ms gives "01:02:05". Hours above
        // 99 print wider.
        String finalTimerString = "";
        try {
            String secondsString = "";
            String hourString = "";

            // Convert total duration into time
            int hours = (int)( milliseconds / (1000*60*60));
            int minutes = (int)(milliseconds%(1000*60*60))/(1000*60);
            int seconds = (int) ((milliseconds%(1000*60*60))%(1000*60)/1000);

            // Add hours if there
            if(hours > 0){
                hourString = ""+hours;
            }else{
                hourString ="";
            }

            // Prepending 0 to seconds if it is one digit
            if(seconds < 10){
                secondsString = "0"+seconds;
            }else{
                secondsString = ""+seconds;
            }

            finalTimerString = String.format("%02d",hours)+":"+
                    String.format("%02d",minutes)+":"+
                    String.format("%02d", seconds);
        }catch (Exception e){
            e.printStackTrace();
        }
        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        // Both durations are cut to whole seconds first: 30500 of 120000 ms becomes 30/120, which
        // gives 25. A total under one second divides by zero, and the result becomes
        // Integer.MAX_VALUE or 0.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, long totalDuration) {
        // 25 percent of 120000 ms is 30 s, returned as 30000. The int result overflows past about
        // 24.8 days.
        long currentDuration = 0;
        totalDuration = (int) ( totalDuration / 1000);
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return (int) currentDuration * 1000;
    }
}
