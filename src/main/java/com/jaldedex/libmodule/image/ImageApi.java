package com.jaldedex.libmodule.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Contract for image loading. The loadImage overloads add, in order, a placeholder id and then an
 * error id, shown while loading and on failure. Argument order differs: loadLocalImage takes the
 * ImageView last, while the other loaders take it second, so check positions when switching calls.
 * getBitmap returns the image instead of setting a view.
 */
public interface ImageApi {

    /**
     * 加载图片
     * @param context 上下文
     * @param imageView 目标ImageView
     * @param imageUrl 图片URL
     */
     void loadImage(Context context, ImageView imageView, String imageUrl);

    /**
     * 加载图片
     * @param context   上下文
     * @param imageView 目标ImageView
     * @param imageUrl  图片URL
     * @param placeId   占位图
     */
     void loadImage(Context context, ImageView imageView, String imageUrl, int placeId);

    /**
     * 加载图片
     * @param context 上下文
     * @param imageView 目标ImageView
     * @param imageUrl 图片URL
     * @param placeId 占位图
     * @param errorId 图片加载失败的默认图片
     */
     void loadImage(Context context, ImageView imageView, String imageUrl, int placeId, int errorId);


    /**
     * 加载本地图片
     * @param context 上下文
     * @param imageUri 图片Uri
     * @param imageView 目标ImageView
     */
    void loadLocalImage(Context context, Uri imageUri, ImageView imageView);


    /**
     * 加载本地图片
     * @param context 上下文
     * @param imagePath 图片本地路径
     * @param imageView 目标ImageView
     */
    void loadLocalImage(Context context, String imagePath, ImageView imageView);



    /**
     * 加载圆形图片
     * @param context 上下文
     * @param imageView 目标ImageView
     * @param imageUrl  图片URL
     */
    void loadCircularImage(Context context, ImageView imageView, String imageUrl);


    /**
     * 加载圆角图片
     * @param context 上下文
     * @param imageUrl  图片URL
     * @param imageView 目标ImageView
     * @param cornerRadius 圆角半径
     */
    void loadRoundImage(Context context, ImageView imageView, String imageUrl, int cornerRadius);


    /**
     * 获取Bitmap对象
     * @param context 上下文
     * @param realUri 图片URL
     * @return  Bitmap
     */
    Bitmap getBitmap(Context context, String realUri);

}
