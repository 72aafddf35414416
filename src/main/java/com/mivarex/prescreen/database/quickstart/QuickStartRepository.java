/*
 * Wraps QuickStartDao behind a shared instance, and makes every DAO call inside
 * synchronized(mLock) so that calls from different threads through one object run one at a time.
 * The Context comes from initContext or, failing that, the App instance, and the DAO is obtained
 * from DBHelper using that Context. getQuickStarts merges the qs and tools rows with the contacts
 * rows and re-sorts them. initConfigs seeds the table from a JSON asset when the table is empty or
 * still holds a small_games row. It turns each entry's pn, cn and uri into a stored intent string
 * through getIntent.
 */
package com.mivarex.prescreen.database.quickstart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mivarex.prescreen.App;
import com.mivarex.prescreen.database.DBHelper;
import com.mivarex.prescreen.database.QuickStartDatabase;
import com.mivarex.prescreen.quickstart.OrderDesc;
import com.mivarex.prescreen.util.FileIOUtils;
import com.mivarex.prescreen.util.JsonHelper;
import com.mivarex.prescreen.util.Singleton;
import com.mivarex.prescreen.util.Utils;

import java.util.Collections;
import java.util.List;

public class QuickStartRepository {

    private static final String QUICK_START_FILES = "quickstart.json";
    private static final String QUICK_START_FILES_FOR_TENCENT = "quickstart_tencent.json";
    private static final String TAG = "QuickStartRepository";

    /**
     * Shared by all instances and assigned only while still null, by initContext or the
     * constructor. getIntent uses it to reach the package manager.
     */
    public static Context sContext;

    private Object mLock = new Object();

    private QuickStartDao quickStartDao;

    public QuickStartRepository(){
        if (sContext == null)
            sContext = App.getInstance().getContext();
        this.quickStartDao = DBHelper.provider(sContext, QuickStartDatabase.class, "qs").quickStartDao();
    }

    public static void initContext(Context context){
        if (sContext == null){
            // Keeps the application context rather than the caller's, so this static field does
            // not hold on to a short-lived component.
            sContext = context.getApplicationContext();
        }
    }

    public static QuickStartRepository getDefault(){
        return gDefault.get();
    }

    private static final Singleton<QuickStartRepository> gDefault = new Singleton<QuickStartRepository>() {
        @Override
        protected QuickStartRepository create() {
            return new QuickStartRepository();
        }
    };

    public void insertOrUpdate(final QuickStart quickStart){
        synchronized (mLock){
            quickStartDao.insert(quickStart);
        }
    }

    public void insertOrUpdate(final List<QuickStart> quickStarts){
        synchronized (mLock){
            quickStartDao.insert(quickStarts);
        }
    }

    public void delete(final QuickStart quickStart){
        synchronized (mLock){
            quickStartDao.delete(quickStart);
        }
    }

    public List<QuickStart> getQuickStarts(int show){
        synchronized (mLock){
            List<QuickStart> quickStarts = quickStartDao.getQuickStarts(show);
            // The query reads types qs and tools only; contact shortcuts join them in order.
            quickStarts.addAll(quickStartDao.getQuickStartsByType("contacts", show));
            // OrderDesc sets the final order of the merged list. Each query sorts on its own, but
            // the two results joined together are unsorted until this line.
            Collections.sort(quickStarts, new OrderDesc());
            return quickStarts;
        }
    }

    public Cursor getQuickStartsForHome(int show){
        synchronized (mLock){
            // The cursor comes back still open, and the lock covers only running the query, not
            // reading its rows.
            return quickStartDao.getQuickStartsForHome(show);
        }
    }

    public List<QuickStart> getQuickStartsByType(String type, int show){
        synchronized (mLock){
            return quickStartDao.getQuickStartsByType(type, show);
        }
    }

    public List<QuickStart> getAllQuickStarts(){
        synchronized (mLock){
            return quickStartDao.getAllQuickStarts();
        }
    }

