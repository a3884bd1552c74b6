/*
 * Exercises PermissionsUtils on a plain FragmentActivity. First CAMERA is not granted: the request
 * goes out to the system, and a denial reaches the callback as false. Then CAMERA is granted, and
 * the callback gives true.
 */
package com.jaldedex.libmodule.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.prinolor.android.teamie.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsUtilsTest extends AppTestBase {

    @Test
    public void checksAndRequestsAPermission() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionsUtils permissions = new PermissionsUtils(activity);
        String camera = Manifest.permission.CAMERA;
        assertFalse(permissions.checkPermissions(activity, camera));

        Boolean[] agreed = new Boolean[1];
        permissions.requestPermission(camera, isAgree -> agreed[0] = isAgree);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{camera}, asked.requestedPermissions);
        // Robolectric records the request without answering it, so the test feeds the denial back
        // through onRequestPermissionsResult with the recorded request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, agreed[0]);

        shadowOf(app()).grantPermissions(camera);
        assertTrue(permissions.checkPermissions(activity, camera));
        // Because the permission is already held, the callback has run by the time
        // requestPermission returns, with no result delivered by hand.
        permissions.requestPermission(camera, isAgree -> agreed[0] = isAgree);
        assertEquals(Boolean.TRUE, agreed[0]);
    }
}
