/*
 * Overlay that switches between hidden, spinner only, spinner with text, and result text with
 * image. Every public method goes through one routine keyed by a state code. That routine posts
 * its work to a Handler, so changes apply later and in call order, and child views are looked up
 * when the work runs. Inflation queues the spinner-only state at once.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.prinolor.android.teamie.R

class LoadStateView(
    context: Context?,
    attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    /**
     * Handler() binds to the Looper of the thread that builds this view, so posted view changes
     * run on that thread even when the methods are called from elsewhere.
     */
    private val mHandler = Handler()

    //-1=隐藏,0无消息,1等待,2加载结果
    private fun showLoadingStateView(state: Int, toast: String, imgResId: Int?) {
        // Because the change is posted, a hide followed by a show before it runs ends with the
        // view shown, since the Runnables run in order.
        mHandler.post(object : Runnable {
            override fun run() {
                val loadingTxtToast = findViewById<TextView>(R.id.loadingTxtToast)
                val loadingImgToast = findViewById<ImageView>(R.id.loadingImgToast)
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                loadingTxtToast.text = toast
                // The image changes only for a positive id. The loading states pass 0, so they
                // keep whatever image was set before.
                if (null != imgResId && 0 < imgResId) {
                    loadingImgToast.setImageResource(imgResId)
                }
                // A state outside -1 to 2 only updates the text and image and leaves all
                // visibility unchanged.
                when(state) {
                    -1-> {visibility=View.GONE}
                    0-> {
                        visibility=View.VISIBLE
                        loadingTxtToast.visibility= View.GONE
                        loadingImgToast.visibility= View.GONE
                        progressBar.visibility= View.VISIBLE
                    }
                    1 -> {
                        visibility = View.VISIBLE
                        loadingTxtToast.visibility = View.VISIBLE
                        loadingImgToast.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    }
                    2 -> {
                        visibility = View.VISIBLE
                        loadingTxtToast.visibility = View.VISIBLE
                        loadingImgToast.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
       // Every inflated instance starts in the spinner-only state until it is hidden or changed.
       showLoading(null)
    }

    /** 隐藏加载视图  */
    fun hideLoadingView() {
        showLoadingStateView(-1, "", 0)
    }

    /**
     * 显示加载中信息视图
     *
     * @param toast 为null时只显示progressBar 不为null时显示文字
     */
    fun showLoading(toast: String?) {
        // null gives state 0 (spinner only). An empty string gives state 1 with a default text,
        // and any other text gives state 1 with that text.
        if (null == toast) {
            showLoadingStateView(0, "", 0)
        } else {
            showLoadingStateView(
                1, if (0 == toast.length) "努力加载中..." else toast, 0
            )
        }
    }

    /**
     * 显示加载结果视图
     *
     * @param toast 提示语
     *
     * @param imgResId 资源id
     */
    fun showLoadResult(toast:String, imgResId: Int) {
        // A zero or negative imgResId still shows the image view, but with the image from an
        // earlier call.
        showLoadingStateView(2, toast, imgResId)
    }

}
