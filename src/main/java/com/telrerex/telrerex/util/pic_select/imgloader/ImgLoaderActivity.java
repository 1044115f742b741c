/*
 * Lists image files from the public DCIM and Pictures folders in a grid and lets the user tick
 * some of them. A background thread walks both folders recursively, sorts the files by
 * modification time and passes their absolute paths to the UI thread, which installs a MyAdapter
 * over them. The ticked paths live in MyAdapter's static list, so this screen only sets a result
 * code and closes.
 */
package com.telrerex.telrerex.util.pic_select.imgloader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.util.SmartToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picker of local images: a grid of the jpg and png files under external storage's DCIM and
 * Pictures folders, newest first. Ticked paths go into MyAdapter's static selection, which the
 * caller reads when this screen closes (done gives RESULT_OK, back RESULT_CANCELED).
 */
public class ImgLoaderActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate before the loading thread starts, so the UI-thread callback always
     * finds it set.
     */
    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_loader);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.img_loader_title);
        findViewById(R.id.header_iv_left).setOnClickListener(this);
        findViewById(R.id.img_loader_done).setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.img_loader_grid);
        // The folders are walked off the main thread; the grid is filled when the walk ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One accumulator shared by both collectImages calls; only the loading thread
                // touches it before it is sorted.
                final List<File> files = new ArrayList<File>();
                collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
                collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
                // Newer files come first, and equal timestamps fall back to path order so ties
                // still sort consistently; for example, files modified at 200 and 100 compare as
                // -1, which puts the 200 file first.
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long l = lhs.lastModified();
                        long r = rhs.lastModified();
                        return l == r ? lhs.getPath().compareTo(rhs.getPath()) : (l > r ? -1 : 1);
                    }
                });
                // Absolute path strings are the keys that MyAdapter's selection and ImageLoader's
                // cache use.
                final List<String> paths = new ArrayList<String>();
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The walk can end after the user has left this screen, and then the views
                        // of a finishing activity are not touched.
                        if (isFinishing()) {
                            return;
                        }
                        // The toast is only a hint, and the adapter is still set, so the grid
                        // simply shows no cells.
                        if (paths.isEmpty()) {
                            SmartToast.makeText(ImgLoaderActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
                        }
                        mGridView.setAdapter(new MyAdapter(ImgLoaderActivity.this, paths));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No result is set here, and the paths already ticked stay in MyAdapter's static list.
            case R.id.header_iv_left:
                finish();
                break;
            case R.id.img_loader_done:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Depth-first walk that appends matching files to out; a null dir, or one whose listFiles
     * returns null because it cannot be read, is skipped silently.
     */
    private static void collectImages(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Lower-casing makes the extension test ignore case, so IMG.JPG matches as well.
            String name = child.getName().toLowerCase();
            if (name.startsWith(".")) {
                // Hidden folders such as DCIM/.thumbnails hold copies, not pictures.
                continue;
            }
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(child);
            }
        }
    }
}
