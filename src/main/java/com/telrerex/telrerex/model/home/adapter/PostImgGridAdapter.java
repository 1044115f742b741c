/*
 * Backs the image grid of a post form: each picked path becomes a cell, followed by an add cell
 * while the list holds fewer than MyAdapter.MAX_COUNT paths. Tapping the add cell opens a dialog
 * offering the camera or the gallery. Both choices start an activity through the supplied
 * fragment, so results reach that fragment under TAKE_IMG_CODE or REQUEST_IMG_CODE. A camera shot
 * is written to the file whose Uri is left in the static mPhotoPath for the code that handles the
 * result.
 */
package com.telrerex.telrerex.model.home.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.model.home.fragments.AfterServiceFragment;
import com.telrerex.telrerex.util.AlertDialogUtils;
import com.telrerex.telrerex.util.FileTool;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.util.pic_select.imgloader.ImgLoaderActivity;
import com.telrerex.telrerex.util.pic_select.imgloader.MyAdapter;
import com.telrerex.telrerex.util.pic_select.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 功能描述：发表文章时候的图片GridView
 */

public class PostImgGridAdapter extends BaseAdapter implements View.OnClickListener {
    /**需要展示的数据集合**/
    private LinkedList<String> mImagePaths;
    /**
     * Used to start the picker and the camera, so their results are delivered to this fragment
     * rather than to mActivity.
     */
    private Fragment mFragment;
    /**
     * Read only by notifyDataSetChanged to reach the cells on screen; when it is null, that step
     * is skipped.
     */
    private GridView mGridView;
    private Activity mActivity;

    /**
     * Static, so it outlives this adapter instance; each goCamera call points it at a new file,
     * replacing the previous Uri.
     */
    public static Uri mPhotoPath;

    public PostImgGridAdapter(Activity context,
                        LinkedList<String> list,
                        Fragment fragment,
                        GridView gridView) {
        mActivity = context;
        // Holds the caller's list itself, so paths the caller adds or removes show up after
        // notifyDataSetChanged.
        mImagePaths = list;
        mFragment = fragment;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        // Gives one cell per path plus a trailing add cell while below MAX_COUNT, and otherwise
        // caps the count at MAX_COUNT; for example, 2 paths give 3 cells (positions 0 and 1 are
        // images, 2 is the add cell), and a null list gives an empty grid.
        return mImagePaths == null ? 0:mImagePaths.size() < MyAdapter.MAX_COUNT ? mImagePaths.size() + 1 : MyAdapter.MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mImagePaths != null ? mImagePaths.get(position) : "null";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates only when there is no recycled view, and caches the ImageView in the tag so
        // later calls skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_to_post_img, null);
            viewHolder.mIvImg = (ImageView) convertView.findViewById(R.id.to_post_img_item_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int count = getCount();

        // The last cell is the add button only while fewer than 6 images are picked; with 6 every
        // cell shows an image from the list.
        if(position == count - 1 && mImagePaths.size() < MyAdapter.MAX_COUNT){
            viewHolder.mIvImg.setTag(R.drawable.icon_add_img);
            // Clears any bitmap a recycled cell still shows from an image position before the add
            // icon is set.
            viewHolder.mIvImg.setImageDrawable(null);
            viewHolder.mIvImg.setImageResource(R.drawable.icon_add_img);
            viewHolder.mIvImg.setOnClickListener(this);

        }else{
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImagePaths.get(position), viewHolder.mIvImg);
            // Removes the listener a recycled view may still carry from its time as the add cell,
            // so tapping an image does not open the picker dialog.
            viewHolder.mIvImg.setOnClickListener(null);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView mIvImg;
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    private void showDialog(){
        // Shows an alert and returns when no SD card is reported; otherwise dialog item 0 is the
        // camera and item 1 the gallery.
        if (!Utility.isSDCardExist(mActivity)) {
            AlertDialogUtils.displayAlert(mActivity, mActivity.getString(R.string.operate_failed), mActivity.getString(R.string.error_nosdcard), mActivity.getString(R.string.confirm));
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setItems(
                        new String[]{
                                mActivity.getString(R.string.life_helper_camera_photo),
                                mActivity.getString(R.string.life_helper_image_photo),
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (which == 0) {
                                    // Counts MyAdapter.mSelectedImage, the picker's shared
                                    // selection, rather than mImagePaths to decide whether one
                                    // more photo fits.
                                    if(MyAdapter.mSelectedImage.size() >= MyAdapter.MAX_COUNT){
                                        SmartToast.makeText(mActivity, "最多只能上传6张图片", Toast.LENGTH_SHORT).show();
                                    }else{
                                        goCamera();
                                    }

                                }else{
                                    Intent intent = new Intent();
                                    intent.setClass(mFragment.getActivity(), ImgLoaderActivity.class);
                                    // REQUEST_IMG_CODE marks a gallery pick; the fragment's
                                    // onActivityResult must use the same code.
                                    mFragment.startActivityForResult(intent, AfterServiceFragment.REQUEST_IMG_CODE);
                                }
                            }
                        }).show();

    }

    /**
     * 跳转
     */
    protected void goCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names a new temp file after the current second (14 digits plus .jpg) and stores its Uri
        // in mPhotoPath before the camera starts.
        mPhotoPath = Uri.fromFile(FileTool.createTempFile(getNowTimeWithNoSeparator(),".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoPath);
        // TAKE_IMG_CODE marks a camera capture; the result is written to mPhotoPath rather than
        // returned in the intent.
        mFragment.startActivityForResult(intent, AfterServiceFragment.TAKE_IMG_CODE);

    }

    /**
     * 获取去除分隔符的当前时间
     * @return  当前时间(yyyyMMddHHmmss)
     */
    private String getNowTimeWithNoSeparator(){
        // A fixed locale keeps the digits and the field order the same whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
        return sdf.format(new Date());
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs the base notification first so the grid rebinds, then patches the last attached
        // child; getChildAt returns null when the grid has no children, and the null check below
        // handles that.
        super.notifyDataSetChanged();

        if(mGridView != null){
            // Resets the last visible child to the add icon after a data change, while the last
            // child is the add cell, that is while fewer than 6 images are picked.
            View view = mGridView.getChildAt(mGridView.getChildCount()-1);
            if(view != null && mImagePaths.size() < MyAdapter.MAX_COUNT){
                ImageView imageView = (ImageView) view.findViewById(R.id.to_post_img_item_img);
                if(imageView != null)
                    imageView.setImageResource(R.drawable.icon_add_img);
            }
        }
    }
}
