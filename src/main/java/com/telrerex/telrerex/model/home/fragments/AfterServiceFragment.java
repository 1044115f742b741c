/*
 * Lets the user write a note, attach pictures and, for the two completion types, tick departments,
 * then sends it to a server endpoint chosen by the type in the activity's intent. onCreate reads
 * that type and an order id, and onViewCreated sets the title and shows or hides the department
 * boxes. onActivityResult fills mDatas from the picture picker's selection and from any camera
 * photo. commit checks the input and either calls post directly or first uploads each picture
 * through postImg, whose callbacks collect the returned image references in mImgs and call post
 * once every picture has come back. post sends the note through RequestManager; on success the
 * listener hands the order id back to the calling activity and finishes it.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.model.home.adapter.PostImgGridAdapter;
import com.telrerex.telrerex.model.home.parsers.CommonListParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.PictureUtil;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.util.pic_select.imgloader.MyAdapter;
import com.telrerex.telrerex.widget.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterServiceFragment extends Fragment implements View.OnClickListener{

    public final static int REQUEST_IMG_CODE = 9;

    /**
     * The TYPE_ values arrive in the intent under IntentBundleKey.TYPE; they pick the title,
     * whether the department boxes show, and which endpoint and parameters post uses.
     */
    public final static int TYPE_COMPLETE_AFTER_SERVICE = 17;

    public final static int TYPE_COMPLETE_ORDER = 18;

    public final static int TYPE_AFTER_SERVICE_REQUIRE  = 19;

    public final static int TYPE_AFTER_SERVICE_SQARE  = 20;

    /**
     * Not compared anywhere in this class, so this value takes the same else branches in
     * initHeader and post as an unknown type or a missing one.
     */
    public final static int TYPE_LINE_ORDER = 21;

    /**
     * Defaults to 0 when the intent has no type, which gives the product-order title and the third
     * branch of post.
     */
    private int mType;

    /**
     * May be null or the text "null"; the success listener checks for both before returning it as
     * a result.
     */
    private String mOrderId;

	//标题栏左边返回按钮
    private ImageView mIvBack;
    //标题
    private TextView mTvTitle;
    //标题布局
    private RelativeLayout mRlHeader;

    private MyGridView mGridView;
    /**
     * Local file paths of the chosen pictures; the grid adapter gets this same list, so
     * onActivityResult only changes its contents in place and then notifies the adapter.
     */
    private LinkedList<String> mDatas = new LinkedList<>();
    private PostImgGridAdapter mAdapter;

    private EditText mEditText;
    private TextView mTvCommit;
    /**
     * Comma-joined image references returned by the upload endpoint; commit resets it to empty, so
     * a note with no pictures sends an empty value.
     */
    private String imgs;
    /**
     * Comma-joined department codes built by commit, set only for the two completion types, which
     * are the only branches of post that send it.
     */
    private String departs;
    /**
     * Server references gathered during the current commit; when its size equals mDatas.size(),
     * every upload has succeeded and post is called.
     */
    private ArrayList<String> mImgs = new ArrayList<>();

    private LinearLayout mLlOrderAbout;

    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private CheckBox mCheckBox3;
    private CheckBox mCheckBox4;
    private CheckBox mCheckBox5;
    private CheckBox mCheckBox6;

    /**
     * Shown by commit, and closed on each error path of postImg and in both Volley listeners.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_after_service, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onViewCreated, so initHeader and initViews can
        // already branch on mType.
        mType = getActivity().getIntent().getIntExtra(IntentBundleKey.TYPE, 0);
        mOrderId = getActivity().getIntent().getStringExtra(IntentBundleKey.ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_iv_left :
                onBackPressed();
                break;
            case R.id.after_service_commit :
                commit();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initViews(view);
    }

    /**
     * 初始化标题栏
     */
    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout)view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
		//设置返回按钮点击事件
        mIvBack.setOnClickListener(this);

        // Any type not matched here, including 0 and TYPE_LINE_ORDER, gets the product-order
        // title.
        if(mType == TYPE_COMPLETE_ORDER){
            mTvTitle.setText("完成订单");
        }else if(mType == TYPE_COMPLETE_AFTER_SERVICE){
            mTvTitle.setText("完成售后");
        }else if(mType == TYPE_AFTER_SERVICE_REQUIRE){
            mTvTitle.setText("售后服务要求");
        }else if(mType == TYPE_AFTER_SERVICE_SQARE){
            mTvTitle.setText("备件说明");
        }else{
            mTvTitle.setText("产品订购");
        }
    }

    private void initViews(View view){
        progressDialog = Utility.getLoadingBar(getActivity());
        mGridView = (MyGridView)view.findViewById(R.id.after_service_grid);
        mAdapter = new PostImgGridAdapter(getActivity(), mDatas, this, mGridView);
        mGridView.setAdapter(mAdapter);
        mEditText = (EditText)view.findViewById(R.id.after_service_et);
        mTvCommit = (TextView)view.findViewById(R.id.after_service_commit);
        mTvCommit.setOnClickListener(this);

        mLlOrderAbout = (LinearLayout)view.findViewById(R.id.after_service_ll_order_about);
        mCheckBox1 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_1);
        mCheckBox2 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_2);
        mCheckBox3 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_3);
        mCheckBox4 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_4);
        mCheckBox5 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_5);
        mCheckBox6 = (CheckBox)view.findViewById(R.id.after_service_order_about_check_box_6);
        // Department boxes belong only to the two completion types; the first three start checked,
        // so by default commit sends "01,03,04".
        if(mType == TYPE_COMPLETE_ORDER || mType == TYPE_COMPLETE_AFTER_SERVICE){
            mLlOrderAbout.setVisibility(View.VISIBLE);
            mCheckBox1.setChecked(true);
            mCheckBox2.setChecked(true);
            mCheckBox3.setChecked(true);

        }else{
            mLlOrderAbout.setVisibility(View.GONE);
        }
    }

    private void commit(){
        // length() counts raw characters, so text made only of spaces passes this check, while
        // post sends the trimmed text.
        if(mEditText.length() == 0){
            SmartToast.makeText(getActivity(), "请先输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset at each attempt so references from an earlier submit are not sent with a note that
        // has no pictures.
        imgs = "";
        if(mType == TYPE_COMPLETE_ORDER || mType == TYPE_COMPLETE_AFTER_SERVICE){
            // At least one box must be ticked, so departs is never empty when post sends it for
            // these types.
            if(!(mCheckBox1.isChecked() || mCheckBox2.isChecked() || mCheckBox3.isChecked() || mCheckBox4.isChecked()
                    || mCheckBox5.isChecked() || mCheckBox6.isChecked())){
                SmartToast.makeText(getActivity(), "请至少选择一个部门", Toast.LENGTH_SHORT).show();
                return;
            }


            ArrayList<String> tempList = new ArrayList<>();
            // Each box adds a fixed code in box order; for example boxes 1, 2 and 5 ticked give
            // tempList [01, 03, 06].
            if(mCheckBox1.isChecked()){
                tempList.add("01");
            }
            if(mCheckBox2.isChecked()){
                tempList.add("03");
            }
            if(mCheckBox3.isChecked()){
                tempList.add("04");
            }
            if(mCheckBox4.isChecked()){
                tempList.add("05");
            }
            if(mCheckBox5.isChecked()){
                tempList.add("06");
            }
            if(mCheckBox6.isChecked()){
                tempList.add("07");
            }

            // Joined with commas and no trailing separator, so [01, 03, 06] becomes "01,03,06".
            departs = "";
            if(tempList.size() > 0){
                for (int i = 0; i < tempList.size(); i++) {
                    if(i == 0){
                        departs = departs + tempList.get(i);
                    }else{
                        departs = departs + "," + tempList.get(i);
                    }
                }
            }
        }


        progressDialog.show();
        // With pictures, one upload starts per path right away and post waits for the last
        // successful callback; with none, the note is sent directly.
        if(mDatas != null && mDatas.size() > 0){
            // Emptied first so references from an earlier attempt cannot count toward the
            // completion check in onSuccess.
            mImgs.clear();
            for (int i = 0; i < mDatas.size(); i ++) {
                postImg(mDatas.get(i));
            }
        }else {
            post();
        }

    }

    private void postImg(String url){
        // The stored login supplies the token and id that go out as headers on the upload request.
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity())
                .getUser();
        if (null == ui) {
            progressDialog.dismiss();
            SmartToast.makeText(getActivity(), "请先登录",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The early returns below close progressDialog, and the remaining images keep uploading.
        File f = new File(url);
        if(!f.exists()){
            progressDialog.dismiss();
            SmartToast.makeText(getActivity(), "未找到所选择的图片",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 1536 * 1024 = 1,572,864 bytes; a larger file is downscaled by PictureUtil.getSmallBitmap
        // and written again as JPEG at quality 40 into the album directory under a "sino_" prefix,
        // and that copy is uploaded in its place.
        if(f.length() > 1536 * 1024){
            Log.d("Fly","文件大于1.5M,压缩图片");
            Bitmap bm = null;
            File endFile = null;
            try {
                bm = PictureUtil.getSmallBitmap(url);
                endFile = new File(PictureUtil.getAlbumDir(),"sino_" +f.getName());
                FileOutputStream fos = new FileOutputStream(endFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
                Log.d("Fly","压缩图片地址：："+endFile.getAbsolutePath() + "::大小::" + endFile.length());
            } catch (Exception e) {
                Log.d("Fly","压缩图片出错了");
                e.printStackTrace();
                // Any exception while decoding, opening, compressing or writing sets the file to
                // null, and the check below turns that into an error toast.
                endFile = null;
            }
            f = endFile;
        }

        if(f == null){
            progressDialog.dismiss();
            SmartToast.makeText(getActivity(), "图片处理失败",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The picture goes as a multipart body field named "img", with the login token and id as
        // headers.
        RequestParams params = new RequestParams();
        params.addHeader("enctype", "multipart/form-data");
        params.addHeader("mt-token", ui.getmToken());
                params.addHeader("mt-id", ui.getmId());
        params.addBodyParameter("img",  f);
        HttpUtils http = new HttpUtils() ;
        // Each picture gets its own asynchronous request, so the callbacks below run once per
        // picture.
        http.send(HttpRequest.HttpMethod.POST, URLString.BASE_URL + URLString.UPLOAD_IMG, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String arg1) {
                Log.d("Fly", "exception===" + exception.getMessage());
                progressDialog.dismiss();

                // Results are dropped once the fragment has left its activity, because getActivity()
                // would then be null.
                if(isAdded()){
                    SmartToast.makeText(getActivity(), "图片上传失败了",
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.d("Fly", "info===" + info.result);
                if(isAdded()){
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        // A JSON body with code 200 carries the image reference in "data"; any
                        // other code, or a body that fails to parse, closes the dialog, so post is
                        // not reached for this commit.
                        if(jsonObject.optInt("code") == 200){
                            mImgs.add(jsonObject.optString("data"));
                            // Only the callback that brings the count up to the number of chosen
                            // pictures joins the references and submits; with 3 pictures, the
                            // third success calls post.
                            if(mImgs.size() == mDatas.size()){
                                if(mImgs.size() > 0){
                                    for (int i = 0; i < mImgs.size(); i++) {
                                        if(i == 0){
                                            imgs = mImgs.get(i);
                                        }else{
                                            imgs = imgs  + "," + mImgs.get(i);
                                        }
                                    }
                                }
                                post();
                            }
                        }else{
                            progressDialog.dismiss();
                            SmartToast.makeText(getActivity(), "图片上传失败了",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each type puts its fields into the HttpURL as prefix and value pairs. The request goes out
     * as POST with the login id and token, and the response is parsed by CommonListParser before
     * it reaches the listeners below.
     */
    private void post() {
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity())
                .getUser();
        if (null == ui) {
            SmartToast.makeText(getActivity(), "请先登录",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL ();

        // The completion types share one endpoint and send the order id, the trimmed note, the
        // department codes and the image references.
        if(mType == TYPE_COMPLETE_ORDER || mType == TYPE_COMPLETE_AFTER_SERVICE){
            url.setmBaseUrl(URLString.BASE_URL + URLString.COMPLETE_ORDER);
            url.setmGetParamPrefix(URLString.COMPLETE_ORDER_ORDER_ID).setmGetParamValues(mOrderId);
            url.setmGetParamPrefix(URLString.COMPLETE_ORDER_CONTENT).setmGetParamValues(mEditText.getText().toString().trim());
            url.setmGetParamPrefix(URLString.COMPLETE_ORDER_DEPARTS).setmGetParamValues(departs);
            url.setmGetParamPrefix(URLString.COMPLETE_ORDER_IMGS).setmGetParamValues(imgs);
        }else if(mType == TYPE_AFTER_SERVICE_REQUIRE){
            url.setmBaseUrl(URLString.BASE_URL + URLString.AFTER_SERVICE_REQUIER);
            // The other three types each send a fixed type value ("2", "1" or "3") with the note
            // and images; only this type has its own endpoint and content key.
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_TYPE).setmGetParamValues("2");
            url.setmGetParamPrefix(URLString.AFTER_SERVICE_REQUIER_CONTENT).setmGetParamValues(mEditText.getText().toString().trim());
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_IMG).setmGetParamValues(imgs);
        }else if(mType == TYPE_AFTER_SERVICE_SQARE){
            url.setmBaseUrl(URLString.BASE_URL + URLString.SERVICE_COMMIT);
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_TYPE).setmGetParamValues("1");
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_CONTENT).setmGetParamValues(mEditText.getText().toString().trim());
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_IMG).setmGetParamValues(imgs);
        }else{
            url.setmBaseUrl(URLString.BASE_URL + URLString.SERVICE_COMMIT);
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_TYPE).setmGetParamValues("3");
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_CONTENT).setmGetParamValues(mEditText.getText().toString().trim());
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_IMG).setmGetParamValues(imgs);
        }

        param.setmId(ui.getmId());
        param.setmToken(ui.getmToken());
        param.setmIsLogin(true);
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(CommonListParser.class.getName());

        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(),
                createMyReqErrorListener(), param);
    }


    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                // A result that is not a ReqCommonBean only closes the dialog and leaves the page
                // open.
                AppLog.Logd(object.toString());
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if (object instanceof ReqCommonBean) {
                    ReqCommonBean rcb = (ReqCommonBean) object;
                    // On code 200 the server message is shown, the order id goes back as an
                    // Integer result, the picker selection is cleared and the activity closes;
                    // with any other code the message is shown and the user stays on the page.
                    if (rcb.getmCode() == 200) {
                        SmartToast.makeText(getActivity(), rcb.getmMessage(),
                                Toast.LENGTH_SHORT).show();
                        try {
                            // Integer.valueOf throws on a non-numeric id; the catch then skips
                            // setting the result, but the activity still finishes.
                            if (!TextUtils.isEmpty(mOrderId) && !mOrderId.equals("null")) {
                                Intent intent = new Intent();
                                intent.putExtra(IntentBundleKey.ID, Integer.valueOf(mOrderId));
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MyAdapter.getSelectedImag().clear();
                        getActivity().finish();
                    } else {
                        SmartToast.makeText(getActivity(), rcb.getmMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }
    /**
     * 接口异常情况下返回
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());
                // Closes the dialog and shows a generic network error; the note and pictures stay
                // on screen, so commit can be tried again.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                SmartToast.makeText(getActivity(), R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }
        };
    }

    public static final int TAKE_IMG_CODE = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returned result, whatever the requestCode or resultCode.
        Log.d("Fly","requestCode::"+requestCode);
        // Wrapped because mPhotoPath is null when no camera photo was taken, and getPath() would
        // then throw.
        try{
            Log.d("Fly","mPhotoPath::"+PostImgGridAdapter.mPhotoPath.getPath());
        }catch (Exception e){
            e.printStackTrace();
        }

        // A camera photo's path is added to the shared selection, then mPhotoPath is reset so the
        // same photo is not added again on a later result.
        if(PostImgGridAdapter.mPhotoPath != null) {
            String path = PostImgGridAdapter.mPhotoPath.getPath();
            Log.d("Fly","take:;path::"+path);

            if(!TextUtils.isEmpty(path) && !path.equals("null")){
                MyAdapter.getSelectedImag().add(path);
            }

            PostImgGridAdapter.mPhotoPath = null;
        }
        // mDatas is replaced only when the selection has entries; an empty selection leaves the
        // pictures already shown.
        if(MyAdapter.getSelectedImag() != null && MyAdapter.getSelectedImag().size() > 0){
            mDatas.clear();
            mDatas.addAll(MyAdapter.getSelectedImag());
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

	/**
     * 清空已选图片并关闭页面
     */
    public void onBackPressed() {
        // The selection is held by MyAdapter, not by this fragment, so it is cleared here to stop
        // these pictures from being copied into mDatas again later.
        MyAdapter.getSelectedImag().clear();
        getActivity().finish();
    }
}
