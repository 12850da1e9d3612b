/*
 * Edits the signed-in user's profile and avatar. Fields start from the session, and the Save menu
 * appears whenever a field differs from its session value; the back key reads that menu as the
 * unsaved-changes flag. Saving validates the fields and sends changeUserInfo, and on success
 * writes them to the session and finishes. An avatar comes from the album (request 2) or the
 * camera (request 3) and is cropped in ScreenshotsActivity (request 4). Handler message 0 follows,
 * and the upload-token reply renames the cropped file and sends message 1.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.ui.dialog.GeneralDialog;
import com.brivenor.courier.ui.dialog.PhotoPickerPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 * 
 */
@SuppressLint("InflateParams")
public class UserInfoActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ItemEventListener, ResponseListener {
	
	/**
	 * Save menu in the top bar. Its visibility is the only record of unsaved edits, and
	 * hasUnsavedChanges reads it.
	 */
	private TextView menuView;
	
	ImageView headerIcon;
	
	private EditText nameEdit;//名称
	private EditText schoolEdit;//学校
	private EditText apartmentEdit;//楼栋
	private EditText roomNumEdit;//房间号
	private EditText cornetPhoneEdit;//短号
	
	/**
	 * File the camera writes to. It is set just before the capture intent is sent and read when
	 * request 3 returns.
	 */
	Uri cameraImageUri;
	
	ProgressDialog uploadDialog;
	
	/**
	 * Holds the crop result path, then after the token reply the renamed file in the cache
	 * directory.
	 */
	String imagePath;//上传的本地图片路径
	/**
	 * Set together with uploadKey from the getUptoken reply. Both must be set before uploadImage
	 * runs.
	 */
	private String uploadToken;//上传凭证
	private String uploadKey;//七牛上传的key(头像链接上的名称)
	
