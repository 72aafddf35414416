// Stand-in for the ad SDK core (shark.sdk, not served): the SDK entry point. It keeps the app id
// and debug flag, and creates native-ad scenes that the ad service stand-in (AdService) fills.
package shark.sdk;

import android.content.Context;

import shark.sdk.scenes.NativeSceneContext;
import shark.sdk.scenes.NativeSdkScene;

public final class SharkSdk {
    private static final SharkSdk INSTANCE = new SharkSdk();
    private volatile String mAppId;
    private volatile boolean mDebug;

    private SharkSdk() {
    }

    public static SharkSdk getInstance() {
        return INSTANCE;
    }

    public void setAppid(String appId) {
        mAppId = appId;
    }

    /** The app id set last: a scene takes it when it is created. */
    public String getAppid() {
        return mAppId;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public NativeSdkScene createSence(Context context, NativeSceneContext sceneContext) {
        return new NativeSdkScene("native", context, sceneContext);
    }
}
