// Stand-in for the ad SDK core (shark.sdk): what a scene is created for, as a parameter map.
package shark.sdk;

import java.util.Map;

public abstract class SceneContext {
    public abstract Map<String, Object> toMap();
}
