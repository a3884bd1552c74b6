/*
 * Checks that the web screen loads the address given in its "urlStr" extra and puts the page's
 * title in the toolbar. On back it steps back in the page history while there is any, and finishes
 * only when there is none. ShadowWebView's back flag and its count of goBack calls drive both
 * cases.
 */
package com.prinolor.android.teamie.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinolor.android.teamie.AppTestBase;
import com.prinolor.android.teamie.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestBase {

    /**
     * Sends a whole press of back, down then up, then lets queued work run.
     */
    private static void back(WebViewActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void loadsTheAddressShowsThePageTitleAndGoesBackInThePageFirst() {
        String url = server.url() + "page.html";
        WebViewActivity activity = start(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("urlStr", url));
        // The WebView is the first child of the layoutLaunching container.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.layoutLaunching)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());

        // Calls the chrome client as the page would once its title loads.
        page.getWebChromeClient().onReceivedTitle(web, "Page title");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.toolbar_txtTitle)).getText().toString());

        page.setCanGoBack(true);
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        back(activity);
        // With no history, back finishes the screen instead of calling goBack, so the count stays
        // at 1.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
