package com.jaldedex.uimodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * @description :Drawable 工具类
 */
public class DrawableUtils {

    /**
     * 获取着色后的 Drawable; the resource's shared state is left untouched.
     */
    public static Drawable getTintDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        drawable.setTint(context.getColor(colorRes));
        return drawable;
    }

    /**
     * 用 color 填充 view 的背景; a shape background keeps its shape.
     */
    public static void setDrawableColor(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
