/*
 * Fetches the news channel list, checks it and caches it. One shared instance holds one listener;
 * a later setter call replaces it, and the result goes to whichever listener is set when the reply
 * arrives. OkHttpCallBackUtil posts both callbacks to the main thread, so the listener may touch
 * views. A good list is serialised again and compared with the cached string to decide whether it
 * is new.
 */
package com.mivarex.prescreen.net;

import android.content.Context;
import android.util.Log;

import com.mivarex.prescreen.model.BsChannelListInfo;
import com.mivarex.prescreen.net.okhttp.OkHttpCallBackUtil;
import com.mivarex.prescreen.net.okhttp.OkhttpUtil;
import com.mivarex.prescreen.net.okhttp.UcNewsHttpRequestManager;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.util.PreferenceUtils;

import okhttp3.Call;

/**
 * Fetches the news channel list from the news server. A list equal to the cached one is marked
 * as a repeat; a new list is saved as the cache. A non-zero code, an empty list or a network error
 * is a failure.
 */
public class ChannelListManager {
    private static final String TAG = "ChannelListManager";
    private static final ChannelListManager INSTANCE = new ChannelListManager();
    /**
     * Not cleared after a reply; set it to null to stop callbacks to a page that has gone.
     */
    private IGetChannelListListener mListener;

    public static ChannelListManager getInstance() {
        return INSTANCE;
    }

    public void setIGetChannelListListener(IGetChannelListListener listener) {
        mListener = listener;
    }

    /**
     * The context is used only to read and write the cached list.
     */
    public void getChannelList(final Context context) {
        String url = UcNewsHttpRequestManager.getBaseUrl() + "/navigation/uc/channel_list";
        OkhttpUtil.okHttpGet(url, new OkHttpCallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "getChannelList onFailure: " + e);
                if (mListener != null) {
                    mListener.getChannelFial();
                }
            }

            @Override
            public void onResponse(String response) {
                // A parse that throws is logged and leaves info null, so it takes the failure path
                // below.
                BsChannelListInfo info = null;
                try {
                    info = JsonHelper.fromJson(response, BsChannelListInfo.class);
                } catch (Exception e) {
                    Log.e(TAG, "getChannelList bad reply: " + e);
                }
                // The checks run in order so each guards the next dereference; an empty channel
                // list fails just like a non-zero code.
                if (info == null || info.getCode() != 0 || info.getData() == null
                        || info.getData().getChannel() == null || info.getData().getChannel().isEmpty()) {
                    if (mListener != null) {
                        mListener.getChannelFial();
                    }
                    return;
                }
                // The cached string was written by this same call on an earlier list, so an
                // unchanged list gives an equal string.
                String channels = JsonHelper.toJson(info);
                // A repeat leaves the cache as it is; either way the listener gets the list, with
                // the repeat mark telling it nothing changed.
                if (channels.equals(PreferenceUtils.getCacheChannelList(context))) {
                    info.setDataRepeat(true);
                } else {
                    PreferenceUtils.saveChannelList(context, channels);
                }
                if (mListener != null) {
                    mListener.getChannelSuccess(info);
                }
            }
        });
    }

    public interface IGetChannelListListener {
        void getChannelSuccess(BsChannelListInfo bsChannelListInfo);

        /**
         * Carries no cause, so a network error, a bad reply, a non-zero code and an empty list
         * look the same to the listener.
         */
        void getChannelFial();
    }
}
