/*
 * Collects a real name, an ID number and an ID photo, then submits them for verification. The
 * photo comes either from the camera, written to a new MediaStore entry whose URI is kept across
 * recreation, or from SelectImgActivity in single-choice mode. onActivityResult stores the photo's
 * file path in img_path and shows a downsampled preview. The submit button copies the text fields
 * into real_name and identity_number, checkEmpty validates them in order, and the image is Base64
 * encoded and posted with the saved token. On success the user's state becomes "2" and the screen
 * finishes with RESULT_OK.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.mydialog.DialogListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CertificationActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Request code for the camera capture; 4 is used for the gallery picker.
	 */
	protected static final int TAKE_PHOTO = 3;
	private String real_name;
	private String identity_number;
	private EditText real_nameEditText;
	private EditText identity_numberEditText;
	private ImageView imageView;
	private ImageView img_add;
	private TextView text;
	/**
	 * File path of the chosen photo, set only in onActivityResult; checkEmpty rejects submission
	 * while it is empty.
	 */
	private String img_path;
	private Uri photoUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output URI, because the activity may be recreated while the camera
		// is open and the result handler needs it.
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
		setContentView(R.layout.activity_certification);
		initView();
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("实名认证");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		real_nameEditText = (EditText) findViewById(R.id.real_name);
		identity_numberEditText = (EditText) findViewById(R.id.identity_number);
		imageView = (ImageView) findViewById(R.id.imageView);
		img_add = (ImageView) findViewById(R.id.img_add);
		text = (TextView) findViewById(R.id.text);
		findViewById(R.id.btn).setOnClickListener(this);
		img_add.setOnClickListener(this);
		imageView.setOnLongClickListener(this);
	}

	/**
	 * 提交认证
	 */
	private void certification(String base64String) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The token comes from saved preferences; the image is the Base64 string built by the
		// caller.
		params.put("token",
				PreferencesUtils
						.getString(getApplicationContext(), "token"));
		params.put("real_name", real_name);
		params.put("identity_number", identity_number);
		params.put("image", base64String);
				
		Communications.stringRequestData(params, "https://service.example:8779/driveSchool/app_hp_realName.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						// Only a result key of "1" counts as success; any other key shows the
						// server's message and keeps the form open.
						if (key.equals("1")) {
							showTost("认证信息已提交");
							MyApplication.userInfo.setState("2");
							Intent data = new Intent();
							CertificationActivity.this.setResult(RESULT_OK,
									data);
							finish();
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// The loading dialog is closed on every error, but a toast appears only
						// for a non-empty message.
						if (!Utils.isEmpty(errorInfo)) 
							showTost(errorInfo);
					}

					@Override
					public void onUnLogin() {
						// An expired session opens the login screen and leaves this activity in
						// place.
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(CertificationActivity.this,
								LoginActivity.class));
					}
				});

	}

	/**
	 * Checks name, ID number and photo in that order and stops at the first missing one with a
	 * toast; it reads the fields, so onClick must fill them first.
	 */
	private boolean checkEmpty() {
		if (Utils.isEmpty(real_name)) {
			showTost("请填写真实姓名!");
			real_nameEditText.requestFocus();
			return false;
		} else if (Utils.isEmpty(identity_number)) {
			showTost("请填写身份证号!");
			identity_numberEditText.requestFocus();
			return false;
		} else if (Utils.isEmpty(img_path)) {
			showTost("请选择身份证照片!");
			real_nameEditText.requestFocus();
			return false;
		} else
			return true;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip both branches, leaving any earlier photo untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 照相设置照片
			case TAKE_PHOTO:
				// The camera wrote into the row inserted for photoUri; column 1 of that row is
				// read as the image file path.
				Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					img_path = cursor.getString(1);
					cursor.close();

					img_add.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					imageView.setImageBitmap(ImageUtils.getSmallBitmap(
							img_path, 480, 800));
				} else {
					showTost("请选择本地资源!");
					try {
						throw new FileNotFoundException("改图片不是本地图片");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			// 选择照片回调
			case 4:
				// Only the first path is used, matching the single-choice request.
				ArrayList<String> paths = data.getStringArrayListExtra("imgPaths");
				img_path = paths.get(0);
				img_add.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				imageView.setImageBitmap(ImageUtils.getSmallBitmap(img_path,
						480, 800));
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
		case R.id.img_add:
			DialogFactory.getInstance(this).showDialog(R.layout.pop_take_photo,
					R.style.WheelDialog, R.style.popwin_anim_style,
					Gravity.BOTTOM, 0.9f, 0, new DialogListener() {

						@Override
						public void OnViewClickListener(View v,
								final Dialog dialog) {
							v.findViewById(R.id.take_photo).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent photoIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											ContentValues values = new ContentValues();
											// A new image row, named with the current millisecond
											// time plus .jpg, is inserted first so the camera
											// writes into it and its URI can be read back when the
											// result arrives.
											String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
											values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
											values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
											photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
											photoIntent.putExtra("orientation", 0);
											photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
											startActivityForResult(photoIntent,
													TAKE_PHOTO);
											dialog.dismiss();
										}
									});
							v.findViewById(R.id.choice_photo)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent photoIntent = new Intent(
													CertificationActivity.this,
													SelectImgActivity.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean(
													"SINGLE_CHOICE_IMG", true);
											photoIntent.putExtras(bundle);
											startActivityForResult(photoIntent,
													4);
											dialog.dismiss();
										}
									});
							v.findViewById(R.id.cancle).setOnClickListener(
									new View.OnClickListener() {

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
		case R.id.btn:
			// The fields are read at tap time, so checkEmpty and certification see the current
			// text.
			real_name = real_nameEditText.getText().toString();
			identity_number = identity_numberEditText.getText().toString();
			if (checkEmpty()) {
				// The photo is encoded with size arguments 400 and 800, unlike the 480 by 800 used
				// for the preview.
				String base64String = ImageUtils.bitmapToBase64String(
						img_path, 400, 800);
				certification(base64String);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false does not consume the long press, so the event is left to other handling.
		return false;
	}
}
