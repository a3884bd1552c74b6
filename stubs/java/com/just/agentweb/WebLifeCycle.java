// Stand-in for AgentWeb's web life cycle (com.just.agentweb), which no registry serves here: passes
// the activity's pause, resume and destroy on to the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebLifeCycle {
    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        // A WebView is destroyed only once out of the view tree.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
