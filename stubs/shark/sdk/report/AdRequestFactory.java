// Stand-in for the ad SDK core (shark.sdk): makes reports that carry the app's package and go to
// the ad service stand-in.
package shark.sdk.report;

import android.content.Context;

import java.util.Map;

import shark.sdk.AdService;

public final class AdRequestFactory {
    private AdRequestFactory() {
    }

    public static AdRequest create(Context context) {
        AdRequest request = new AdRequest(new AdRequest.Sender() {
            @Override
            public void send(Map<String, Object> params) {
                AdService.report(params);
            }
        });
        request.params.put("pkg", context.getPackageName());
        return request;
    }
}
