/*
 * Drives the update flow end to end against the local backend. The splash activity
 * InHealthLeadActivity fetches the version and offers a newer one in a dialog, or on Wi-Fi starts
 * the download without asking. DownloadService then fetches the APK from the backend's files,
 * shows progress in a notification, and starts an install intent. The tests raise the seeded
 * version only while the splash screen loads and restore it in finally. Other cases cover a file
 * the backend does not have and a restart with a null intent.
 */
package com.galriza.doctor.service;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.InHealthLeadActivity;
import com.galriza.doctor.data.model.VersionInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** A newer version on the server is offered, and DownloadService downloads it. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void newerVersionIsOfferedThenDownloadedWithProgressAndInstalled() throws Exception {
        // 50 × 1024 = 51200 bytes, each the low byte of its index, so the installed file can be
        // compared byte for byte and the download lasts long enough to report progress along the
        // way.
        byte[] apk = new byte[50 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        JsonObject version = backend().store.seed.getAsJsonObject("version");
        // The copy taken before the edits is what finally puts back; seed.add with an existing
        // name replaces the property.
        JsonObject released = version.deepCopy();
        version.addProperty("apkVersionCode", 2);
        version.addProperty("apkVersionName", "1.1");
        version.addProperty("apkDownloadUrl", backend().url() + "/files/doctor-2.apk");
        version.addProperty("apkSize", String.valueOf(apk.length));
        backend().store.files.put("doctor-2.apk", apk);
        try {
            Robolectric.buildActivity(InHealthLeadActivity.class).setup();
            // The seed is restored only after the dialog is up, so the version request has already
            // been answered with the raised values.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            backend().store.seed.add("version", released);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("1.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so that the service start is recorded and can be read next.
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built here from the recorded
        // intent and started with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("开始下载", shadowOf(notifications).getNotification(0).tickerText.toString());
        int shownProgress = 0;
        // Ends when an activity start, the install, is recorded, or after 10 seconds of wall-clock
        // time.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // While the main looper is idle, the download runs on another thread, so the loop
            // sleeps; otherwise it runs one task at a time, so each notification update can be
            // sampled before the next replaces it.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            Notification shown = shadowOf(notifications).getNotification(0);
            if (shown != null && shown.contentView != null) {
                // The progress lives in the notification's custom RemoteViews, so they are
                // inflated here to read the ProgressBar, and the largest value seen is kept.
                View view = shown.contentView.apply(app, null);
                shownProgress = Math.max(shownProgress, ((ProgressBar) view.findViewById(R.id.progressbar)).getProgress());
            }
        }
        // A value strictly between 50 and 100 proves that an update past halfway was shown, not
        // only the start and the end.
        assertTrue("progress shown: " + shownProgress, shownProgress > 50 && shownProgress < 100);
        assertNull(shadowOf(notifications).getNotification(0));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // After a further second of looper time, a second activity start would mean the install
        // was launched twice.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDownloadThatFailsClearsItsNotificationAndInstallsNothing() {
        VersionInfo missing = new VersionInfo();
        missing.setUpGradeUrl(backend().url() + "/files/missing.apk");
        missing.setApkSize("100");
        missing.setVersion("3");
        Application app = RuntimeEnvironment.getApplication();
        // No file named missing.apk is stored, so the backend's /files/ lookup falls through to
        // the endpoint table and answers 404.
        Intent intent = new Intent(app, DownloadService.class).putExtra("versionInfo", missing)
                .putExtra("updateUrl", missing.getUpGradeUrl());
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRestartWithNoIntentStopsTheService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Android passes a null intent when it restarts a service that has no pending intents to
        // redeliver; the service must stop itself instead of failing.
        service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void onWifiTheNewerVersionDownloadsWithoutAskingAndTheStartGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // Makes the active network report connected Wi-Fi, the case in which no dialog is
        // expected.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        JsonObject version = backend().store.seed.getAsJsonObject("version");
        JsonObject released = version.deepCopy();
        version.addProperty("apkVersionCode", 2);
        version.addProperty("apkDownloadUrl", backend().url() + "/files/doctor-2.apk");
        version.addProperty("apkSize", "1");
        android.app.Activity splash;
        try {
            splash = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        } finally {
            backend().store.seed.add("version", released);
        }
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Three seconds of looper time let the splash screen's delayed step run, so the start goes
        // on to GuideActivity while the download service has been started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(com.galriza.doctor.activities.GuideActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
