/*
 * Shows a dialog with up to three text options and reports which one the user tapped. The
 * constructor turns off wrap width and then runs config. config first hides every option and
 * divider, then reveals only the options whose text is not empty. Tapping a shown option passes
 * its fixed position (0, 1 or 2) and its text to the listener, then closes the dialog.
 */
package com.prinolor.android.teamie.ui.views

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jaldedex.uimodule.dialog.BaseDialog
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.interfaces.OnItemClickListener

class SelectionsDialog(context: Context, private var section1: String, private var section2: String, private var section3: String, private var onItemClickListener: OnItemClickListener<String>) : BaseDialog(context) {
    init {
        this.setWrapWidth(false)
        config()
    }

    /**
     * Everything is hidden first, so an empty string leaves its row gone. Positions stay fixed: if
     * only section3 is set, the listener still gets 2 when it is tapped.
     */
    private fun config() {
        findViewById<TextView>(R.id.txtSelection1).visibility = View.GONE
        findViewById<View>(R.id.sectionLine1).visibility = View.GONE
        findViewById<TextView>(R.id.txtSelection2).visibility = View.GONE
        findViewById<View>(R.id.sectionLine2).visibility = View.GONE
        findViewById<TextView>(R.id.txtSelection3).visibility = View.GONE

        if (!StringUtils.isEmpty(section1)) {
            findViewById<TextView>(R.id.txtSelection1).text = section1
            findViewById<TextView>(R.id.txtSelection1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSelection1).setOnClickListener {
                onItemClickListener.onItemClick(0, section1)
                dismiss()
            }
        }

        // The first divider is revealed with the second option and the second divider with the
        // third, so each divider sits above the option it goes with.
        if (!StringUtils.isEmpty(section2)) {
            findViewById<TextView>(R.id.txtSelection2).text = section2
            findViewById<TextView>(R.id.txtSelection2).visibility = View.VISIBLE
            findViewById<View>(R.id.sectionLine1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSelection2).setOnClickListener {
                onItemClickListener.onItemClick(1, section2)
                dismiss()
            }
        }

        if (!StringUtils.isEmpty(section3)) {
            findViewById<TextView>(R.id.txtSelection3).text = section3
            findViewById<TextView>(R.id.txtSelection3).visibility = View.VISIBLE
            findViewById<View>(R.id.sectionLine2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtSelection3).setOnClickListener {
                onItemClickListener.onItemClick(2, section3)
                dismiss()
            }
        }
    }

    /**
     * Height follows the content. Because getCancelable returns true the dialog can be closed
     * without a choice, and then the listener is not called, since only the click lambdas call it.
     */
    override fun heightIsWrapContent(): Boolean {
        return true
    }

    override fun getDialogContentLayoutId(): Int {
        return R.layout.dialog_three_selections
    }

    override fun getCancelable(): Boolean {
        return true
    }
}
