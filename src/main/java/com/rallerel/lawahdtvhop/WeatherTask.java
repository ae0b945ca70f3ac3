package com.rallerel.lawahdtvhop;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Reads the weather for a position (Constants.weatherURL + "lat=..&lon=..&APPID=..", an
 * OpenWeather-style answer with temperatures in kelvin) and hands the home screens one JSON string
 * with the values they show: location, current_temp, min_temp, max_temp, weather (the "feels
 * like" temperature), image_code/imageCode (the icon code, shown from the drawable "a" + code) and
 * image_str ("iconNotFound": no icon image is fetched). The result is null when the look-up fails.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {
    static final String TAG = "WeatherTask";

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    private WeatherTaskListener listener;

    public void setListener(WeatherTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            JSONParser parser = new JSONParser();
            String answer = parser.getResponse(urls[0], null);
            if (answer == null || parser.getStatusCode() >= 400) {
                throw new Exception(urls[0] + " answered " + parser.getStatusCode());
            }
            JSONObject weather = new JSONObject(answer);
            JSONObject main = weather.getJSONObject("main");
            String iconCode = weather.getJSONArray("weather").getJSONObject(0).getString("icon");

            JSONObject result = new JSONObject();
            result.put("location", weather.optString("name"));
            result.put("current_temp", toCelsius(main.getDouble("temp")));
            result.put("min_temp", toCelsius(main.getDouble("temp_min")));
            result.put("max_temp", toCelsius(main.getDouble("temp_max")));
            result.put("weather", toCelsius(main.getDouble("feels_like")));
            result.put("image_code", iconCode);
            result.put("imageCode", iconCode);
            result.put("image_str", "iconNotFound");
            return result.toString();
        } catch (Exception e) {
            Log.d(TAG, "weather look-up failed: " + e);
            return null;
        }
    }

    private static String toCelsius(double kelvin) {
        return Math.round(kelvin - 273.15) + "\u00B0C";
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onPostExecuteConcluded(result);
        }
    }
}
