// Stand-in for the ad SDK core (shark.sdk): a native-ad scene for one ad place.
package shark.sdk.scenes;

import java.util.HashMap;
import java.util.Map;

import shark.sdk.SceneContext;

public class NativeSceneContext extends SceneContext {
    private final String mPlaceId;

    public NativeSceneContext(String placeId) {
        mPlaceId = placeId;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("placeid", mPlaceId);
        return map;
    }
}
