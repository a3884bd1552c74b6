/*
 * Base for the app's screens. onCreate keeps the activity as its context, inflates the layout that
 * getLayoutResId() names, and only then calls onCreateInit(), so subclass setup can already find
 * its views. The other abstract hooks (data, view, load state, failure) are left for subclasses to
 * call in their own order. One progress dialog is built lazily and shared by showLoading and
 * showOperationLoading, which differ only in whether back can close it. hideLoading dismisses it.
 */
package com.jaldedex.uimodule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldedex.libmodule.http.exception.APiExceptionKT;

/**
 * Sets the content view from getLayoutResId(), then calls onCreateInit().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Context mContext;

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutResId());
        onCreateInit();
    }

    /**
     * Returns the activity itself, which is stored in onCreate, so this is null if called before
     * onCreate has run.
     */
    public Context getMContext() {
        return mContext;
    }

    public abstract int getLayoutResId();

    public abstract void onCreateInit();

    public abstract void initData();

    public abstract void initView();

    public abstract void showLoadStateView();

    public abstract void showLoadStateView(String toast);

    public abstract void hideLoadStateView();

    public abstract void loadFail(APiExceptionKT e);

    /**
     * 显示加载中, back closes it.
     */
    public void showLoading() {
        showLoadingDialog(true);
    }

    /**
     * 显示操作中, back does not close it.
     */
    public void showOperationLoading() {
        showLoadingDialog(false);
    }

    private void showLoadingDialog(boolean cancelable) {
        if (mLoadingDialog == null) {
            // The dialog is built once, on first use, and then reused. Later calls only change
            // cancelable and show it again, so calling show twice does not stack two dialogs.
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // Set on every show because the shared dialog may last have been shown in the other mode.
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public void hideLoading() {
        // The dialog is null until the first show, so hiding before anything was shown does
        // nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示文字为 color 颜色的 Toast
     */
    public void showToast(String msg, int color) {
        SpannableString text = new SpannableString(msg);
        // The span runs from 0 to the text's length, so the whole message takes the color.
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgResId, int color) {
        showToast(getString(msgResId), color);
    }
}
