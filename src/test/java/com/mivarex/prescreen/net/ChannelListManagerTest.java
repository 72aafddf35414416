/*
 * Runs ChannelListManager against a local NewsServer and collects each listener callback into
 * results. fetch() notes the list's size, starts getChannelList, and pumps the main looper until a
 * new entry appears, which it returns. The tests expect a new channel list to be delivered, stored
 * in preferences, and reported as a repeat when fetched unchanged. They also expect a reply with a
 * non-zero Code, or with no channels set, to end in the fail callback.
 */
package com.mivarex.prescreen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.assistantapi.NewsServer;
import com.mivarex.prescreen.model.BsChannelListInfo;
import com.mivarex.prescreen.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListManagerTest {
    private NewsServer server;
    private final List<Object> results = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new NewsServer().start();
        // The manager is a shared singleton, so each test installs a listener tied to its own
        // results list: success adds the info, failure adds the string "fail".
        ChannelListManager.getInstance().setIGetChannelListListener(new ChannelListManager.IGetChannelListListener() {
            public void getChannelSuccess(BsChannelListInfo info) { results.add(info); }
            public void getChannelFial() { results.add("fail"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object fetch() throws Exception {
        int before = results.size();
        ChannelListManager.getInstance().getChannelList(context);
        // Allows up to 500 rounds of 20 ms, about ten seconds. If nothing arrives,
        // results.get(before) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.get(before);
    }

    @Test
    public void newListIsCachedAndTheSameListComesBackAsARepeat() throws Exception {
        server.setChannels("{\"Code\":0,\"Data\":{\"Channel\":[{\"ChannelId\":\"100\",\"Langs\":"
                + "[{\"Country\":\"default\",\"Language\":\"default\",\"Title\":\"Top\"}]}]}}");
        BsChannelListInfo first = (BsChannelListInfo) fetch();
        assertFalse(first.isDataRepeat());
        assertEquals("100", first.getData().getChannel().get(0).getChannelId());
        assertTrue(PreferenceUtils.getCacheChannelList(context).contains("\"ChannelId\":\"100\""));
        // The second fetch receives the same body the first one stored in preferences, so it is
        // expected to come back marked as a repeat.
        assertTrue(((BsChannelListInfo) fetch()).isDataRepeat());
    }

    @Test
    public void errorCodeOrMissingListFails() throws Exception {
        // Before any setChannels call in this test, the server's reply is expected to make the
        // fetch fail.
        assertEquals("fail", fetch());
        server.setChannels("{\"Code\":3,\"Message\":\"busy\"}");
        assertEquals("fail", fetch());
    }
}
