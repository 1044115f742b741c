package com.telrerex.telrerex.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrerex.telrerex.util.ImageLoaderUtil;

/**
 * Holds one inflated row of a CommonAdapter and the views looked up in it, so each id is found
 * only once per row.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Parent is given for its layout params; attachToRoot is false because the list attaches
        // the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() finds a reused row's holder through this tag, so the row's tag must not be set
        // elsewhere.
        mConvertView.setTag(this);
    }

    /** Returns the holder of a recycled row, or inflates a new row. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes convertView came from a holder of the same layoutId.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id stores null, so it is searched again on the next call.
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** Shows the image at url with the app's image loader. */
    public ViewHolder setImageResource(String url, int viewId) {
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId),
                ImageLoaderUtil.mHallIconLoaderOptions);
        return this;
    }
}
