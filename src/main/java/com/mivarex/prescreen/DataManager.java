/*
 * Gathers device, network and location details on a background thread and sends them in two server
 * requests, one for an access token and one for an article list. Each request is an anonymous
 * APIRequestTask run on AsyncTask's shared thread pool, and the Type each task returns tells the
 * base task how to parse the response body. DataManager is a process-wide singleton with no
 * instance fields, so either request can be started by any caller holding a Context. The static
 * getIp helper supplies the address sent with the article request.
 */
package com.mivarex.prescreen;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mivarex.prescreen.model.AccessToken;
import com.mivarex.prescreen.model.Article;
import com.mivarex.prescreen.net.APIRequestTask;
import com.mivarex.prescreen.net.Download;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class DataManager {
    
    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static DataManager INSTANCE;
    private static final Object lockObj = new Object();

    private DataManager() {

    }

    /**
     * Checks INSTANCE once without the lock for the common fast path, then again inside the lock,
     * so two threads that both pass the first check still create only one DataManager.
     */
    public static DataManager getInstance() {
        if(null == INSTANCE){
            synchronized (lockObj){
                if(null == INSTANCE) {
                    INSTANCE = new DataManager();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * Starts the token request and returns at once; the result arrives later through the task's
     * callbacks, and onSuccess here only defers to the base class, so DataManager keeps nothing
     * from it.
     */
    public void getAccessToken(Context context){
        
        APIRequestTask<AccessToken> tokenAPIRequestTask = new APIRequestTask<AccessToken>() {

            @Override
            public String getResponseInBackground() {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                // The telephony device id and the secure Android id are both sent as identifiers,
                // and here they go into the map unchecked, unlike the empty checks in
                // getArticleList.
                String udid = telephonyManager.getDeviceId();
                String openudid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String deviceModel = Build.MODEL;
                String os = "Android";
                String osVersion = Build.VERSION.RELEASE;
                
                HashMap<String, String> params = new HashMap<>();
                params.put("udid", udid);
                params.put("openudid", openudid);
                params.put("device_model",deviceModel);
                params.put("os",os);
                params.put("os_version",osVersion);
                String requestResult = Download.requestAccessToken(params);
                return requestResult;
            }

            @Override
            public Type getResponseType() {
                // Tells the base task to parse the body as a single AccessToken object.
                return getObjectType(AccessToken.class);
            }

            @Override
            public void onSuccess(AccessToken accessToken) {
                super.onSuccess(accessToken);

            }
        };

        tokenAPIRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }
    
    /**
     * Builds the device profile sent with the article request; optional fields are added only when
     * non-empty, so a missing value is left out instead of being sent blank.
     */
    public void getArticleList(Context context){
        APIRequestTask<ArrayList<Article>> articleListAPIRequestTask = new APIRequestTask<ArrayList<Article>>() {
            @Override
            public String getResponseInBackground() {
                HashMap<String, String> params = new HashMap<>();
                // The token is a fixed literal, so this request doesn't wait on getAccessToken and
                // the two can run in either order.
                params.put("access_token","YOUR_ACCESS_TOKEN");
                String category = "news_game";
                params.put("category",category);
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the IMEI of slot 0; a blank result leaves the imei key out.
                String imei = telephonyManager.getImei(0);
                if(!TextUtils.isEmpty(imei)) {
                    params.put("imei", imei);
                }
                String dt = Build.MODEL;
                params.put("dt",dt);
                
                String language = "simplified";
                params.put("language",language);
                
                String ac = "unknown";
                params.put("ac",ac);
                
                String ip = getIp();
                if(!TextUtils.isEmpty(ip)){
                    params.put("ip",ip);
                }
                
                String mac = "";
                if(!TextUtils.isEmpty(mac)){
                    params.put("uuid",mac);
                }
                
                String openudid = Settings.Secure.getString(context.getContentResolver(),
                       Settings.Secure.ANDROID_ID);
                if(!TextUtils.isEmpty(openudid)){
                    params.put("openudid",openudid);
                }

                String imsi = telephonyManager.getSubscriberId();
                if(!TextUtils.isEmpty(imsi)){
                    params.put("imsi",imsi);
                }
                String type = "1";
                params.put("type",type);
                String os = "Android";
                params.put("os",os);
                String osVersion = Build.VERSION.RELEASE;
                params.put("os_version",osVersion);
                String deviceBrand = Build.MANUFACTURER;
                params.put("device_brand",deviceBrand);
                String city = "";
                if(!TextUtils.isEmpty(city)){
                    params.put("city",city);
                }
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only enabled providers are listed, and GPS is preferred over network. The cached
                // last-known fix is used, so no new location request is made; if neither provider
                // is enabled or there is no cached fix, latitude and longitude are omitted.
                List<String> providers = locationManager.getProviders(true);
                String locationProvider = null;
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                }
                if(locationProvider != null){
                    Location location = locationManager.getLastKnownLocation(locationProvider);
                    if(location != null) {
                        params.put("latitude", Double.toString(location.getLatitude()));
                        params.put("longitude", Double.toString(location.getLongitude()));
                    }
                }
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Sent as width and height in pixels; for example, 1080 and 1920 give "1080x1920".
                params.put("resolution", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
                String result = Download.getArticleList(params);
                return result;
            }

            @Override
            public Type getResponseType() {
                // Parses the body as a list of Article objects, which matches the task's ArrayList
                // result type.
                return getArrayType(Article.class);
            }

            @Override
            public void onSuccess(ArrayList<Article> articles) {
                super.onSuccess(articles);
            }
        };

        articleListAPIRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Walks the network interfaces in enumeration order and returns the first address that isn't
     * loopback, so the result may be IPv4 or IPv6. It returns null when no such address is found
     * or the interfaces can't be read, and the caller then omits the ip key.
     */
    public static String getIp() {
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

}
