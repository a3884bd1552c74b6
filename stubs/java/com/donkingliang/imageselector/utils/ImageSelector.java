// Stand-in for ImageSelector's builder (com.donkingliang.imageselector), which no registry serves
// here: takes the caller's options and starts ImageSelectorActivity for a result, which carries
// the chosen file paths as the string list extra "select_result".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String SINGLE = "single";

    private boolean single;

    public static ImageSelector builder() {
        return new ImageSelector();
    }

    // The picker offers neither camera, crop nor preview, so these options are taken and not kept.
    public ImageSelector useCamera(boolean useCamera) {
        return this;
    }

    public ImageSelector setCrop(boolean crop) {
        return this;
    }

    public ImageSelector setCropRatio(float cropRatio) {
        return this;
    }

    public ImageSelector canPreview(boolean canPreview) {
        return this;
    }

    public ImageSelector setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                .putExtra(SINGLE, single), requestCode);
    }
}
