package com.jaldedex.uimodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets its content from getDialogContentLayoutId() in the constructor, so subclasses can read
 * their views in init. Size, gravity and cancelable come from the overridable getters below.
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    private boolean mWrapWidth = true;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getDialogContentLayoutId());
        setCancelable(getCancelable());
    }

    public abstract int getDialogContentLayoutId();

    /**
     * false makes the width getWidthProportion() of the screen; true wraps the content.
     */
    public void setWrapWidth(boolean wrapWidth) {
        mWrapWidth = wrapWidth;
    }

    /**
     * With true, the height wraps the content up to getHeightProportion() of the screen; with
     * false, it is that proportion.
     */
    public boolean heightIsWrapContent() {
        return true;
    }

    public float getHeightProportion() {
        return 0.6f;
    }

    public float getWidthProportion() {
        return 0.8f;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean getCancelable() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mWrapWidth ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.widthPixels * getWidthProportion());
        int height = (int) (dm.heightPixels * getHeightProportion());
        if (heightIsWrapContent()) {
            View decorView = window.getDecorView();
            decorView.measure(View.MeasureSpec.makeMeasureSpec(lp.width > 0 ? lp.width : dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            if (decorView.getMeasuredHeight() < height) {
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }
        lp.height = height;
        lp.gravity = getGravity();
        window.setAttributes(lp);
    }
}
