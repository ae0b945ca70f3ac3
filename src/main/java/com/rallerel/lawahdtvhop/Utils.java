/*
 * Static and instance helpers for the app: the download folder path, the device's Android ID, a
 * SHA-1 hex signature of the first MAC address, and conversions of date and time text.
 * getPublishDate rewrites a "yyyy-MM-dd" timestamp into the "d/M/yyyy" form that
 * getDaysBetweenDates parses, and getDaysBetweenDates delegates the arithmetic to
 * getUnitBetweenDates.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * The folder that update and app APKs are downloaded to: the app's own files from Android 7,
     * where the FileProvider hands them to the installer, shared storage before.
     */
    public static String downloadFolder(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir() : Environment.getExternalStorageDirectory()) + "/download/";
    }

    public static String getSystemId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hashes the UTF-8 bytes of the first address from NetworkUtility.getMacAddresses with SHA-1
     * and writes each of the 20 digest bytes as two uppercase hex digits, giving 40 characters.
     * Only the two checked exceptions are caught, so an empty address array throws.
     */
    public static String getSignature(Context context)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        byte[] publicKey = null;
        try {
            publicKey = md
                    .digest(NetworkUtility.getMacAddresses(context)[0].getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : publicKey)
        {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps the part before the first space and reorders its dash-separated fields: "yyyy-MM-dd
     * hh:mm:ss" becomes "dd/MM/yyyy", with leading zeros kept, which "d/M/yyyy" still parses.
     * Null, empty or short input is caught and gives "".
     */
    public String getPublishDate(final String dt){
        try {
            StringTokenizer st = new StringTokenizer(dt, " ");
            String date = st.nextToken();
            String[] parts = date.split("-");
            String yearIs = parts[0];
            String monthIs = parts[1];
            String dayIs = parts[2];

            return dayIs+"/"+monthIs+"/"+yearIs;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads a month name, a day and, after a comma, a year, and returns "day/month/year" with the
     * month as a number. The name is matched without regard to case against the default locale's
     * month names; no match gives month 0. Input without a comma or a day throws, since nothing
     * here is caught.
     */
    public String getExpiryDate(final String dt){


        StringTokenizer st = new StringTokenizer(dt, ",");
        String date = st.nextToken();
        String yearIs = st.nextToken().trim();
        StringTokenizer ts = new StringTokenizer(date, " ");
        String monthIs = ts.nextToken();
        String dayIs = ts.nextToken();


        int month = 0;

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        for(int i=0; i<months.length; i++){
            if(months[i].equalsIgnoreCase(monthIs)){
                month = i+1;
                break;
            }
        }

        return dayIs+"/"+month+"/"+yearIs;
    }

    public final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Both strings are parsed with the English locale, and the result is dateTwo minus dateOne in
     * whole days, truncated toward zero, so 36 hours count as 1. If either string fails to parse,
     * the result is 0.
     */
    public long getDaysBetweenDates(String dateOne, String dateTwo) {


        long numberOfDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

        try {
            //dates to be parsed are in text format.
            Date fromDate = sdf.parse(dateOne);
            Date toDate = sdf.parse(dateTwo);
            numberOfDays = getUnitBetweenDates(fromDate, toDate, TimeUnit.DAYS);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return numberOfDays;
    }

    private static long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit){
        // Negative when endDate is earlier; TimeUnit.convert truncates, so partial units are
        // dropped.
        long timeDiff = endDate.getTime() - startDate.getTime();
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds without zero padding: 3725 gives 62
     * minutes and 1 hour, which leaves 2 minutes and 5 seconds, so "1:2:5".
     */
    public static String secondsToTimeConversion(int pos) {

        int seconds = pos;
        int minutes = seconds/60;
        int hours = minutes/60;


        int timeSeconds = seconds - 60*minutes;
        int timeMinutes = minutes - 60*hours;
        int timeHours = hours;

        return timeHours + ":" +timeMinutes + ":" + timeSeconds ;

    }

}
