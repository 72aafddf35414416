/*
 * Checks how MMOpenApiHelper turns WeChatProvider's answers into lists, exceptions, version checks
 * and launches. installWeChat registers a com.tencent.mm package with an OpenSDK level in its
 * meta-data and sets up the provider under its authority; setUp calls it at Build.SDK_INT before
 * every test. Tests fill the recent and collected lists or set a provider state, then check what
 * the helper returns, throws, launches or starts. installWeChat is public static, and
 * WxaAppCardTest and MiuiHomeStart reuse it.
 */
package com.mivarex.prescreen.wxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.mivarex.prescreen.wxa.api.MMOpenApiHelper;
import com.mivarex.prescreen.wxa.entity.WxaInfo;
import com.tencent.mm.WeChatProvider;
import com.tencent.mm.opensdk.constants.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** How MMOpenApiHelper reads WeChat's answers: lists, the error states, version and launches. */
@RunWith(RobolectricTestRunner.class)
public class MMOpenApiHelperTest {
    static final String APP_ID = "YOUR_WXA_APP_ID";
    Application app;
    WeChatProvider weChat;

    /** Installs WeChat's stand-in with the given OpenSDK level; returns its provider. */
    public static WeChatProvider installWeChat(int sdkLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The level stored under this key is what oldOrMissingWeChatIsTooLow lowers by one to get
        // MMVersionLowException.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Each call sets up a new provider; tests keep the one returned from setUp.
        return Robolectric.setupContentProvider(WeChatProvider.class, WeChatProvider.AUTHORITY);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        weChat = installWeChat(Build.SDK_INT);
    }

    @Test
    public void listsComeFromWeChatUpToTheMaximum() throws Exception {
        // Seven recent entries against a maximum of 5: five come back and index 4 is t4, so the
        // first five in insertion order are kept.
        for (int i = 0; i < 7; i++) weChat.addRecent("t" + i, "App " + i, "http://127.0.0.1/" + i + ".png");
        weChat.addCollected("c0", "Saved", "http://127.0.0.1/c.png");
        List<WxaInfo> recent = MMOpenApiHelper.INSTANCE.getRecentWxaInfo(app, APP_ID, 5);
        assertEquals(5, recent.size());
        assertEquals("t4", recent.get(4).token);
        assertEquals("Saved", MMOpenApiHelper.INSTANCE.getCollectWxaInfo(app, APP_ID, 5).get(0).nickname);
    }

    @Test
    public void weChatStatesBecomeTheirExceptions() {
        // Each provider state maps to its own exception. NOT_LOGGED_IN is checked on both the list
        // read and the open call.
        weChat.setState(WeChatProvider.NOT_LOGGED_IN);
        assertThrows(MMOpenApiHelper.MMNotLoginException.class,
                () -> MMOpenApiHelper.INSTANCE.getRecentWxaInfo(app, APP_ID, 5));
        assertThrows(MMOpenApiHelper.MMNotLoginException.class,
                () -> MMOpenApiHelper.INSTANCE.openRecentWxaList(app, APP_ID));
        weChat.setState(WeChatProvider.NOT_READY);
        assertThrows(MMOpenApiHelper.MMNotReadyException.class,
                () -> MMOpenApiHelper.INSTANCE.getCollectWxaInfo(app, APP_ID, 5));
        weChat.setState(WeChatProvider.NOT_AUTHORIZED);
        assertThrows(MMOpenApiHelper.MMNoUserPermissionException.class,
                () -> MMOpenApiHelper.INSTANCE.getRecentWxaInfo(app, APP_ID, 5));
        weChat.setState(WeChatProvider.FAILING);
        assertThrows(MMOpenApiHelper.MMGetWxaInfoFailException.class,
                () -> MMOpenApiHelper.INSTANCE.getRecentWxaInfo(app, APP_ID, 5));
    }

    @Test
    public void oldOrMissingWeChatIsTooLow() {
        // Installing again at one below the token-launch level. After the package is removed, the
        // same MMVersionLowException comes back, so a missing app counts as too old.
        installWeChat(Build.LAUNCH_MINIPROGRAM_WITH_TOKEN_SUPPORTED_SDK_INT - 1);
        assertThrows(MMOpenApiHelper.MMVersionLowException.class,
                () -> MMOpenApiHelper.INSTANCE.getRecentWxaInfo(app, APP_ID, 5));
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        assertThrows(MMOpenApiHelper.MMVersionLowException.class,
                () -> MMOpenApiHelper.INSTANCE.openCollectWxaList(app, APP_ID));
    }

    @Test
    public void launchAndAuthorisationGoToWeChat() throws Exception {
        MMOpenApiHelper.INSTANCE.launchWxa(app, APP_ID, "t1");
        assertEquals("[t1]", weChat.launches().toString());
        MMOpenApiHelper.INSTANCE.authorizeGetWxaInfo(app, APP_ID);
        Intent intent;
        String scope = null;
        // Empties the started-activity queue and keeps the scope of the last intent that carries
        // one; if none does, scope stays null and the assertion fails.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("_wxapi_sendauth_req_scope")) {
                scope = intent.getStringExtra("_wxapi_sendauth_req_scope");
            }
        }
        assertEquals("snsapi_wxaapp_info", scope);
    }
}
