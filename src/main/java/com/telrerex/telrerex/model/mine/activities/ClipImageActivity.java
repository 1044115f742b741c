/*
 * Decodes the picture at the given path, halving its scale until the longer side is at most
 * MAX_SIDE, and shows it. Confirm cuts out the centred square, writes it to one fixed file in the
 * cache directory and returns that path. A picture that cannot be decoded shows a toast and
 * cancels at once. mBitmap is set in onCreate and read by clip, which runs only from the confirm
 * button after a successful decode.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SmartToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen for the user icon: shows the image; confirm crops its largest centred square,
 * writes it as a JPEG and returns RESULT_OK with the file's path in IntentBundleKey.RESULT_PATH;
 * cancel or back return RESULT_CANCELED.
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

    /**
     * Private extra key, so only startActivity below can fill it.
     */
    private static final String PATH = "path";
    /** Longest side the image is decoded at, so large photos fit in memory and in a texture. */
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;

    /**
     * Starts the screen from the fragment, so the result comes back to that fragment's
     * onActivityResult under requestCode.
     */
    public static void startActivity(Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ClipImageActivity.class);
        intent.putExtra(PATH, path);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.clip_image_title);
        findViewById(R.id.header_iv_left).setOnClickListener(this);
        findViewById(R.id.clip_image_cancel).setOnClickListener(this);
        findViewById(R.id.clip_image_confirm).setOnClickListener(this);

        // Null when the extra is missing or the file cannot be decoded.
        mBitmap = decode(getIntent().getStringExtra(PATH));
        if (mBitmap == null) {
            SmartToast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            // Without this return, the image view would be given a null bitmap after finish was
            // called.
            return;
        }
        ((ImageView) findViewById(R.id.clip_image_iv)).setImageBitmap(mBitmap);
    }

    @Override
    public void onClick(View v) {
        // The header back arrow and the cancel button both end the screen with RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.clip_image_confirm:
                clip();
                break;
            case R.id.header_iv_left:
            case R.id.clip_image_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void clip() {
        // For a 1500 x 1000 bitmap, side is 1000 and the crop starts at (250, 0), so equal strips
        // are cut from the left and right.
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                (mBitmap.getHeight() - side) / 2, side, side);
        // The name is fixed, so each confirm overwrites the previous crop, and the caller must use
        // the file before the next clip.
        File file = new File(getCacheDir(), "clip_icon.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            SmartToast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            // The screen stays open after a failed write, so the user can confirm again or cancel;
            // the finally block still closes the stream.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent data = new Intent();
        data.putExtra(IntentBundleKey.RESULT_PATH, file.getAbsolutePath());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Decodes twice: first only the bounds, to choose inSampleSize, then the pixels.
     */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and fills only outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 5000 x 3000 picture: 5000 > 2048 gives 2, 2500 > 2048 gives 4, 1250 stops the
        // loop, so the bitmap is about 1250 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // This must be cleared, or the second decode would also return only bounds and give null.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
