/*
 * Runs GlideImageUtil on a 400x300 PNG twice: once through loadImage into a 100x100 view, and once
 * through compressionImage with a 120x120 box.
 */
package com.jaldedex.libmodule.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinolor.android.teamie.AppTestBase;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class GlideImageUtilTest extends AppTestBase {

    @Test
    public void loadsIntoAnImageViewAndShrinksAPictureToFitTheAskedSize() throws Exception {
        File file = picture(400, 300);
        ImageApi images = GlideImageUtil.getInstance();
        ImageView view = new ImageView(app());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        images.loadImage(app(), view, file.getPath());
        // Glide fits the 400x300 picture into the 100x100 view and keeps its ratio, giving 100x75.
        // The await runs the main looper while the background load finishes.
        await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 75);
        assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        Bitmap[] shrunk = new Bitmap[1];
        GlideImageUtil.getInstance().compressionImage(app(), file.getPath(), 120, 120, bitmap -> shrunk[0] = bitmap);
        await(() -> shrunk[0] != null);
        // centerInside scales 400x300 by 120/400 = 0.3 so it fits the 120x120 box, giving 120x90.
        assertEquals(120, shrunk[0].getWidth());
        assertEquals(90, shrunk[0].getHeight());
    }
}
