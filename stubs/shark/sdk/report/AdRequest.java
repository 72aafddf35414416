// Stand-in for the ad SDK core (shark.sdk): one report to the ad server, its parameters and the
// sender that delivers them (to the ad service stand-in).
package shark.sdk.report;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public final Map<String, Object> params = new HashMap<>();
    public final Sender sender;

    public interface Sender {
        void send(Map<String, Object> params);
    }

    AdRequest(Sender sender) {
        this.sender = sender;
    }

    /** Puts value into adapter slot index of the report. */
    public AdRequest setAdapter(int index, Object value) {
        params.put("adapter" + index, value);
        return this;
    }
}
