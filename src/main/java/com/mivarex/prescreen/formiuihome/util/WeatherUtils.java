package com.mivarex.prescreen.formiuihome.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mivarex.prescreen.model.WeatherInfo;

public class WeatherUtils {
    private static  final String TAG  = "WeatherUtils";
    private static final String WEATHER_URI = "content://weather/weather";
    private static final String WEATHER_CITY_NAME = "city_name";
    private static final String WEATHER_DESCRIPTION = "description";
    private static final String WEATHER_TEMPERATURE = "temperature";

    public static WeatherInfo getWeatherInfo(Context context){
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse(WEATHER_URI);
        // A null projection and selection ask for all columns and rows, but only the first row is
        // read.
        Cursor cursor = cr.query(uri, null,null,null, null);
        if (cursor!=null && cursor.getCount() > 0){
            try {
                cursor.moveToFirst();
                String cityName = cursor.getString(cursor.getColumnIndex(WEATHER_CITY_NAME));
                String description = cursor.getString(cursor.getColumnIndex(WEATHER_DESCRIPTION));
                String temperature = cursor.getString(cursor.getColumnIndex(WEATHER_TEMPERATURE));

                WeatherInfo info = new WeatherInfo(cityName, description, temperature);
                Log.d(TAG,"WeatherUtils -> getWeatherInfo: " + info.toString());
                return info;
            }
            finally {
                cursor.close();
            }
        }
        // This is reached only for a non-null empty cursor, because the row path has already
        // returned.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

}
