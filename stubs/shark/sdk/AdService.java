// Stand-in for the ad SDK's server side (not served): holds the ad JSON that the run gives for an
// app id and place id, hands it to a loading scene, and keeps the reports that scenes send.
package shark.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdService {
    private static final Map<String, String> ADS = Collections.synchronizedMap(new HashMap<String, String>());
    private static final List<Map<String, Object>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private AdService() {
    }

    /** Serves json (a native-ad reply) to scenes of appId at placeId; null serves none. */
    public static void serve(String appId, String placeId, String json) {
        if (json == null) {
            ADS.remove(appId + "/" + placeId);
        } else {
            ADS.put(appId + "/" + placeId, json);
        }
    }

    public static String fetch(String appId, String placeId) {
        return ADS.get(appId + "/" + placeId);
    }

    public static void report(Map<String, Object> params) {
        REPORTS.add(new HashMap<>(params));
    }

    /** The reports received so far, oldest first. */
    public static List<Map<String, Object>> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    public static void clear() {
        ADS.clear();
        REPORTS.clear();
    }
}
