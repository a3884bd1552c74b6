/*
 * Drives the app's download receiver with broadcasts alone. A notification click must open the
 * system downloads screen. A completed download must open its file in a view intent typed as an
 * APK install. Each broadcast is followed by idle(), so the receiver has run before the started
 * activity is checked.
 */
package com.jaldedex.libmodule.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prinolor.android.teamie.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadReceiverTest extends AppTestBase {

    @Test
    public void notificationTapOpensDownloadsAndAFinishedDownloadStartsTheInstallView() {
        app().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app()).getNextStartedActivity().getAction());

        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(server.url() + "teamie.apk"));
        long id = downloads.enqueue(request);
        // The shadow marks the request as done, so a status query for this id reports success.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        // The install intent must carry exactly the URI that DownloadManager gives for this id.
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
    }
}
