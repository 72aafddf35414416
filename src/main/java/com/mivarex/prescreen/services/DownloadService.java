/*
 * Downloads an upgrade file described by a Version in a foreground service and shows its progress
 * in one notification. Callers use startDownload or downloadPause, which pass an option and the
 * Version to onStartCommand. That method starts, replaces or stops the single DownloadThread the
 * service keeps. The thread writes the file under the app's files dir, resuming after bytes
 * already saved, and reports start, progress, pause, error and success to an optional caller
 * Messenger and to a main-looper Handler. The Handler turns those reports into notification
 * updates and, after a final report, stops the service once no thread is kept.
 */
package com.mivarex.prescreen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mivarex.prescreen.R;
import com.mivarex.prescreen.upgrade.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Bundle keys and message what codes shared by the Handler and the caller's Messenger; the
     * caller receives DOWNLOAD_START, DOWNLOADING, DOWNLOAD_PAUSE, DOWNLOAD_ERROR and
     * DOWNLOAD_SUCCESS messages carrying some of these keys in their data.
     */
    public static final String DOWNLOAD_TOTAL = "total";
    public static final String DOWNLOAD_READ = "read";
    public static final String DOWNLOAD_VERSION = "version";
    public static final String DOWNLOAD_FILE_PATH = "file_path";
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_ERROR = 2;
    public static final int DOWNLOAD_SUCCESS = 3;
    public static final int DOWNLOAD_START = 4;
    public static final int DOWNLOAD_PAUSE = 5;

    /**
     * Intent extras read by onStartCommand; EXTRA_OPT holds OPT_DOWNLOAD or OPT_PAUSE, and a
     * missing option reads as 0, which makes the command a no-op.
     */
    private static final String EXTRA_OPT  = "options";
    private static final String EXTRA_VERSION = "version";

    /** 开始下载 */
    private static final int OPT_DOWNLOAD = 1;
    /** 暂停下载 */
    private static final int OPT_PAUSE = 2;

    /**
     * Optional Messenger extra; only the first one a running service receives is kept in
     * mCallBack.
     */
    private static final String EXTRA_MESSENGER = "messenger";

    /** 下载通知ChannelID */
    public static final String CHANNEL_ID = "1";
    public static final String CHANNEL_NAME = "upgrade_app";

    /**
     * Separate request codes keep these PendingIntents from matching one another; extras are not
     * part of that match, so FLAG_UPDATE_CURRENT could otherwise rewrite one with another's
     * extras.
     */
    private static final int REQUEST_DOWNLOAD_PAUSE = 1;
    private static final int REQUEST_DOWNLOAD_RESUME = 2;
    private static final int REQUEST_UPGRADE_DETAILS = 3;

    /**
     * Handler-only code, outside the 1 to 5 report codes, that asks the service to stop itself.
     */
    private static final int WHAT_STOP_SELF = 10;

    /**
     * The one download in progress, or null; read and replaced only on the main thread, by
     * onStartCommand and the Handler.
     */
    private DownloadThread mDownloadThread;
    private Handler mHandler;
    /**
     * Caller's Messenger handed to every thread this service creates; set once and kept while the
     * service lives.
     */
    private Messenger mCallBack;

    /**
     * Builder of the progress notification; null means the next DOWNLOADING report builds a fresh
     * one with a pause action, so start, pause, error and success each reset it.
     */
    private Notification.Builder mBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createDownloadNotifyChannel(manager);
        // Runs on the main thread, so notification updates and changes to mDownloadThread happen
        // in order with onStartCommand.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWNLOADING:
                        // Percent of bytes read, computed in long before the cast: 5,242,880 of
                        // 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50. The total is
                        // positive because the thread reports progress only after checking the
                        // content length.
                        int progress = (int)(msg.getData().getLong(DOWNLOAD_READ) * 100 / msg.getData().getLong(DOWNLOAD_TOTAL));
                        // First progress report after a reset builds the ongoing notification once
                        // and attaches a pause action for this report's Version; later reports
                        // only move the bar.
                        if (mBuilder == null) {
                            mBuilder = generateCommonBuilder();
                            mBuilder.setContentText(getString(R.string.notify_download_downloading));
                            mBuilder.setOngoing(true);
                            Version v = (Version)msg.getData().getSerializable(DOWNLOAD_VERSION);
                            Notification.Action action = buildPauseAction(getApplicationContext(), v);
                            mBuilder.addAction(action);
                        }

                        mBuilder.setProgress(100, progress, false);
                        updateNotification(mBuilder);
                        break;
                    // Error and success messages from the thread carry no data; each replaces the
                    // notification with a dismissable one, drops the thread and queues a stop.
                    case DOWNLOAD_ERROR:
                        mBuilder = null;
                        Notification.Builder builder = generateCommonBuilder();
                        builder.setContentText(getString(R.string.notify_download_error));
                        updateNotification(builder);
                        mDownloadThread = null;
                        sendEmptyMessage(WHAT_STOP_SELF);
                        break;
                    case DOWNLOAD_SUCCESS:
                        mBuilder = null;
                        builder = generateCommonBuilder();
                        builder.setContentText(getString(R.string.notify_download_completed));
                        updateNotification(builder);
                        mDownloadThread = null;
                        sendEmptyMessage(WHAT_STOP_SELF);
                        break;
                    // Shows a paused notification whose resume action carries the same Version,
                    // then queues a stop that WHAT_STOP_SELF may ignore.
                    case DOWNLOAD_PAUSE:
                        Version v = (Version)msg.getData().getSerializable(DOWNLOAD_VERSION);
                        notifyPauseDownload(v);
                        sendEmptyMessage(WHAT_STOP_SELF);
                        break;

                    case WHAT_STOP_SELF:
                        // only once no download runs: a pause of a replaced download leaves the new one be
                        if (mDownloadThread == null) {
                            // Detaching keeps the last notification (paused, error or done) on
                            // screen after the service leaves the foreground and stops.
                            stopForeground(STOP_FOREGROUND_DETACH);
                            stopSelf();
                        }
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives nothing to do; every path returns START_NOT_STICKY, so the system
        // does not recreate the service after killing it.
        if (intent != null) {
            int opt = intent.getIntExtra(EXTRA_OPT, 0);
            Version v = (Version)intent.getSerializableExtra(EXTRA_VERSION);
            Log.v(TAG, "opt:" + opt + " " + v);
            // Both an option and a Version are needed; without either the command is ignored.
            if (opt > 0 && v != null) {
                if (mCallBack == null && intent.hasExtra(EXTRA_MESSENGER)) {
                    mCallBack = intent.getParcelableExtra(EXTRA_MESSENGER);
                }
                if (opt == OPT_DOWNLOAD) {
                    // A live thread for an equal Version, by Version.equals, makes a repeated
                    // start a no-op; a live thread for another Version is stopped, which queues
                    // its pause report, and then replaced.
                    if (mDownloadThread != null && !mDownloadThread.isStop()) {
                        if (mDownloadThread.isCurrentVersion(v)) {
                            return START_NOT_STICKY;
                        }
                        mDownloadThread.threadStop();
                    }
                    mDownloadThread = new DownloadThread(getApplicationContext(), v, mHandler);
                    mDownloadThread.setDownloadCallback(mCallBack);
                    mDownloadThread.start();
                    // Puts the service in the foreground with an indeterminate bar under id 1, the
                    // same id updateNotification uses, so later updates replace this notification.
                    notifyStartDownload(v);
                } else if (opt == OPT_PAUSE) {
                    // Pausing with no live thread does nothing; otherwise the thread reports the
                    // pause and the field is cleared so the Handler's stop request goes ahead.
                    if (mDownloadThread == null || mDownloadThread.isStop()) {
                        return START_NOT_STICKY;
                    }
                    mDownloadThread.threadStop();
                    mDownloadThread = null;
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void createDownloadNotifyChannel(NotificationManager manager) {
        // Channels exist from API 26; this one has minimal importance with no lights, vibration or
        // badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    private void notifyStartDownload(Version v) {
        mBuilder = null;
        startForeground(1, generateCommonBuilder().setProgress(100, 0, true).build());
    }

    /**
     * Clears mBuilder so a resumed download builds a fresh progress notification; this paused one
     * is dismissable and offers a resume action.
     */
    private void notifyPauseDownload(Version v) {
        mBuilder = null;
        String name = getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setTicker(getString(R.string.notify_download_ticker, name))
                .setContentTitle(getString(R.string.notify_download_title, name))
                .setContentText(getString(R.string.notify_download_pause))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(buildOpenIntent(getApplicationContext()))
                ;
        builder.setAutoCancel(true);
        builder.addAction(buildResumeAction(getApplicationContext(), v));
        updateNotification(builder);
    }

    /**
     * Base notification for progress and final states: title and ticker include the app name,
     * tapping opens the details screen and cancels it.
     */
    private Notification.Builder generateCommonBuilder(){
        String name = getString(R.string.app_name);
        return new Notification.Builder(this, CHANNEL_ID)
                .setTicker(getString(R.string.notify_download_ticker, name))
                .setContentTitle(getString(R.string.notify_download_title, name))
                .setContentText(getString(R.string.notify_download_ready))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(buildOpenIntent(getApplicationContext()))

                .setAutoCancel(true);
    }

    private PendingIntent buildOpenIntent(Context context) {
        // Implicit action Intent for the upgrade details screen, started in a new task with any
        // existing task cleared.
        Intent intent = new Intent("com.mivarex.prescreen.action.DETAILS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, REQUEST_UPGRADE_DETAILS, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification(Notification.Builder builder) {
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Id 1 matches startForeground, so this replaces the foreground notification rather
            // than adding another.
            manager.notify(1, notification);
        }
    }

    /**
     * Pause button: a plain service start carrying OPT_PAUSE and the Version, handled by
     * onStartCommand.
     */
    private Notification.Action buildPauseAction(Context context, Version v) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_OPT, OPT_PAUSE);
        intent.putExtra(EXTRA_VERSION, v);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                REQUEST_DOWNLOAD_PAUSE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Action.Builder(
                Icon.createWithResource(getApplicationContext(), 0),
                getString(R.string.notify_pause), pendingIntent).build();
    }

    /**
     * Resume button: restarts with OPT_DOWNLOAD through a foreground-service start, so
     * onStartCommand again reaches startForeground.
     */
    private Notification.Action buildResumeAction(Context context, Version v) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_OPT, OPT_DOWNLOAD);
        intent.putExtra(EXTRA_VERSION, v);
        // the paused service stops itself: the one this starts reports to the same listener
        intent.putExtra(EXTRA_MESSENGER, mCallBack);
        PendingIntent pendingIntent = PendingIntent.getForegroundService(context,
                REQUEST_DOWNLOAD_RESUME, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Action.Builder(
                Icon.createWithResource(getApplicationContext(), 0),
                getString(R.string.notify_resume), pendingIntent).build();
    }

    /**
     * Foreground start, so onStartCommand must reach notifyStartDownload; a null messenger leaves
     * the extra out and a live service keeps any earlier one.
     */
    public static void startDownload(Context context, Version version, Messenger messenger) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra(EXTRA_OPT, OPT_DOWNLOAD);
        i.putExtra(EXTRA_VERSION, version);
        if (messenger != null) {
            i.putExtra(EXTRA_MESSENGER, messenger);
        }
        context.startForegroundService(i);
    }

    public static void downloadPause(Context context, Version version) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra(EXTRA_OPT, OPT_PAUSE);
        i.putExtra(EXTRA_VERSION, version);
        // a pause never calls startForeground, so it is started as a plain service
        context.startService(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public static String getDestFilePath(Context context, String url) {
        // the app's files dir (created if missing), not a hard-coded /data/data/<pkg>/files/
        String root = context.getFilesDir().getPath() + "/";
        return root + url.subSequence(url.lastIndexOf("/"), url.length());
    }

    /**
     * Performs one download on its own thread; stop is the only field changed from outside, by
     * threadStop on the main thread, and it ends the read loop at the next chunk.
     */
    public static class DownloadThread extends Thread {
        /**
         * Minimum milliseconds between progress reports.
         */
        private static final long NOTIFY_INTERVAL = 600;
        private Context context;
        private Messenger messenger;
        private Version version;
        /**
         * Volatile so the download loop sees a stop set from the main thread.
         */
        private volatile boolean stop;
        /**
         * Bytes on disk so far, counting any resumed prefix; threadStop reports it with
         * totalLength in the pause message.
         */
        private long downloadSize;
        private long totalLength;
        /**
         * Starts at 0, so the first chunk always passes the interval check and is reported.
         */
        private long lastUpdateTime;
        private Handler handler;

        public DownloadThread(Context c, Version v, Handler h) {
            version = v;
            context = c;
            handler = h;
        }

        public void setDownloadCallback(Messenger messenger) {
            this.messenger = messenger;
        }

        /**
         * The caller and the Handler each get their own Message, because one Message object can be
         * queued only once; the copy is taken before send hands the original off.
         */
        private void downloading(long curSize, long totalSize) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = DOWNLOADING;
            Bundle b = new Bundle();
            b.putLong(DOWNLOAD_READ, curSize);
            b.putLong(DOWNLOAD_TOTAL, totalSize);
            b.putSerializable(DOWNLOAD_VERSION, version);
            msg.setData(b);
            if (messenger != null) {
                Message copy = Message.obtain(msg);
                messenger.send(msg);
                handler.sendMessage(copy);
            } else {
                handler.sendMessage(msg);
            }
        }

        /**
         * Same report as downloading but with DOWNLOAD_PAUSE; the Handler reads only its Version.
         */
        private void downloadPause(long curSize, long totalSize) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = DOWNLOAD_PAUSE;
            Bundle b = new Bundle();
            b.putLong(DOWNLOAD_READ, curSize);
            b.putLong(DOWNLOAD_TOTAL, totalSize);
            b.putSerializable(DOWNLOAD_VERSION, version);
            msg.setData(b);
            if (messenger != null) {
                messenger.send(msg);
                handler.sendMessage((Message.obtain(msg)));
            } else {
                handler.sendMessage(msg);
            }
        }

        /**
         * Start goes only to the caller; the service set its own notification in
         * notifyStartDownload.
         */
        private void downloadStart() throws RemoteException {
            if (messenger != null) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_START;
                Bundle b = new Bundle();
                b.putSerializable(DOWNLOAD_VERSION, version);
                msg.setData(b);
                messenger.send(msg);
            }
        }

        /**
         * The caller gets the Version; the Handler gets an empty message, as it needs only the
         * code.
         */
        private void downloadError() throws RemoteException {
            if (messenger != null) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_ERROR;
                Bundle b = new Bundle();
                b.putSerializable(DOWNLOAD_VERSION, version);
                msg.setData(b);
                messenger.send(msg);
            }
            handler.sendEmptyMessage(DOWNLOAD_ERROR);
        }

        /**
         * The caller gets the saved file's path along with the Version; the Handler again needs
         * only the code.
         */
        private void downloadSuccess(String path) throws RemoteException {
            if (messenger != null) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_SUCCESS;
                Bundle b = new Bundle();
                b.putString(DOWNLOAD_FILE_PATH, path);
                b.putSerializable(DOWNLOAD_VERSION, version);
                msg.setData(b);
                messenger.send(msg);
            }
            handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
        }

        /**
         * Called on the main thread; the guard makes a second call a no-op so the pause is
         * reported once, and the flag is set before reporting so the loop stops soon after.
         */
        public void threadStop() {
            if (!stop) {
                stop = true;
                try {
                    downloadPause(downloadSize, totalLength);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
            }
        }

        public boolean isStop() {
            return stop;
        }

        public boolean isCurrentVersion(Version v) {
            return this.version.equals(v);
        }

        @Override
        public void run() {
            super.run();
            String urlString = version.fileUrl;
            // A Version without a URL fails at once, before any file or network work.
            if (TextUtils.isEmpty(urlString)) {
                try {
                    downloadError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }

            long currentSize = 0;
            String dest = getDestFilePath(context, urlString);
            File file = new File(dest);
            // Compares saved bytes with the expected size: more means a stale file, deleted and
            // restarted; exactly equal means complete, reported as success with no connection;
            // fewer are kept and resumed.
            if (file.exists()) {
                currentSize = file.length();
            }
            if (currentSize > version.fileSize) {
                file.delete();
                currentSize = 0;
            } else if (currentSize == version.fileSize) {
                try {
                    downloadSuccess(dest);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
                return;
            }

            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;
            HttpURLConnection conn = null;

            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                totalLength = 0;
                // Only a 200 response gives a length; any other code, or an unknown (-1) or zero
                // length, leaves totalLength at or below 0 and fails.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    totalLength = conn.getContentLength();
                }
                if (totalLength <= 0) {
                    downloadError();
                    return;
                }

                // resume from the bytes already on disk
                randomAccessFile = new RandomAccessFile(file, "rwd");
                // No Range header is sent, so the server sends the whole file and both the file
                // pointer and the stream are moved past the saved prefix: with 4 MB of a 10 MB
                // file saved, writing starts at 4 MB and the first 4 MB of the response are
                // skipped.
                randomAccessFile.seek(currentSize);
                downloadSize = currentSize;

                inputStream = conn.getInputStream();
                inputStream.skip(currentSize);
                // A stop during connect or skip returns quietly, since threadStop has already sent
                // the pause report.
                if (stop) {
                    return;
                }
                downloadStart();
                byte[] buf = new byte[20 * 1024];
                int len;
                while (true) {
                    len = inputStream.read(buf);
                    if (len != -1) {
                        randomAccessFile.write(buf, 0, len);
                        downloadSize += len;

                        // The chunk is written before the stop check, so a paused file keeps every
                        // byte received; reports are limited to one per NOTIFY_INTERVAL.
                        if (!stop) {
                            long currentTime = System.currentTimeMillis();
                            long offset = currentTime - lastUpdateTime;
                            if (offset > NOTIFY_INTERVAL) {
                                downloading(downloadSize, totalLength);
                                lastUpdateTime = currentTime;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // A full length counts as success even after a stop; a short stream without a stop
                // is an error, and after a stop nothing more is sent. Since totalLength is the
                // whole file, a resumed download counts its prefix: 4 MB saved plus 6 MB read
                // equals 10 MB.
                if (downloadSize == totalLength) {
                    downloadSuccess(dest);
                } else if (!stop) {
                    downloadError();
                }
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
                try {
                    downloadError();
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
            } finally {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
