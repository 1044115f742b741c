/*
 * Provides three shared Universal Image Loader option sets as static fields that callers pass to
 * display calls. All three decode to RGB_565, which halves memory per pixel against ARGB_8888 but
 * drops transparency, and all three cache in memory and on disk. They differ in placeholders and
 * display. The user options use the default avatar for loading, empty URIs and failure. The hall
 * options use the network loading icon. The rounded variant uses the launcher icon and draws
 * corners at radius 10.
 */
package com.telrerex.telrerex.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.telrerex.telrerex.R;

/**
 * The fields are non-final, so reassigning one changes every later load that reads it.
 */
public class ImageLoaderUtil {
    /**
     * 用户图片选项
     */
    public static  DisplayImageOptions mUserIconLoaderOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ease_default_avatar)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ease_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.ease_default_avatar)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    /**
     * 会场图片选项
     */
    public static  DisplayImageOptions mHallIconLoaderOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.icon_net_img_loading)
            .showImageOnLoading(R.mipmap.icon_net_img_loading)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.mipmap.icon_net_img_loading)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    /**
     * 会场图片选项 圆角
     */
    public static  DisplayImageOptions mHallIconLoaderOptionsRoundImg = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_launcher)
            .showImageOnLoading(R.mipmap.ic_launcher)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.mipmap.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
}
