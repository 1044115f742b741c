/*
 * Keeps one instance per process, holding a deque of decode tasks that a fixed set of daemon
 * worker threads serve. loadImage runs on the main thread: it tags the view with the path, shows a
 * cache hit at once, and otherwise queues a task. The task decodes the file with a power-of-two
 * sample size, stores the bitmap in the LRU cache and posts it back to the main looper. On the way
 * back, the tag check drops results for views that now show another path.
 */
package com.telrerex.telrerex.util.pic_select.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads local image files into ImageViews: each file is decoded scaled down to the view's size
 * by worker threads, taken from the queue oldest first (FIFO) or newest first (LIFO), kept in a
 * memory cache, and set only if the view still shows that path.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    /**
     * The budget is one eighth of the heap limit in bytes, because sizeOf counts each bitmap's
     * bytes; for example, a 64 MB limit gives an 8 MB cache.
     */
    private final LruCache<String, Bitmap> mLruCache;
    /**
     * Unbounded, so add never blocks the caller; idle workers block on take until a task arrives.
     */
    private final LinkedBlockingDeque<Runnable> mTaskQueue = new LinkedBlockingDeque<Runnable>();
    private final Type mType;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        mType = type;
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        // Each worker loops until it is interrupted; as daemon threads they do not keep the
        // process alive.
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // add appends at the tail, so FIFO takes the oldest request from the head
                        // and LIFO takes the newest from the tail.
                        try {
                            (mType == Type.FIFO ? mTaskQueue.takeFirst() : mTaskQueue.takeLast()).run();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "pic-select-loader-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The first call's thread count and order are kept for the app's lifetime. */
    public static ImageLoader getInstance(int threadCount, Type type) {
        // The first check skips the lock once the instance exists; the second, made inside the
        // lock, stops two racing callers from each building one.
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader(threadCount, type);
                }
            }
        }
        return mInstance;
    }

    /** Call on the main thread. */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before anything else, so a result still on its way for an older path
        // fails the check when it reaches this view.
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Uses the measured size, else a positive layout size, else the screen size; match_parent
        // and wrap_content are negative and fall through to the screen, while an unmeasured view
        // with a width of 200 gives 200.
        final int reqWidth = pick(imageView.getWidth(), lp == null ? 0 : lp.width, metrics.widthPixels);
        final int reqHeight = pick(imageView.getHeight(), lp == null ? 0 : lp.height, metrics.heightPixels);
        mTaskQueue.add(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, reqWidth, reqHeight);
                // decode gives null for a file it cannot read, so nothing is cached and the
                // placeholder stays.
                if (bitmap == null) {
                    return;
                }
                mLruCache.put(path, bitmap);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been rebound to another path while the task was
                        // decoding.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static int pick(int measured, int param, int screen) {
        return measured > 0 ? measured : param > 0 ? param : screen;
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first pass that only reads the file's dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving again still leaves both sides at least the
        // requested size; for a 4000x3000 file and a 500x500 request, 8 would give a height of
        // 375, so it stops at 4 and decodes 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
