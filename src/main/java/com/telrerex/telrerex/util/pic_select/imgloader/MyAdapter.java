/*
 * Binds each image path to a grid cell. The cell first gets a placeholder, then an asynchronous
 * load through the shared ImageLoader, and a tick mark and dark filter that follow whether the
 * path is in the static selection. Taps change that list directly, so the selection outlives both
 * this adapter and the picker screen.
 */
package com.telrerex.telrerex.util.pic_select.imgloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.pic_select.utils.ImageLoader;
import com.telrerex.telrerex.widget.CommonAdapter;
import com.telrerex.telrerex.widget.ViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Grid of local image paths; a tap ticks or unticks a path in the static selection, which holds
 * at most MAX_COUNT paths and is read by the screen that opened the picker.
 */
public class MyAdapter extends CommonAdapter<String> {

    /**
     * Checked only when adding a path; removing one is always allowed.
     */
    public static final int MAX_COUNT = 6;

    /** The chosen image paths, shared by the picker and the screens that post images. */
    public static List<String> mSelectedImage = new LinkedList<String>();

    public MyAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_img_loader);
    }

    /**
     * Returns the same list object that taps change, not a copy.
     */
    public static List<String> getSelectedImag() {
        return mSelectedImage;
    }

    @Override
    public void convert(ViewHolder holder, final String path, int position) {
        final ImageView image = (ImageView) holder.getView(R.id.img_loader_item_image);
        final ImageView select = (ImageView) holder.getView(R.id.img_loader_item_select);

        // Cells are reused, so without this a cell would show the previous path's bitmap until the
        // new one arrives.
        image.setImageResource(R.drawable.img_loader_placeholder);
        // The arguments matter only on the first getInstance call in the process; with LIFO, the
        // cells bound most recently load first.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, image);
        // The tick state is worked out from the list on every bind, because a reused cell may have
        // shown a ticked path before.
        showTicked(image, select, mSelectedImage.contains(path));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(path)) {
                    mSelectedImage.remove(path);
                    showTicked(image, select, false);
                } else if (mSelectedImage.size() >= MAX_COUNT) {
                    SmartToast.makeText(mContext, "最多只能选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    mSelectedImage.add(path);
                    showTicked(image, select, true);
                }
            }
        });
    }

    /**
     * A ticked cell gets the checked drawable and a semi-transparent dark filter over its image;
     * unticking removes both.
     */
    private void showTicked(ImageView image, ImageView select, boolean ticked) {
        select.setImageResource(ticked ? R.drawable.img_loader_checked : R.drawable.img_loader_unchecked);
        if (ticked) {
            image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            image.clearColorFilter();
        }
    }
}
