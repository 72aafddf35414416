package com.mivarex.prescreen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.view.WxaAppCardView;
import com.tencent.mm.WeChatProvider;
import com.tencent.mm.opensdk.constants.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 19, the WeChat mini-programs card: WeChat's stand-in holds recent and saved mini programs;
 * the card shows them (the saved ones unfolded by the arrow), a tap opens one in WeChat, and the
 * provider's open_car launches the remembered car code; then WeChat logged out, and WeChat absent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxaCardStart {

    @Test
    public void start() throws Exception {
        Start.OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(info);
        WeChatProvider weChat = Robolectric.setupContentProvider(WeChatProvider.class, WeChatProvider.AUTHORITY);
        String[] recent = {"Bike share", "Food order", "Weather", "Train tickets", "Cinema", "Library"};
        for (int i = 0; i < recent.length; i++) weChat.addRecent("recent-" + i, recent[i], "http://127.0.0.1:1/" + i + ".png");
        weChat.addCollected("car-code", app.getString(R.string.tencent_mm_car_code_title), "http://127.0.0.1:1/car.png");
        weChat.addCollected("parcel", "Parcel tracking", "http://127.0.0.1:1/parcel.png");

        WxaAppCardView card = card(app);
        card.findViewById(R.id.card_edit_view).performClick();
        Start.screen(layout(card), "wxa_card");
        RecyclerView list = card.findViewById(R.id.recent_wxa_app_list);
        list.getChildAt(1).performClick();
        PreScreenProviderUtils.call(app, "open_car", null, null);
        Start.log("wxa_launches", "WeChat launched: " + weChat.launches());

        weChat.setState(WeChatProvider.NOT_LOGGED_IN);
        Start.screen(layout(card(app)), "wxa_card_not_logged_in");
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        Start.screen(layout(card(app)), "wxa_card_no_wechat");
    }

    /** The card as MIUI home's list holds it, once its query has come back. */
    private static WxaAppCardView card(Application app) throws Exception {
        WxaAppCardView card = (WxaAppCardView) LayoutInflater.from(app).inflate(R.layout.wxa_app_card_view, null);
        card.setLayoutParams(new AbsListView.LayoutParams(1080, 400));
        card.refreshWxaAppData();
        for (int i = 0; i < 300 && card.findViewById(R.id.load_layout).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return layout(card);
    }

    private static WxaAppCardView layout(WxaAppCardView card) {
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(card.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        return card;
    }
}
