// Stand-in for WeChat the app (com.tencent.mm) as a host of mini programs: its open-API provider
// content://com.tencent.mm.sdk.comm.provider. It answers MMOpenApiHelper's list queries
// (getRecentWxaInfo / getCollectWxaInfo: token, nickname, iconURL) from the lists the run gives,
// reports the account state the run sets (err_code in the cursor's extras), and takes the OpenSDK's
// launchWXMiniprogramWithToken requests, keeping each launched token. Any other path answers nothing.
package com.tencent.mm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WeChatProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tencent.mm.sdk.comm.provider";
    /** Account states: logged in, not logged in, lists not loaded, not authorised, failing. */
    public static final int OK = 0, NOT_LOGGED_IN = 3, NOT_READY = 13, NOT_AUTHORIZED = 4301, FAILING = 4302;

    private final List<String[]> recent = new ArrayList<>();
    private final List<String[]> collect = new ArrayList<>();
    private final List<String> launches = new ArrayList<>();
    private volatile int state = OK;

    public synchronized void addRecent(String token, String nickname, String iconUrl) {
        recent.add(new String[] {token, nickname, iconUrl});
    }

    public synchronized void addCollected(String token, String nickname, String iconUrl) {
        collect.add(new String[] {token, nickname, iconUrl});
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Tokens of the mini programs launched so far. */
    public synchronized List<String> launches() {
        return new ArrayList<>(launches);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getLastPathSegment();
        if ("launchWXMiniprogramWithToken".equals(path)) {
            launches.add(args[1]);
            return new MatrixCursor(new String[] {"_id"});
        }
        List<String[]> rows = "getRecentWxaInfo".equals(path) ? recent
                : "getCollectWxaInfo".equals(path) ? collect : null;
        if (rows == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"token", "nickname", "iconURL"});
        if (state != OK) {
            Bundle extras = new Bundle();
            extras.putInt("err_code", state);
            cursor.setExtras(extras);
            return cursor;
        }
        int max = args != null && args.length > 1 ? Integer.parseInt(args[1]) : rows.size();
        for (int i = 0; i < rows.size() && i < max; i++) {
            cursor.addRow(rows.get(i));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
