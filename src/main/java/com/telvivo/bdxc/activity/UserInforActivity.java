/*
 * Shows and edits the signed-in user's profile. onCreate builds the views, fills the two gender
 * choices and requests the profile with the stored token; the response fills the views and is kept
 * in MyApplication.userInfo. Tapping a row opens a dialog or another screen with
 * startActivityForResult, and onActivityResult dispatches on the request code to refresh the
 * matching label. A new avatar passes through results in order, capture (3) or pick (4) and then
 * crop (6), before it is sent Base64-encoded to the server. photoUri carries state between those
 * steps, so it is saved and restored with the instance state.
 */
package com.telvivo.bdxc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.SexVO;
import com.telvivo.bdxc.model.UserInfoVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.mydialog.DialogListener;
import com.telvivo.bdxc.widget.wheeltime.CityMain;
import com.telvivo.bdxc.widget.wheeltime.EmotionMain;
import com.telvivo.bdxc.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.bdxc.widget.wheeltime.WheelMain;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class UserInforActivity extends BaseActivity implements OnClickListener {

	private ImageView user_icon;
	private TextView nicknameTextView;
	private TextView sexTextView;
	private TextView phoneTextView;
	private TextView shimingTextView;
	private TextView realnameTextView;
	private TextView yaoqingTextView;
	private TextView contact_numTextView;
	private TextView addressTextView;
	private TextView jiaxiaoTextView;
	/**
	 * Path of the chosen image, set by request codes 3 and 4.
	 */
	private String header_path;
	/**
	 * Image URI shared by the capture, pick and crop steps; it is saved in onSaveInstanceState so
	 * request 3 can still query it if the activity is recreated while the camera runs.
	 */
	private Uri photoUri = null;
	/**
	 * Labels shown by the gender wheel; initSexData overwrites both entries so index i matches
	 * sexDatas.get(i).
	 */
	private String[] sexArray = {"蓝翔","兰翔"};
	/**
	 * Gender id sent by changeSexInfo, set from the wheel selection just before that call.
	 */
	private String sexId="1";
	private ArrayList<SexVO> sexDatas = new ArrayList<SexVO>();
	/**
	 * Label applied to sexTextView only after the server accepts the change.
	 */
	private String sex;
	/**
	 * Profile parsed from the last successful getUserInfo response; setViewData dereferences it,
	 * so it must be set before that runs.
	 */
	private UserInfoVO bean;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any result arrives, since onActivityResult for request 3 queries this
		// URI.
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
		setContentView(R.layout.activity_userinfor);
		initView();
		initSexData();
		// Runs after initView because its asynchronous response fills the views found there.
		getUserInfo();
	}

	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("个人信息");
		
		user_icon = (ImageView) findViewById(R.id.user_icon);
		nicknameTextView = (TextView) findViewById(R.id.nickname);
		sexTextView = (TextView) findViewById(R.id.sex);
		phoneTextView = (TextView) findViewById(R.id.phone);
		shimingTextView = (TextView) findViewById(R.id.shiming);
		realnameTextView = (TextView) findViewById(R.id.realname);
		yaoqingTextView = (TextView) findViewById(R.id.yaoqing);
		contact_numTextView = (TextView) findViewById(R.id.contact_num);
		addressTextView = (TextView) findViewById(R.id.address);
		jiaxiaoTextView = (TextView) findViewById(R.id.jiaxiao);
		
		// The certification row is not wired here; setViewData attaches its listener only for
		// states 1 and 4.
		findViewById(R.id.header_layout).setOnClickListener(this);
		findViewById(R.id.nickname_layout).setOnClickListener(this);
		findViewById(R.id.sex_layout).setOnClickListener(this);
		findViewById(R.id.contact_phone_layout).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
		findViewById(R.id.school_layout).setOnClickListener(this);
	}

	// 填充性别
	private void initSexData() {
		// Index 0 gets id "1" and index 1 gets id "2", the same codes setViewData compares gender
		// against; the wheel position later picks both sexId and sex from this list.
		SexVO male = new SexVO();
		male.setId("1");
		male.setName("男");
		sexDatas.add(male);
		sexArray[0] = "男";
		SexVO female = new SexVO();
		female.setId("2");
		female.setName("女");
		sexDatas.add(female);
		sexArray[1] = "女";
	}

	private void setViewData() {
		ImageUtils.displayImageUseHeaderOptions(
				Utils.getString(bean.getUrl()), user_icon);
		nicknameTextView.setText(Utils.getString(bean.getNick_name()));
		// Any gender other than "1" is shown as female.
		if(Utils.getString(bean.getGender()).equals("1")){
			sexTextView.setText("男");
		}else{
			sexTextView.setText("女");
		}
		phoneTextView.setText(Utils.getString(bean.getMobile()));
		// Status codes 1 to 4 select a label, and states 1 and 4 also make the certification row
		// open CertificationActivity with request 12; any other value leaves the label from the
		// layout.
		switch (Utils.isInteger(Utils.getString(bean.getState()))) {
		case 1:
			shimingTextView.setText("未认证");
			findViewById(R.id.cerfication_layout).setOnClickListener(this);
			break;
		case 2:
			shimingTextView.setText("认证中");
			break;
		case 3:
			shimingTextView.setText("认证通过");
			realnameTextView.setText(Utils.getString(bean.getName()));
			break;
		case 4:
			shimingTextView.setText("驳回");
			findViewById(R.id.cerfication_layout).setOnClickListener(this);
			break;

		default:
			break;
		}
		yaoqingTextView.setText(Utils.getString(bean.getInvite_number()));
		// Type "1" reveals the coach-only block with contact number, address and school; otherwise
		// that block keeps its layout visibility.
		if(Utils.getString(bean.getType()).equals("1")){
			findViewById(R.id.coach_info).setVisibility(View.VISIBLE);
			contact_numTextView.setText(Utils.getString(bean.getContact_mobile()));
			addressTextView.setText(Utils.getString(bean.getAddress()));
			jiaxiaoTextView.setText(Utils.getString(bean.getSchool_name()));
		}
		
	}
	/** 查询用户信息 */
	private void getUserInfo() {
		// Each callback below closes this loading dialog.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferencesUtils.getString(getApplicationContext(),
				"token"));
		Communications.stringRequestData(map, "https://api.server.example:8779/driveSchool/app_hp_coachInfo.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						JSONObject json = JSONUtil.getJSONObject(response,
								"result");
						// Later result handlers (11, 13 to 15) read MyApplication.userInfo, so
						// storing the parsed bean there is what they rely on.
						if (JSONUtil.getString(json, "key").equals("1")) {
							JSONObject info = JSONUtil.getJSONObject(json, "info");
							bean = JSONUtil.fromJson(info.toString(), UserInfoVO.class);
							MyApplication.userInfo = bean;
							setViewData();
						} else {
							String msg = JSONUtil.getString(json, "message");
							showTost(msg);
						}
						DialogFactory.closeLoadDialog();
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						// LoginActivity is started without finishing this screen, so it stays on
						// the back stack.
						startActivity(new Intent(UserInforActivity.this,LoginActivity.class));
					}

				});

	}
	/**
	 * 修改头像
	 * @param base64String
	 */
	private void changeHeader(String base64String) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferencesUtils.getString(getApplicationContext(),
				"token"));
		// head carries the cropped bitmap as encoded by ImageUtils.bitmapToBase64String2 in
		// request 6.
		map.put("head", base64String);
		Communications.stringRequestData(map, "https://api.server.example:8779/driveSchool/app_hp_modifyImage.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject json = JSONUtil.getJSONObject(response,
								"result");
						if (JSONUtil.getString(json, "key").equals("1")) {
							showTost("头像上传成功");
							// The returned url is written into both MyApplication.centerInfo and
							// MyApplication.userInfo, so both must already be set, and
							// needRefreshInfo is raised before the small avatar is redisplayed.
							String headerUrl = JSONUtil.getString(json, "url");
							MyApplication.centerInfo.setUrl(headerUrl);
							MyApplication.userInfo.setUrl(headerUrl);
							MyApplication.needRefreshInfo = true;
							ImageUtils.displayImageUseHeaderSmallOptions(headerUrl, user_icon);
						} else {
							String msg = JSONUtil.getString(json, "message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(UserInforActivity.this,LoginActivity.class));
					}

				});

	}
	
	private void changeSexInfo() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferencesUtils.getString(getApplicationContext(),
				"token"));
		map.put("type", "1");
		// sexId and sex are set by the wheel listener immediately before this call, so they
		// describe the same choice.
		map.put("gender", sexId);
		Communications.stringRequestData(map, "https://api.server.example:8779/driveSchool/app_hp_modifyInfo.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject json = JSONUtil.getJSONObject(response,
									"result");
							// This handler uses JSONObject.getString, which throws JSONException
							// on a missing key; the catch only logs it, leaving the label
							// unchanged.
							if (json.getString("key").equals("1")) {
								sexTextView.setText(sex);
							} else {
								String msg = json.getString("message");
								showTost(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}

					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(UserInforActivity.this,LoginActivity.class));
					}

				});

	}

	/**
	 * Asks an app handling the crop action for a 1:1 crop scaled to outputX by outputY and
	 * returned inline as a Bitmap, delivered to request 6; a null uri starts nothing.
	 */
	private void cropImg(Uri uri, int outputX, int outputY) {
		if (uri != null) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 6);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK change nothing but are still passed to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				// The row at photoUri was inserted before launching the camera; column index 1 of
				// its first row is read as the path, then the image is cropped to 100 by 100.
				Cursor cursor = getContentResolver().query(photoUri, null, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					header_path = cursor.getString(1); // 图片文件路径
					cursor.close();
					cropImg(photoUri,100,100);
				} else {
					// A null cursor shows a toast, logs a FileNotFoundException and returns, so
					// super.onActivityResult is not called on this path.
					showTost("请选择本地资源!");
					try {
						throw new FileNotFoundException("改图片不是本地图片");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			case 4:
				ArrayList<String> imgPaths = data
						.getStringArrayListExtra("imgPaths");
				header_path = imgPaths.get(0);
				photoUri = Uri.parse("file://" + header_path);
				cropImg(photoUri,100,100);
				break;
			case 6:
				// The bitmap arrives inline because cropImg set return-data to true.
				Bitmap bmap = data.getParcelableExtra("data");
				changeHeader(ImageUtils.bitmapToBase64String2(bmap));
				break;
			case 11:
				// Requests 11 and 13 to 15 read the new value from MyApplication.userInfo rather
				// than from data; the nickname is also copied into centerInfo and flagged with
				// needRefreshInfo.
				MyApplication.centerInfo.setNick_name(MyApplication.userInfo.getNick_name());
				MyApplication.needRefreshInfo = true;
				nicknameTextView.setText(MyApplication.userInfo.getNick_name());
				break;
			case 12:
				// Request 12 shows the pending label directly, without querying the profile again.
				shimingTextView.setText("认证中");
				break;
			case 13:
				contact_numTextView.setText(MyApplication.userInfo.getContact_mobile());
				break;
			case 14:
				addressTextView.setText(MyApplication.userInfo.getAddress());
				break;
			case 15:
				jiaxiaoTextView.setText(MyApplication.userInfo.getSchool_name());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.address_layout:
			Intent addressIntent = new Intent(UserInforActivity.this, SetAddressActivity.class);
			addressIntent.putExtra("tag", 8);//修改教练地址
			// Request 14 refreshes the address label from MyApplication.userInfo.
			startActivityForResult(addressIntent, 14);
			break;
		case R.id.header_layout:
			// Bottom-anchored photo dialog; each of its three buttons dismisses it after acting.
			DialogFactory.getInstance(UserInforActivity.this).showDialog(R.layout.pop_take_photo, R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM, 0.9f, 0,
					new DialogListener() {
						
						@Override
						public void OnViewClickListener(View v, final Dialog dialog) {
							v.findViewById(R.id.take_photo).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// A MediaStore row named by the current millisecond timestamp
									// plus ".jpg" is inserted first and its URI handed to the
									// camera as EXTRA_OUTPUT, so the photo is written there and
									// request 3 can look it up.
									ContentValues values = new ContentValues();  
									String fileName = String.valueOf(System.currentTimeMillis())+".jpg";
									  values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName);  
									  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
									  photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
									photoIntent.putExtra("orientation", 0);
									photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
									startActivityForResult(photoIntent, 3);
									dialog.dismiss();
								}
							});
							v.findViewById(R.id.choice_photo).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent selectIntent = new Intent(UserInforActivity.this,SelectImgActivity.class);
									Bundle b = new Bundle();
									// Single-choice mode makes the picker return one entry in
									// imgPaths for request 4.
									b.putBoolean("SINGLE_CHOICE_IMG", true);
									selectIntent.putExtras(b);
									startActivityForResult(selectIntent, 4);
									dialog.dismiss();
								}
							});
							v.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						
						@Override
						public void OnInitViewListener(View v) {
							
						}
					});
			break;
		case R.id.nickname_layout:
			Intent intent = new Intent(UserInforActivity.this, ChangeInfoActivity.class);
			// The tag and request code are both 11, tying this editor to the nickname branch of
			// onActivityResult; the contact editor below uses 13 the same way.
			intent.putExtra("tag", 11);
			startActivityForResult(intent, 11);
			break;
		case R.id.sex_layout:
			DialogFactory.getInstance(this).showEmotionAlert(R.layout.wheel_emotion_layout,sexArray, new OnOkSelectorListener() {
				
				@Override
				public void onOkSelector(CityMain wheelMain) {
					
				}
				
				@Override
				public void onOkSelector(WheelMain wheelMain) {
					
				}
				
				@Override
				public void onOkSelector(EmotionMain wheelMain) {
					// getCurrentPosition indexes sexDatas, which has the same order as the
					// sexArray the wheel shows; for example position 1 gives id "2" and name "女".
					sexId = sexDatas.get(wheelMain.getCurrentPosition()).getId();
					sex = sexDatas.get(wheelMain.getCurrentPosition()).getName();
					changeSexInfo();
				}
			});
			break;
		case R.id.cerfication_layout:
			startActivityForResult(new Intent(UserInforActivity.this, CertificationActivity.class), 12);
			break;
		case R.id.contact_phone_layout:
			Intent contactPhone = new Intent(UserInforActivity.this, ChangeInfoActivity.class);
			contactPhone.putExtra("tag", 13);
			startActivityForResult(contactPhone, 13);
			break;
		case R.id.school_layout:
			Intent choiceIntent = new Intent(this,ChoiceSchoolActivity.class);
			// The school picker receives its code under "type" rather than "tag", and its result
			// 15 refreshes the school label.
			choiceIntent.putExtra("type", 15);
			startActivityForResult(choiceIntent, 15);
			break;
		default:
			break;
		}
	}

}
