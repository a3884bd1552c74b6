package com.jaldedex.libmodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * @description :ImageApi 的 Glide 实现
 */
public class GlideImageUtil implements ImageApi {

    /**
     * Used by loadImage without a placeholder id; 0 shows none.
     */
    private static int sPlaceholderResId;

    private GlideImageUtil() {

    }

    public static GlideImageUtil getInstance() {
        return GlideImageUtilHolder.sInstance;
    }

    private static class GlideImageUtilHolder {
        private static final GlideImageUtil sInstance = new GlideImageUtil();
    }

    public static void setPlaceholderResId(int placeholderResId) {
        sPlaceholderResId = placeholderResId;
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl) {
        loadImage(context, imageView, imageUrl, sPlaceholderResId);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl, int placeId) {
        Glide.with(context).load(imageUrl).placeholder(placeId).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String imageUrl, int placeId, int errorId) {
        Glide.with(context).load(imageUrl).placeholder(placeId).error(errorId).into(imageView);
    }

    @Override
    public void loadLocalImage(Context context, Uri imageUri, ImageView imageView) {
        Glide.with(context).load(imageUri).into(imageView);
    }

    @Override
    public void loadLocalImage(Context context, String imagePath, ImageView imageView) {
        Glide.with(context).load(new File(imagePath)).into(imageView);
    }

    @Override
    public void loadCircularImage(Context context, ImageView imageView, String imageUrl) {
        Glide.with(context).load(imageUrl).circleCrop().into(imageView);
    }

    @Override
    public void loadRoundImage(Context context, ImageView imageView, String imageUrl, int cornerRadius) {
        Glide.with(context).load(imageUrl).transform(new RoundedCorners(cornerRadius)).into(imageView);
    }

    /**
     * Blocks until the image is loaded, so it must not run on the main thread. Null on failure.
     */
    @Override
    public Bitmap getBitmap(Context context, String realUri) {
        try {
            return Glide.with(context).asBitmap().load(realUri).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 压缩图片: scales the local image down to fit width x height, keeping its aspect ratio and
     * never enlarging it. Call on the main thread; the callback comes there, with null on failure.
     */
    public void compressionImage(Context context, String path, int width, int height, final CompressionCallback callback) {
        // The application context keeps the bitmap from being cleared when the caller's screen
        // goes away.
        Glide.with(context.getApplicationContext()).asBitmap().load(new File(path)).centerInside()
                .into(new CustomTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        callback.onResult(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callback.onResult(null);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public interface CompressionCallback {
        void onResult(Bitmap bitmap);
    }
}
