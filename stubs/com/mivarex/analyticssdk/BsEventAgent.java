// Stand-in for the analytics SDK's BsEventAgent (com.mivarex.analyticssdk), which no registry
// serves: instead of uploading, it keeps each event in memory (readable through events()) and logs it.
package com.mivarex.analyticssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BsEventAgent {
    private static final String TAG = "BsEventAgent";
    private static BsEventAgent sInstance;

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final long id;
        public final String content;
        public final long time;

        Event(long id, String content, long time) {
            this.id = id;
            this.content = content;
            this.time = time;
        }

        @Override
        public String toString() {
            return id + " " + content;
        }
    }

    private BsEventAgent() {
    }

    public static synchronized BsEventAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BsEventAgent();
        }
        return sInstance;
    }

    public void onEvent(long eventId, String content) {
        Event event = new Event(eventId, content, System.currentTimeMillis());
        mEvents.add(event);
        Log.i(TAG, "event " + event);
    }

    /** The events received so far, oldest first. */
    public List<Event> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
