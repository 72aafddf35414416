/*
 * Hosts a single card the way a launcher list would. The constructor builds a set-up activity and
 * inflates the card's layout against a ListView without attaching it. The card then binds its
 * source, and a one-item adapter always returns that same view. Finally everything is laid out at
 * a fixed 1080 by 2340. Tests call layout() again after changes, and until() to pump the main
 * looper while work on other threads finishes.
 */
package com.mivarex.prescreen.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivarex.prescreen.formiuihome.module.CardSource;
import com.mivarex.prescreen.view.BaseView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Plays MIUI home's card list for one card: a ListView in the launcher's activity that inflates it
 * as AssistAdapter does.
 */
public final class CardHost {
    public final Activity activity;
    public final ListView list;
    public final View card;

    public CardHost(CardSource source) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        list = new ListView(context);
        // Inflating against list with attachToRoot false gives the card the ListView's layout
        // params without adding it; the adapter is what places it in the list.
        card = LayoutInflater.from(context).inflate(source.getResId(), list, false);
        ((BaseView) card).updateCard(source, 0);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return card;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored and the same card is returned, so the list shows exactly
                // the instance that tests hold in the card field.
                return card;
            }
        });
        activity.setContentView(list);
        layout();
    }

    public void layout() {
        // EXACTLY specs pin the list to 1080 by 2340 pixels, so measured card sizes do not depend
        // on the emulated screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2340);
    }

    /** Runs the main looper until done holds (background loads finish on other threads), at most 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        // Uses the wall clock rather than the looper's clock, because background threads run in
        // real time. Idling before each check delivers anything they posted, and the 20 ms sleeps
        // let those threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
