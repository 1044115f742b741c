/*
 * Shares one Universal Image Loader option set for network images, showing the same loading icon
 * while loading, for empty URIs and on failure, with memory and disk caching.
 */
package com.telrerex.telrerex.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telrerex.telrerex.R;

/**
 * 图片装载时的资源管理器
 */

public class ImageLoaderOptions {

    public static DisplayImageOptions netWorkOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.icon_net_img_loading)
            .showImageForEmptyUri(R.mipmap.icon_net_img_loading)
            .showImageOnFail(R.mipmap.icon_net_img_loading).cacheInMemory(true)
            .cacheOnDisk(true).build();
}
