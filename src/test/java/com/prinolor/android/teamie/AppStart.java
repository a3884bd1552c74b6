package com.prinolor.android.teamie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.QiNiuManager;
import com.qiniu.android.common.FixedZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

/**
 * The app's start (see README): launches the manifest's launcher activity against the running
 * server stand-in given by -Dserver=HOST:PORT and prints what the launch screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String server = System.getProperty("server", "127.0.0.1:8080");
        // Loads NetworkManager's object first, so whatever its setup sets is in place before the
        // TEAMIE_BASE domain is registered below.
        NetworkManager.INSTANCE.hashCode();
        // Requests tagged with the TEAMIE_BASE domain go to this address; the trailing slash lets
        // request paths be appended to it.
        RetrofitUrlManager.getInstance().putDomain("TEAMIE_BASE", "http://" + server + "/");
        // The upload zone gets the bare host:port, without a scheme.
        QiNiuManager.INSTANCE.setZone(new FixedZone(new String[]{server}));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so this follows whichever activity the manifest
        // marks as launcher. setup() takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launch screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        // getLatestDialog is null when no dialog has been shown, and then this section is skipped.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("Dialog:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with all its children, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts print nothing. The walk is depth-first in child order, and each text is
        // printed on its own line with a two-space indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
