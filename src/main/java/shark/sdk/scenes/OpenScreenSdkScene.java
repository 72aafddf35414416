/*
 * Runs an open-screen ad scene whose close event hands a caller-supplied jump Runnable to the main
 * thread and then runs the base close handling. setJumpCallback must supply that Runnable before
 * the scene closes.
 */
package shark.sdk.scenes;

import android.content.Context;
import android.os.Handler;

import shark.sdk.SceneContext;
import shark.sdk.scenes.base.BaseScene;

public class OpenScreenSdkScene extends BaseScene {

    private OpenScreenCallBack callBack;
    private Runnable jumpCallback;

    public OpenScreenSdkScene(String sceneId, Context ctx, SceneContext sceneCtx) {
        super(sceneId, ctx, sceneCtx);
        setParameters(sceneCtx.toMap());
        setContext(ctx);
        callBack = new OpenScreenCallBack();
        createScene(sceneCtx.toMap());
    }

    @Override
    public CallBack getCallBack() {
        return callBack;
    }

    public void setJumpCallback(Runnable r) {
        this.jumpCallback = r;
    }

    public class OpenScreenCallBack extends CallBack {

        @Override
        public void onClosed() {
            // The Runnable is queued on the main looper, so it runs later on the UI thread rather
            // than inside this call.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(jumpCallback);
            super.onClosed();
        }
    }

}
