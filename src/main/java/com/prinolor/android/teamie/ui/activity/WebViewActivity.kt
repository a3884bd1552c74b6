/*
 * Hosts an AgentWeb browser inside the layoutLaunching container, loads the URL from the "urlStr"
 * intent extra and shows each page's title in the toolbar. initView calls go(urlStr), so initData
 * must have run first, or the empty default is loaded. Key presses are offered to AgentWeb before
 * the activity handles them. Pause, resume and destroy are passed on to AgentWeb's web lifecycle
 * alongside the activity's own.
 */
package com.prinolor.android.teamie.ui.activity

import android.view.KeyEvent
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.ui.base.TeamieBaseActivity

class WebViewActivity : TeamieBaseActivity() {

    private var mAgentWeb: AgentWeb? = null
    /**
     * Stays "" when the intent has no "urlStr" extra, and that empty string is what go() then
     * receives.
     */
    private var urlStr: String =""

    override fun initData() {
        if (intent.getStringExtra("urlStr") != null) {
            urlStr = intent.getStringExtra("urlStr")!!
        }
    }

    override fun initView() {
        val mTitle = findViewById<TextView>(R.id.toolbar_txtTitle)
        // Placeholder text that stays until onReceivedTitle reports the loaded page's title.
        mTitle.text ="Loading..."

        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.layoutLaunching),
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams
                    .MATCH_PARENT,LinearLayout.LayoutParams
                    .MATCH_PARENT
            ))
            .useDefaultIndicator()
            .setWebChromeClient(object : WebChromeClient() {
                // Runs each time the web view reports a page title, so the toolbar follows
                // navigation inside the web view.
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    val mTitle = findViewById<TextView>(R.id.toolbar_txtTitle)
                    mTitle.text =title
                    super.onReceivedTitle(view, title)
                }
            })
            .createAgentWeb()
            .ready()
            .go(urlStr)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (mAgentWeb == null) {
            throw NullPointerException()
        }
        // The activity's default key handling runs only when AgentWeb did not consume the key.
        return if (mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    protected override fun onPause() {
        if (mAgentWeb != null) {
            // Each lifecycle override skips the call when initView never created the AgentWeb, and
            // webLifeCycle may itself be null.
            mAgentWeb!!.webLifeCycle?.onPause()
        }
        super.onPause()
    }

    protected override fun onResume() {
        if (mAgentWeb != null) {
            mAgentWeb!!.webLifeCycle?.onResume()
        }
        super.onResume()
    }

    protected override fun onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb!!.webLifeCycle?.onDestroy()
        }
        super.onDestroy()
    }

    override fun addToolBar(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }
}
