/*
 * Checks WeatherUtils.getWeatherInfo against a WeatherProvider registered under its authority.
 * Rows inserted through the content resolver are read back. Only the first row's city is expected,
 * with its description and temperature joined by a space, and null is expected when no row was
 * added.
 */
package com.mivarex.prescreen.formiuihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.miui.weather2.WeatherProvider;
import com.mivarex.prescreen.formiuihome.util.WeatherUtils;
import com.mivarex.prescreen.model.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registering the provider lets inserts and queries made through the application's content
        // resolver reach it.
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
    }

    private void addRow(String city, String description, String temperature) {
        ContentValues values = new ContentValues();
        values.put("city_name", city);
        values.put("description", description);
        values.put("temperature", temperature);
        // Rows go in through the resolver, the same path getWeatherInfo reads from.
        context.getContentResolver().insert(Uri.parse("content://weather/weather"), values);
    }

    @Test
    public void readsTheFirstRowOfTheWeatherProvider() {
        addRow("Beijing", "Sunny", "25°");
        addRow("Shanghai", "Rain", "18°");
        WeatherInfo info = WeatherUtils.getWeatherInfo(context);
        assertEquals("Beijing", info.getCityName());
        // "Sunny" and "25°" from the first row become "Sunny 25°"; the second row's Shanghai
        // values must not appear.
        assertEquals("Sunny 25°", info.getWeather());
    }

    @Test
    public void noRowsGiveNoWeather() {
        assertNull(WeatherUtils.getWeatherInfo(context));
    }
}
