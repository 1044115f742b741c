/*
 * Shows the signed-in user's name and avatar, keeps them and the pending order counts current,
 * lets the user replace the avatar, and logs out. Profile data is re-requested on every resume.
 * Order counts are polled by a Timer thread that posts a message to a Handler, which then calls
 * requestNumData. An avatar change runs camera or album, then the crop activity, then a multipart
 * upload, with onActivityResult routing each step by request code. Every request reads the user
 * stored in SharePreferenceUtils, and both requests share one success listener that branches on
 * the parsed object's type.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrerex.telrerex.DemoHelper;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.OrderNum;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.mine.activities.ClipImageActivity;
import com.telrerex.telrerex.model.mine.activities.CommonChangePersonalInfoActivity;
import com.telrerex.telrerex.model.mine.activities.InOrOutServiceOrderActivity;
import com.telrerex.telrerex.model.mine.activities.PersonalInfoActivity;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
import com.telrerex.telrerex.model.mine.parser.OrderNumParser;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.ImageLoaderUtil;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.widget.RoundImageViewByXfermode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */

public class MineFragment extends Fragment implements View.OnClickListener{
	//头像
	private RoundImageViewByXfermode mIcon;
	//个人信息 消息 图标
	private TextView mTvPersonalInfo,mTvAfterServiceOutOrder,mTvAfterServiceInOrder,mTvFeedBack,mTvExit,mTvCollect,mTvLineOrder;
	//用户名字
	private TextView mTvName;
	/**
	 * Request codes that onActivityResult uses to tell the three result flows apart, so the values
	 * must stay distinct; CROP_RESULT_CODE is passed to ClipImageActivity as its request code.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;
	/**
	 * Name of the camera output file under the external storage root; fromCamera writes it and the
	 * CAMERA_WITH_DATA branch reads it back, so both must build the same path.
	 */
	public static final String TMP_PATH = "clip_temp.jpg";
	/**
	 * Created in initViews; shown and dismissed by the logout, upload and network-listener paths.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Markers for in, out and line orders, shown only while the matching count is above zero.
	 */
	private View mInV,mOutV,mLineV;

	/**
	 * Message code the timer posts so that the count request runs on the Handler's thread, not the
	 * Timer thread.
	 */
	private static final int ORDER_TASK = 0x1111;

	/**
	 * Created in each onViewCreated, because one TimerTask can be scheduled only once.
	 */
	private TimerTask orderTask;

	/**
	 * Owns a background thread; cancelled in onDestroy so it stops posting messages.
	 */
	private Timer orderTimer;

