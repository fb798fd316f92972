/*
 * Shows a splash for two seconds, then opens the host screen if a login name, password and token
 * are all stored, otherwise the login screen. It also holds download helpers: downloadFile
 * enqueues a URL with DownloadManager and keeps the returned id. The receiver, on a completion
 * event for that id with a successful status, opens the downloaded file with the APK installer. A
 * task failure shows the network error and schedules the same routing, and onDestroy removes the
 * pending runnable.
 */
package com.lorvario.first.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.R;

import java.io.File;

public class SplashActivity extends BaseActivity {

    /**
     * Splash delay in milliseconds before routing.
     */
    private static final int _DELAY_MSECONDS = 2000;
    private Handler exitHandle = new Handler();

    private static final int _TASK_ID_GET_AD = 2;

    private DownloadManager _downloadManager;
    /**
     * Download id from enqueue; the completion receiver queries only this id.
     */
    private long _enqueue;

    BroadcastReceiver _downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(_enqueue);
                Cursor c = _downloadManager.query(query);
                // moveToFirst is false when DownloadManager has no row for the id, so nothing is
                // opened.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        showInstallApk(uriString);
                    }
                }
            }
        }
    };

    private void goLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // finish removes the splash so Back does not return to it.
        finish();
    }

    private void goMain() {
        Intent intent = new Intent(this, HostActivity.class);
        startActivity(intent);
        finish();
    }

    private void goNextActivity() {
        // TextUtils.isEmpty treats null and "" alike; if any of the three values is missing the
        // user goes to login.
        if (!TextUtils.isEmpty(getConfig().getLoginName()) && !TextUtils.isEmpty(getConfig().getLoginPassword()) && !TextUtils.isEmpty(getConfig().getUserToken())) {
            goMain();
        } else {
            goLogin();
        }
    }

    private void processNextActivity() {
        // Runs exitRunable on the main thread after _DELAY_MSECONDS.
        exitHandle.postDelayed(exitRunable, _DELAY_MSECONDS);
    }

    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            goNextActivity();
        }
    };

    @Override
    public boolean onTaskSuccess(GenericTask task, TaskResult result) {
        return super.onTaskSuccess(task, result);
    }

    @Override
    public boolean onTaskFailure(GenericTask task, TaskResult result) {
        // A failed task still moves the user on after the delay instead of leaving the splash
        // open.
        showNetworkErrorDialog(result.getErrorMessage());
        processNextActivity();
        return super.onTaskFailure(task, result);
    }

    private void showInstallApk(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.android.package-archive");
        startActivity(i);
    }

    private void showDownloadFile() {
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }

    private void downloadFile(String url) {
        _downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        _enqueue = _downloadManager.enqueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        processNextActivity();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so a destroyed splash does not start the next screen.
        exitHandle.removeCallbacks(exitRunable);
        super.onDestroy();
    }
}