	/**
	 * Messages posted here are handled by UserInfoHandler. finish clears any that are still
	 * pending.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new UserInfoHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		
		// The layout must be set before initTopBar and initViews look up their views.
		setContentView(R.layout.activity_userinfo);
		
		initTopBar();
		initViews();
	}

	/**
	 * 初始化头部控件
	 */
	private void initTopBar(){
		mHolder.setText(R.id.topbar_name, "个人信息");
		mHolder.findView(R.id.topbar_back).setOnClickListener(this);
		((ViewStub)findViewById(R.id.topbar_viewstub_menu)).inflate();
		// topbar_menu exists only after the stub above is inflated.
		menuView = (TextView) findViewById(R.id.topbar_menu);
		menuView.setText("保存");
		menuView.setOnClickListener(this);
		// Starts hidden, because nothing has been edited yet.
		menuView.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面控件及数据
	 */
	private void initViews(){
		headerIcon = (ImageView) findViewById(R.id.header_icon);
		String headerUrl = mSession.getImgUrl();
		// A null or empty avatar URL falls back to the bundled icon.
		if(TextUtils.isEmpty(headerUrl)){
			headerIcon.setImageResource(R.mipmap.main_wo);
		}else{
			ImageUtils.loadCircleImage(headerUrl, headerIcon);
		}
		headerIcon.setOnClickListener(this);
		findViewById(R.id.userinfo_headlayout).setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.userinfo_name);
		nameEdit.setText(mSession.getNickName());
		// Each watcher is added after its setText, so filling the fields from the session does not
		// fire afterTextChanged. The cursor is then placed after the last character of the
		// nickname.
		nameEdit.addTextChangedListener(this);
		nameEdit.setSelection(mSession.getNickName().length());
		
		schoolEdit = (EditText) findViewById(R.id.userinfo_school);
		schoolEdit.setText(mSession.getSchool());
		// School and apartment are chosen in SchoolFloorActivity, not typed, and get no watcher.
		// Their changes are checked in onActivityResult instead.
		schoolEdit.setOnClickListener(this);
		
		apartmentEdit = (EditText) findViewById(R.id.userinfo_apartment);
		apartmentEdit.setText(mSession.getApartment());
		apartmentEdit.setOnClickListener(this);
		
		roomNumEdit = (EditText) findViewById(R.id.userinfo_roomnum);
		roomNumEdit.setText(mSession.getRoomNum());
		roomNumEdit.addTextChangedListener(this);
		
		((EditText) findViewById(R.id.userinfo_cellphone)).setText(mSession.getCellphone());
		
		cornetPhoneEdit = (EditText) findViewById(R.id.userinfo_cornetphone);
		cornetPhoneEdit.setText(mSession.getCornetCellphone());
		cornetPhoneEdit.addTextChangedListener(this);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			AnimUtil.animateClick(v, new UserInfoBackListener(this));
			break;
		case R.id.topbar_menu:
			// The keyboard is hidden before validation toasts can appear.
			KeyboardUtils.hideKeyboard(nameEdit);
			submitUserInfo();
			break;
		case R.id.userinfo_headlayout://更换头像
			PhotoPickerPopup photoPickerPopup = new PhotoPickerPopup(this, this);
			photoPickerPopup.setAnimationStyle(R.style.PopupAnimation);
			photoPickerPopup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
			photoPickerPopup.update();
			break;
		case R.id.header_icon://查看图片
			showImage(mSession.getImgUrl());
			break;
		case R.id.userinfo_school://选择学校
			// Both pickers use request code 4. Their result is told apart from the crop result by
			// result code 4 in onActivityResult.
			Intent intent = new Intent(appContext, SchoolFloorActivity.class);
			intent.putExtra("select_school", "");
			startActivityForResult(intent, 4);
			break;
		case R.id.userinfo_apartment:
			String school = schoolEdit.getText().toString();
			if (TextUtils.isEmpty(school)) {
				AppUtils.showLongToast(appContext, "请先选择学校");
			} else {
				intent = new Intent(appContext, SchoolFloorActivity.class);
				// The apartment picker receives the current school under the select_floor extra.
				intent.putExtra("select_floor", school);
				startActivityForResult(intent, 4);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查看头像图片
	 */
	private void showImage(String headerUrl){
		// AlbumShowActivity receives a one-item list whose Remark carries the avatar URL as its
		// text, with intentIndex -1.
		ArrayList<Object> imagePathList = new ArrayList<Object>();
		Remark remark = new Remark();
		remark.setText(headerUrl);
		imagePathList.add(remark);
		Intent albumIntent = new Intent(appContext, AlbumShowActivity.class);
		albumIntent.putExtra("intentData", imagePathList);
		albumIntent.putExtra("intentIndex", -1);
		startActivity(albumIntent);
	}
	
	/**
	 * 返回时是否有未保存的修改需要弹窗提示
	 * @return 有需要则返回true
	 */
	public boolean hasUnsavedChanges(){
		// Besides answering, this shows dialog type 4 whenever it returns true.
		if(menuView.getVisibility() == View.VISIBLE){//已经修改信息但没保存,弹窗提示状态
			GeneralDialog.newInstance(this, 4).show(getFragmentManager(), "");
			return true;
		}
		return false;
	}
	
	/**
	 * Back键返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasUnsavedChanges()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 提交修改后的个人信息
	 */
	private void submitUserInfo(){
		// Checks stop at the first empty required field. The cornet number is optional and is sent
		// trimmed, as the session keeps it.
		String username = nameEdit.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			AppUtils.showLongToast(appContext, "昵称不能为空");
			return;
		}

		String school = schoolEdit.getText().toString().trim();
		String apartment = apartmentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(school) || TextUtils.isEmpty(apartment)) {
			AppUtils.showLongToast(appContext, "学校楼栋不能为空");
			return;
		}
				
		String roomnum = roomNumEdit.getText().toString().trim();
		if(TextUtils.isEmpty(roomnum)){
			AppUtils.showLongToast(appContext, "房号不能为空");
			return;
		}

		String cornetCellphone = cornetPhoneEdit.getText().toString().trim();

		// The TreeMap sends the parameters in key order: apartment, cornetCellphone, roomnum,
		// school, username. The cornet number may be an empty string.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username", username);
		params.put("school", school);
		params.put("apartment", apartment);
		params.put("roomnum", roomnum);
		params.put("cornetCellphone", cornetCellphone);
		// The reply comes back to onSuccess or onFailure with the changeUserInfo id.
		new HttpRequester(this).send(this, ApiActions.changeUserInfo, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by result code. RESULT_OK is -1, so it never clashes with 4 or 2.
		// Request 4 is shared: the school picker answers with result code 4, and the crop screen
		// answers with RESULT_OK.
		if(resultCode == 4){
			String school = data.getStringExtra("select_school");
			String apartment = data.getStringExtra("select_floor");
			schoolEdit.setText(school);
			apartmentEdit.setText(apartment);
			// Text set by code here passes through no watcher, so the menu is shown directly when
			// either value differs from the session. This branch never hides it.
			if (!school.equals(mSession.getSchool()) || !apartment.equals(mSession.getApartment())) {
				menuView.setVisibility(View.VISIBLE);
			}
		}else if(resultCode == 2){
			try{
				// A missing file, or any exception while reading the album result, ends at the
				// retry toast below.
				String path = data.getStringExtra("imgPath");
				File imgFile = new File(path);
				if(imgFile.exists()){
					openScreenshot(Uri.fromFile(imgFile));
					return;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			AppUtils.showLongToast(appContext, "请重新操作");
		}else if(resultCode == Activity.RESULT_OK && requestCode == 3){//相机拍照
			// Without a stored camera URI, message 2 goes to the handler instead of opening the
			// crop screen.
			if(cameraImageUri != null){
				openScreenshot(cameraImageUri);
			}else{
				handler.sendEmptyMessage(2);
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == 4){//图片剪切
			// The crop path is stored before message 0 is sent, so the handler sees it.
			imagePath = data.getStringExtra("cropImagePath");
			handler.sendEmptyMessage(0);
		}
		
	}

	@Override
	public void onSuccess(int actionId, String text) {
		if(actionId == ApiActions.changeUserInfo.id){
			// The fields are re-read and trimmed when the reply arrives, rather than reusing the
			// values that were sent.
			String username = nameEdit.getText().toString().trim();
			String school = schoolEdit.getText().toString().trim();
			String apartment = apartmentEdit.getText().toString().trim();
			String cornetCellphone = cornetPhoneEdit.getText().toString().trim();
			String roomnum = roomNumEdit.getText().toString().trim();
			mSession.saveProfile(username, school, apartment, roomnum, cornetCellphone);
			AppUtils.showShortToast(appContext, "修改成功");
			finish();
		}else if(actionId == ApiActions.getUptoken.id){
			try {
				JSONObject json = new JSONObject(text);
				uploadToken = json.getString("uptoken");
				uploadKey = json.getString("key");
				// The new file name is the md5 of the avatar URL built from the returned key,
				// placed in the session cache directory. Any file already at that path is deleted
				// first. imagePath then points to the renamed file, and message 1 follows.
				String url = "http://cdn.example/" + uploadKey;
				String newPath = mSession.getCacheDir() + "/" + AppUtils.md5(url);
				new File(newPath).delete();
				new File(imagePath).renameTo(new File(newPath));
				imagePath = newPath;
				handler.sendEmptyMessage(1);//上传图片
			} catch (JSONException e) {
				if(uploadDialog != null && uploadDialog.isShowing()){
					uploadDialog.dismiss();
				}
				AppUtils.showLongToast(appContext, "图片处理失败");
			}
		}
	}

	@Override
	public void onFailure(int actionId, int code, String errorMsg) {
		// Only a token failure is handled. A failed changeUserInfo leaves the screen unchanged.
		if(actionId == ApiActions.getUptoken.id){
			 if(uploadDialog != null && uploadDialog.isShowing()){
				 uploadDialog.dismiss();
			 }
			AppUtils.showLongToast(appContext, "上传失败,请重试");
		}
	}
	
	
	/**
	 * 用截图界面处理截图
	 */
	void openScreenshot(Uri uri) {
		Intent intent = new Intent(this, ScreenshotsActivity.class);
		// For a file URI, getPath gives the local path. Request 4 routes the crop result back to
		// onActivityResult.
		intent.putExtra("path", uri.getPath());
		startActivityForResult(intent, 4);
	}

	/**
	 * 显示上传图片对话框
	 */
	final void showUploadDialog(){
		 // ProgressDialog.show displays the dialog at once, and setContentView then replaces its
		 // layout. The main layout is stretched to the session's screen size, and the token
		 // request closes the method. Its reply lands in onSuccess or onFailure while the dialog
		 // stays up.
		 uploadDialog = ProgressDialog.show(this, "", "", false);
		 uploadDialog.setContentView(R.layout.dialog_uploadimg);
		 ImageView progressImg = (ImageView) uploadDialog.findViewById(R.id.progress_img);
		 Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.lqc_rotating);
		 rotateAnim.setInterpolator(new LinearInterpolator());//旋转均匀显示
		 progressImg.startAnimation(rotateAnim);
		 View dialogMainLayout = uploadDialog.findViewById(R.id.dialog_mainlayout);
		 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogMainLayout.getLayoutParams();
		 layoutParams.width = mSession.getScreenWidth();
		 layoutParams.height = mSession.getScreenHeight();
		 dialogMainLayout.setLayoutParams(layoutParams);
		 uploadDialog.show();
		 new HttpRequester(appContext).send(this, ApiActions.getUptoken);
	}

	/**
	 * 上传图片
	 */
	final void uploadImage(){
		// Needs imagePath, uploadToken and uploadKey from the token reply. A missing file closes
		// the dialog and shows a toast.
		File file = new File(imagePath);
		if(file.exists()){
			try {
				String url = "http://upload.qiniu.com/";
				// The token, the file and the key are added to params, which go with the url and
				// an AvatarUploadResponseHandler for this activity to client. A
				// FileNotFoundException from any of these calls closes the dialog.
				com.b.a.a.a_2 client = new com.b.a.a.a_2();
				com.b.a.a.s params = new com.b.a.a.s();
				 params.a("token", uploadToken);
				 params.a("file", file);
				 params.a("key", uploadKey);
				 client.a(url,params,new AvatarUploadResponseHandler(this));
			} catch (FileNotFoundException e) {
				 if(uploadDialog != null && uploadDialog.isShowing()){
					 uploadDialog.dismiss();
				 }
				AppUtils.showLongToast(appContext, "没找到图片");
			}
		}else{
			 if(uploadDialog != null && uploadDialog.isShowing()){
				 uploadDialog.dismiss();
			 }
			 AppUtils.showLongToast(appContext, "图片不存在");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Compares raw, untrimmed text, so a trailing space counts as a change. Any difference
		// shows the menu. Only when all five fields match the session is it hidden again, so
		// typing back the original nickname hides it.
		if (!nameEdit.getText().toString().equals(mSession.getNickName())) {
			menuView.setVisibility(View.VISIBLE);
		} else if (!roomNumEdit.getText().toString().equals(mSession.getRoomNum())) {
			menuView.setVisibility(View.VISIBLE);
		} else if (!cornetPhoneEdit.getText().toString().equals(mSession.getCornetCellphone())) {
			menuView.setVisibility(View.VISIBLE);
		} else if (!schoolEdit.getText().toString().equals(mSession.getSchool())) {
			menuView.setVisibility(View.VISIBLE);
		} else if (!apartmentEdit.getText().toString().equals(mSession.getApartment())) {
			menuView.setVisibility(View.VISIBLE);
		} else {
			menuView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		// Pending handler messages are dropped so none reach the activity after it finishes.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemEvent(int eventType, int itemType, Object obj) {
		// Event type 8 chooses the image source: item 1 opens the album with request 2, and item 2
		// opens the camera with request 3. For any other event type, item 1 saves and item 2
		// leaves without saving.
		if(eventType == 8){
			if(itemType == 1){//从相册选取
				startActivityForResult(new Intent(appContext, PhotoAlbumActivity.class), 2);
			}else if(itemType == 2){
				String millis = System.currentTimeMillis() + "";
				// The photo file is named after the current time in milliseconds inside the
				// session cache directory. Its URI is kept in the field so the camera result can
				// find it.
				String path = mSession.getCacheDir() + "/" + millis + ".jpg";
				File file = new File(path);
				cameraImageUri =  Uri.fromFile(file);

				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						cameraImageUri);
				startActivityForResult(takePictureIntent, 3);
			}
		}else{
			if(itemType == 1){
				KeyboardUtils.hideKeyboard(nameEdit);
				submitUserInfo();
			}else if(itemType == 2){
				finish();
			}
		}
	}

}