	// 定时刷新订单数量
	private Handler mHandler = new Handler(){
		// The Handler binds to the looper of the thread that creates the fragment, so
		// requestNumData runs there rather than on the Timer thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case ORDER_TASK:
					requestNumData();
					break;
			}
		};
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so edits made in screens opened from here show up after returning.
		requestData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling both stops the scheduled polls; otherwise the timer thread keeps posting
		// ORDER_TASK to a destroyed fragment.
		if(orderTask!=null){
			orderTask.cancel();
			orderTask = null;
		}
		if(orderTimer!=null){
			orderTimer.cancel();
			orderTimer = null;
		}
	}
	@Override
	public void onClick(View v) {
		// The ids handled here are the views registered with this listener in initViews.
		switch (v.getId()) {
		case R.id.mine_icon:
			selectIcon();
			break;
		case R.id.mine_personal_info:
			PersonalInfoActivity.toPersonalInfoActivity(getActivity());
			break;
		case R.id.mine_out_order:
			// The constant passed decides which order list the activity opens: out, in or line
			// service.
			InOrOutServiceOrderActivity.toInOrOutServiceOrderActivity(getActivity(),InOrOutServiceOrderFragment.OUT_SERVICE);
			break;

		case R.id.mine_in_order:
			InOrOutServiceOrderActivity.toInOrOutServiceOrderActivity(getActivity(),InOrOutServiceOrderFragment.IN_SERVICE);
			break;

		case R.id.mine_line_order:
			InOrOutServiceOrderActivity.toInOrOutServiceOrderActivity(getActivity(),InOrOutServiceOrderFragment.LINE_SERVICE);
			break;

		case R.id.mine_collect:
			// Opens the product list with this title and the flag set to true.
			ProductSubActivity.toProductSubActivity(getActivity(), "我的收藏",true);
			break;
		case R.id.mine_feed_back:
			CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(
					getActivity(),
					CommonChangePersonalInfoActivity.TYPE_FEED_BACK);
			break;
		case R.id.mine_exit:
			exit();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Logs out through DemoHelper, passing false. On success it clears the stored user, opens the
	 * login screen and finishes the host activity; on error the stored user is kept and only a
	 * toast appears.
	 */
	private void exit(){
		if(progressDialog != null){
			progressDialog.show();
		}
		DemoHelper.getInstance().logout(false,new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// The callback's thread is not the UI thread for certain, so dialog and activity
				// work is posted to it.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						// With no stored user, requestData, requestNumData and upLoadIcon send
						// nothing afterwards.
						SharePreferenceUtils.getInstance(getActivity()).clearUser();
						MineFragment.this.startActivity(new Intent(getActivity(),TelrerexLoginActivity.class));
						getActivity().finish();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						SmartToast.makeText(MineFragment.this.getActivity(), "退出登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		orderTask = new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(ORDER_TASK);
			}
		};
		// A view created again replaces the timer of the one before.
		if (orderTimer != null) orderTimer.cancel();
		orderTimer = new Timer();
		// First poll after 5000 ms, then every 10000 ms with fixed delay: a view created at 0 s
		// polls near 5 s, 15 s and 25 s.
		orderTimer.schedule(orderTask, 5000,10000);
	}

	private void initViews(View view) {
		// progressDialog stays null until here, which is why the logout and network listeners
		// check it before use.
		progressDialog = Utility.getLoadingBar(getActivity());

		mTvName = (TextView)view.findViewById(R.id.mine_name);
		mIcon = (RoundImageViewByXfermode)view.findViewById(R.id.mine_icon);
		// Fills name and avatar from the stored copy at once, before requestData returns; with no
		// stored user the layout defaults stay.
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if(ui !=null){
			mTvName.setText(ui.getmNickName());
			ImageLoader.getInstance().displayImage(ui.getmIcon(), mIcon,ImageLoaderUtil.mUserIconLoaderOptions);
		}
		mTvPersonalInfo = (TextView)view.findViewById(R.id.mine_personal_info);
		mTvAfterServiceOutOrder = (TextView)view.findViewById(R.id.mine_out_order);
		mTvAfterServiceInOrder = (TextView)view.findViewById(R.id.mine_in_order);

		mTvFeedBack = (TextView)view.findViewById(R.id.mine_feed_back);
		mTvExit = (TextView)view.findViewById(R.id.mine_exit);
		mTvCollect = (TextView)view.findViewById(R.id.mine_collect);
		mTvLineOrder = (TextView)view.findViewById(R.id.mine_line_order);

		mInV = view.findViewById(R.id.mine_in_order_v);
		mOutV = view.findViewById(R.id.mine_out_order_v);
		mLineV = view.findViewById(R.id.mine_line_order_v);
		mTvLineOrder.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		mTvPersonalInfo.setOnClickListener(this);
		mTvAfterServiceOutOrder.setOnClickListener(this);
		mTvAfterServiceInOrder.setOnClickListener(this);
		
		mTvFeedBack.setOnClickListener(this);
		mTvExit.setOnClickListener(this);
		mTvCollect.setOnClickListener(this);

	}

	/**
	 * Item 0 takes a new photo; any other item picks from the album.
	 */
	private void selectIcon(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(new String[]{getActivity().getString(R.string.life_helper_camera_photo),getActivity().getString(R.string.life_helper_image_photo)},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							fromCamera();
						} else {
							fromAlbum();
						}
					}
				}).show();
	}

	/**
	 * Because EXTRA_OUTPUT names a file, the camera writes the full image there, and the result
	 * intent's data is not read.
	 */
	private void fromCamera(){
		// 调用系统的拍照功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	private void fromAlbum(){
		final Intent intent;
		// Below API 19 a generic image chooser is used, otherwise the MediaStore picker; both
		// return a Uri that getFilePath turns into a path.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, START_ALBUM_REQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results fall through and change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode){
			case START_ALBUM_REQUESTCODE:
				// The crop activity takes a file path, so the picked Uri is resolved to one first.
				startCropImageActivity(getFilePath(data.getData()));
				break;
			case CAMERA_WITH_DATA:
				startCropImageActivity(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
				break;
			case CROP_RESULT_CODE:
				// The cropped file is shown at once and then uploaded, so the avatar changes
				// before the server answers.
				String path = data.getStringExtra(IntentBundleKey.RESULT_PATH);
				Bitmap photo = BitmapFactory.decodeFile(path);
				mIcon.setImageBitmap(photo);
				upLoadIcon(path);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A file Uri yields its path directly; any other scheme is looked up through the content
	 * resolver. A FileNotFoundException is swallowed and null is returned.
	 */
	public String getFilePath(Uri mUri){
		String fileName = null;
		try {
			if (mUri.getScheme().equals("file")) {
				fileName = mUri.getPath();
			} else {
				fileName = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return fileName;
	}

	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		// A null projection returns all columns; the path comes from the DATA column of the first
		// row.
		Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
		cursor.moveToFirst();
		// Takes the path column of the first row, wherever the provider puts it.
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	private void startCropImageActivity(String path){
		ClipImageActivity.startActivity(this,path,CROP_RESULT_CODE);
		Log.d("Crop", "startActivity:::" + path);
	}

	/**
	 * Posts the cropped file as the multipart field img with type "thumb", with the stored token
	 * and id as the mt-token and mt-id headers. Without a stored user, only a toast is shown.
	 */
	private void upLoadIcon(String url){
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if(ui == null){
			SmartToast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		}else{
			progressDialog.show();
			com.lidroid.xutils.http.RequestParams params = new RequestParams();
			params.addHeader("enctype", "multipart/form-data");
			params.addHeader("mt-token",ui.getmToken());
			params.addHeader("mt-id",ui.getmId());
			params.addBodyParameter(
					"type",
					"thumb");
			params.addBodyParameter("img",
					new File(url));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					URLString.BASE_URL + URLString.UPLOAD_IMG,
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String arg1) {
							AppLog.Logd("Upload", "exception===" + exception.getMessage());
							// The callback can arrive after the fragment has left its activity, so
							// dialogs and toasts are skipped in that case.
							if (isAdded()) {
								progressDialog.dismiss();
								SmartToast.makeText(getActivity(),"图片上传失败了",Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							AppLog.Logd("Upload", "info===" + info.result);
							Log.d("Upload", "info===" + info.result);
							if (isAdded()) {
								progressDialog.dismiss();
								try {
									// optInt yields 0 when "code" is absent, so a reply without it
									// takes the failure branch.
									JSONObject obj= new JSONObject(info.result);
									if(obj!=null){
										if(obj.optInt("code")==200){
											SmartToast.makeText(getActivity(),"修改头像成功",Toast.LENGTH_SHORT).show();
											UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
											if(ui!=null){
												Log.d("Upload","data::"+obj.optString("data"));
												// On code 200, "data" holds the new avatar address
												// and replaces the stored icon.
												ui.setmIcon(obj.optString("data"));
											}
											// Saving it lets the next initViews and displayImage
											// call use the new avatar.
											SharePreferenceUtils.getInstance(getActivity()).saveUser(ui);
										}else {
											SmartToast.makeText(getActivity(),"图片上传失败了",Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * POSTs to CURRENT_USER_INFO with the stored token and id; the parser class name makes
	 * RequestManager hand the success listener a UserInfo.
	 */
	private void requestData(){
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if (ui != null) {
			RequestParam param = new RequestParam();
			HttpURL url = new HttpURL();
			url.setmBaseUrl(URLString.BASE_URL + URLString.CURRENT_USER_INFO);
			param.setmIsLogin(true);
			param.setmToken(ui.getmToken());
			param.setmId(ui.getmId());
			param.setmHttpURL(url);
			param.setPostRequestMethod();
			param.setmParserClassName(TelreRexLoginParser.class.getName());
			RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
		}
	}
	/**
	 * Same request shape for ORDER_NUM, with OrderNumParser, so the listener receives an OrderNum.
	 */
	private void requestNumData(){
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if (ui != null) {
			RequestParam param = new RequestParam();
			HttpURL url = new HttpURL();
			url.setmBaseUrl(URLString.BASE_URL + URLString.ORDER_NUM);
			param.setmIsLogin(true);
			param.setmToken(ui.getmToken());
			param.setmId(ui.getmId());
			param.setmHttpURL(url);
			param.setPostRequestMethod();
			param.setmParserClassName(OrderNumParser.class.getName());
			RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
		}
	}


	/**
	 * Shared by both requests and built fresh for each; it dismisses the dialog on any response,
	 * the timed count polls included.
	 */
	private Response.Listener<Object> createMyReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object object) {
				AppLog.Logd(object.toString());
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if(object instanceof UserInfo) {
					UserInfo ui = (UserInfo) object;
					// A user with an empty id, or the literal "null", is not saved, so a bad reply
					// cannot overwrite the stored login.
					if (ui != null && !TextUtils.isEmpty(ui.getmId()) && !ui.getmId().equals("null")) {

						SharePreferenceUtils.getInstance(getActivity()).saveUser(ui);
						mTvName.setText(ui.getmNickName());
						ImageLoader.getInstance().displayImage(ui.getmIcon(), mIcon, ImageLoaderUtil.mUserIconLoaderOptions);
					}
				}
				if(object instanceof OrderNum){
					OrderNum orderNum = (OrderNum)object;

					((MainActivity)getActivity()).setMineNumber(orderNum.getmInNum()+orderNum.getmOutNum()+orderNum.getmLineNum());
					if(orderNum.getmLineNum()>0){
						mLineV.setVisibility(View.VISIBLE);
					}else{
						mLineV.setVisibility(View.GONE);
					}
					if(orderNum.getmOutNum()>0){
						mOutV.setVisibility(View.VISIBLE);
					}else{
						mOutV.setVisibility(View.GONE);
					}
					if(orderNum.getmInNum()>0){
						mInV.setVisibility(View.VISIBLE);
					}else{
						mInV.setVisibility(View.GONE);
					}
				}
			}
		};
	}



	/**
	 * Used by both requests, so each failed call, the timed polls included, logs, dismisses the
	 * dialog and shows the network-error toast.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.Loge(" data failed to load" + error.getMessage());
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
