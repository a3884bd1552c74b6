// Stand-in for the AgentWeb library (com.just.agentweb), which no registry serves here: the builder
// chain WebViewActivity calls puts a real WebView into the given parent and loads the address.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams params;
    private boolean indicator;
    private WebChromeClient client = new WebChromeClient();
    private WebView webView;
    private WebLifeCycle lifeCycle;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
        this.parent = parent;
        this.params = params;
        return this;
    }

    /** A thin progress bar over the top edge of the page while it loads. */
    public AgentWeb useDefaultIndicator() {
        indicator = true;
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient client) {
        this.client = client;
        return this;
    }

    public AgentWeb createAgentWeb() {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView, so the back key can return through them.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(client);
        if (indicator) {
            client.indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            webView.addView(client.indicator, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density), 0, 0));
        }
        parent.addView(webView, params);
        lifeCycle = new WebLifeCycle(webView);
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    /** The back key goes back in the page history while there is one; returns whether it was used. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }
}
