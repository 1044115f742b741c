/*
 * Builds each page as an ImageView in the inner RollAdapter, loads its url through Universal Image
 * Loader and reports taps by page position to the callback. A single Runnable on a main-looper
 * Handler moves to the next page and posts itself again, so rolling goes on until removeCallback
 * or detaching from the window removes it. A page-change listener added in the constructor keeps
 * the dots in step, whether the page changed by rolling or by a swipe.
 */
package com.telrerex.telrerex.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrerex.telrerex.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one page per url of setUriList, moving to the next page every few seconds after
 * startRoll() and wrapping to the first; the dot views follow the current page.
 */
public class RollViewPager extends ViewPager {

    /** Time each page stays before the next one, in ms. */
    public static final int ROLL_DELAY = 4000;

    /**
     * Read by the adapter in getCount and instantiateItem; setUriList only swaps the reference and
     * does not notify the adapter.
     */
    private List<String> mUriList = new ArrayList<String>();
    /**
     * Dots are indexed like pages and stay null until setDot, so showDot does nothing before then.
     */
    private List<View> mDots;
    private int mFocusRes;
    private int mNormalRes;
    /**
     * Keeps startRoll from installing a new adapter on every call; setting it to false makes the
     * next startRoll install a fresh RollAdapter.
     */
    private boolean mHasSetAdapter = false;
    private OnPagerClickCallback mCallback;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRollTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no urls the page stays as it is, but the task still posts itself
            // again.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 0) {
                // Wraps around: with 3 pages, from page 2 it goes to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            // Rescheduling from inside the task is what keeps the rolling going.
            mHandler.postDelayed(this, ROLL_DELAY);
        }
    };

    public interface OnPagerClickCallback {
        void onPagerClick(int position);
    }

    public RollViewPager(Context context) {
        this(context, null);
    }

    public RollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public void setPagerCallback(OnPagerClickCallback callback) {
        mCallback = callback;
    }

    public void setUriList(List<String> uriList) {
        mUriList = uriList;
    }

    public void setDot(List<View> dots, int focusRes, int normalRes) {
        mDots = dots;
        mFocusRes = focusRes;
        mNormalRes = normalRes;
        // Brings the dots in line with the page already shown.
        showDot(getCurrentItem());
    }

    public void setHasSetAdapter(boolean hasSetAdapter) {
        mHasSetAdapter = hasSetAdapter;
    }

    /** Sets the adapter if it is not set yet, then (re)starts the rolling. */
    public void startRoll() {
        if (!mHasSetAdapter) {
            mHasSetAdapter = true;
            setAdapter(new RollAdapter());
        }
        // Removing before posting leaves a single pending task, so repeated startRoll calls do not
        // make the pages advance several times per delay.
        mHandler.removeCallbacks(mRollTask);
        mHandler.postDelayed(mRollTask, ROLL_DELAY);
    }

    /** Stops the rolling. */
    public void removeCallback() {
        mHandler.removeCallbacks(mRollTask);
    }

    public void resetCurrentItem() {
        // Jumps without animation; the dots are also updated directly here.
        setCurrentItem(0, false);
        showDot(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop on the main-looper Handler, which would otherwise keep running after the
        // view is gone.
        removeCallback();
        super.onDetachedFromWindow();
    }

    private void showDot(int position) {
        if (mDots == null) {
            return;
        }
        // Only the dot whose index equals the page gets the focus drawable; if there are more
        // pages than dots, the later pages leave every dot normal.
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setBackgroundResource(i == position ? mFocusRes : mNormalRes);
        }
    }

    private class RollAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null list counts as no pages.
            return mUriList == null ? 0 : mUriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new view, added to the container here and removed in destroyItem.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        // The position is the one captured when the page was built.
                        mCallback.onPagerClick(position);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(mUriList.get(position), imageView,
                    ImageLoaderOptions.netWorkOptions);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after notifyDataSetChanged, as their urls may have changed.
            return POSITION_NONE;
        }
    }
}