    public void initConfigs() {
        synchronized (mLock) {
            List<QuickStart> quickStarts = quickStartDao.getAllQuickStarts();
            boolean needUpdate = false;
            // An empty table goes straight to loading, while a non-empty one is reloaded only if a
            // small_games row exists. For example, five rows without small_games return untouched,
            // but five rows with it are all deleted and the asset entries inserted.
            if (quickStarts != null && quickStarts.size() > 0) {
                for (QuickStart quickStart : quickStarts) {
                    if ("small_games".equals(quickStart.packageName)) {
                        needUpdate = true;
                        break;
                    }
                }

                if (!needUpdate)
                    return;

                quickStartDao.delete(quickStarts);
            }

            // read from json
            String jsonConfig;

            // A build check picks one of two asset files; both are parsed into the same bean
            // layout.
            if (Utils.isForTencent()) {
                jsonConfig = FileIOUtils.readFileFromAsset(App.getInstance().getContext(), QUICK_START_FILES_FOR_TENCENT);
            } else {
                jsonConfig = FileIOUtils.readFileFromAsset(App.getInstance().getContext(), QUICK_START_FILES);
            }

            QuickStartBean qs = JsonHelper.fromJson(jsonConfig, QuickStartBean.class);
            // A null parse result stops here before any entry is inserted.
            if (qs == null) return;

            for (QuickStartBean.QuickStart q : qs.quickstart) {
                // Skip entries marked as removed
                if (q.remove == -1) continue;
                QuickStart qs_object = new QuickStart();
                qs_object.packageName = q.packageName;
                qs_object.realPackageName = q.pn;
                qs_object.type = q.type;
                qs_object.orderDefault = q.orderDefault;
                qs_object.order = q.order;
                qs_object.show = q.show;
                qs_object.intent = getIntent(q);
                qs_object.icon = q.icon;
                qs_object.title = q.title;
                qs_object.subTitle = q.subTitle;

                // Each entry is its own insert transaction. Because of REPLACE, a packageName
                // repeated in the file keeps its last entry.
                quickStartDao.insert(qs_object);
            }
        }
    }

    /**
     * Builds the stored intent string for an entry. With uri and cn, it builds a component intent
     * for pn carrying that data. With uri alone, the uri is stored as given. With cn alone, it
     * builds a component intent with no data, and with neither it returns null. The base intent is
     * the package's launch intent, or an ACTION_VIEW intent limited to pn when the package manager
     * has none, for example when the package is not installed.
     */
    private String getIntent(QuickStartBean.QuickStart quickStart) {
        if(quickStart.uri != null){
            if(quickStart.cn != null) {
                Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(quickStart.pn);
                if(intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(quickStart.pn);
                }

                intent.setComponent(new ComponentName(quickStart.pn, quickStart.cn));
                intent.setData(Uri.parse(quickStart.uri));

                // toUri(0) turns the intent, including its component and data, into one string for
                // the intent column.
                return intent.toUri(0);
            }

            return quickStart.uri;
        } else if(quickStart.cn != null) {
            Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(quickStart.pn);
            if(intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(quickStart.pn);
            }

            intent.setComponent(new ComponentName(quickStart.pn, quickStart.cn));
            return intent.toUri(0);
        }

        return null;
    }


    /**
     * Mirrors the JSON asset: a version plus a list of entries. Each entry's pn becomes
     * realPackageName, and its cn and uri become the intent.
     */
    public static class QuickStartBean {

        public int version = 1;
        public List<QuickStart> quickstart;

        public static class QuickStart {
            public String packageName = "";
            public String type;
            public int orderDefault;
            public int order;
            public int show;
            public int remove = 0; // -1 means the entry is not inserted
            public String pn = null;
            public String cn = null;
            public String uri = null;
            public String icon;
            public String title;
            public String subTitle;

            @Override
            public String toString() {
                // Prints every field except remove.
                return "QuickStart{" +
                        "packageName='" + packageName + '\'' +
                        ", type='" + type + '\'' +
                        ", orderDefault=" + orderDefault +
                        ", order=" + order +
                        ", show=" + show +
                        ", pn='" + pn + '\'' +
                        ", cn='" + cn + '\'' +
                        ", uri='" + uri + '\'' +
                        ", icon='" + icon + '\'' +
                        ", title='" + title + '\'' +
                        ", subTitle='" + subTitle + '\'' +
                        '}';
            }
        }

}



}
