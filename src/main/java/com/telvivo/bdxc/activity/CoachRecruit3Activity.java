/*
 * Collects four photos for a coach application, uploads them one after another and then submits
 * the applicant's details together with the returned image ids. Text details arrive through the
 * launching Intent's extras and are only passed on, never edited here. Tapping a "+" icon or
 * long-pressing an image stores the slot index in tag and opens a camera/gallery sheet.
 * onActivityResult uses that tag to decide which photo path and preview to fill. Submitting checks
 * all four paths, then chains upload callbacks in a fixed order into applyCoach, with imgIds
 * shared across the chain.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.mydialog.DialogListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the third step of the coach recruitment flow and acts as the click and long-click listener
 * for its own title bar, "+" icons and preview images.
 */
public class CoachRecruit3Activity extends BaseActivity implements
		OnClickListener , OnLongClickListener {

	/**
	 * Applicant fields copied from the Intent extras in getIntentData and sent unchanged by
	 * applyCoach.
	 */
	private String real_name;
	private String contact_mobile;
	private String card_id;
	private String card_number;
	private String drive_age;
	private String school_id;
	private String car_number;
	private String address;
	private String longitude;
	private String latitude;
	private String city;
	private String school_name;

	/**
	 * Preview images that show each chosen photo; long-pressing one re-picks that slot.
	 */
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Hint labels hidden once their slot has a photo.
	 */
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	/**
	 * "+" buttons that start picking a photo for their slot; hidden once the slot is filled.
	 */
	private ImageView img_add1;
	private ImageView img_add2;
	private ImageView img_add3;
	private ImageView img_add4;

	/**
	 * Comma-joined upload ids sent as img_id; built in applyCoach only when imgIds is non-empty.
	 */
	private String img_id;
	/**
	 * Local file paths of the four chosen photos, for slots 0 to 3 in the same order as tag and
	 * image_type.
	 */
	private String idCardPic1;
	private String idCardPic2;
	private String coachPic;
	private String cardPic;

	/**
	 * Content Uri that the camera writes into; kept across recreation because the camera result
	 * only signals success and the file is read back through this Uri.
	 */
	private Uri photoUri = null;
	/**
	 * Slot index 0 to 3 chosen before opening the picker; onActivityResult reads it to know which
	 * photo was returned.
	 */
	private int tag = 0;
	/**
	 * Image ids returned by the server in upload order, so their positions match image_type 0 to
	 * 3.
	 */
	private ArrayList<String> imgIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera Uri and slot when the activity was recreated while the
		// camera or picker was open; without this a returned photo could not be located or placed.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			tag = savedInstanceState.getInt("tag");
		}
		setContentView(R.layout.activity_coach_recruit3);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		// Assumes the launcher always supplies extras; getExtras would be null otherwise and every
		// read here would fail.
		Bundle bundle = getIntent().getExtras();
		this.real_name = bundle.getString("real_name");
		this.contact_mobile = bundle.getString("contact_mobile");
		this.card_id = bundle.getString("card_id");
		this.card_number = bundle.getString("card_number");
		this.drive_age = bundle.getString("drive_age");
		this.school_id = bundle.getString("school_id");
		this.school_name = bundle.getString("school_name");
		this.car_number = bundle.getString("car_number");
		this.address = bundle.getString("address");
		this.longitude = bundle.getString("longitude");
		this.latitude = bundle.getString("latitude");
		this.city = bundle.getString("city");
	}

	/**
	 * Binds the title bar and the four photo slots, and routes clicks and long-presses back to
	 * this activity.
	 */
	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("教练招募");

		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("完成");
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);

		img_add1 = (ImageView) findViewById(R.id.img_add1);
		img_add2 = (ImageView) findViewById(R.id.img_add2);
		img_add3 = (ImageView) findViewById(R.id.img_add3);
		img_add4 = (ImageView) findViewById(R.id.img_add4);

		titlebar_left.setOnClickListener(this);
		// The whole right title area, not just its "完成" label, starts submission.
		findViewById(R.id.right_layout).setOnClickListener(this);
		imageView1.setOnLongClickListener(this);
		imageView2.setOnLongClickListener(this);
		imageView3.setOnLongClickListener(this);
		imageView4.setOnLongClickListener(this);
		img_add1.setOnClickListener(this);
		img_add2.setOnClickListener(this);
		img_add3.setOnClickListener(this);
		img_add4.setOnClickListener(this);
	}

	/**
	 * Starts the upload chain with slot 0 (image_type 0) and shows the loading dialog that the
	 * chain keeps open until a failure or the final submit.
	 */
	private void uploadIDCard1InThread() {
		// a new submission starts with no image ids left from an earlier attempt
		imgIds.clear();
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		// Photos are downscaled to 480x800 and Base64-encoded before sending, matching the preview
		// size used in onActivityResult.
		params.put("image", ImageUtils.bitmapToBase64String(idCardPic1, 480, 800));
		params.put("image_type", "0");
		Communications
				.stringRequestData(
						params,
						"https://app.example:8779/driveSchool/app_hp_upRealNameImage.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								JSONObject result = JSONUtil.getJSONObject(response,
										"result");
								String key = JSONUtil.getString(result, "key");
								// Only key "1" continues the chain; any other key closes the
								// dialog and shows the server message, so later photos are not
								// uploaded.
								if (key.equals("1")) {
									imgIds.add(JSONUtil.getString(result, "image_id"));
									uploadIDCard2InThread();
								} else {
									DialogFactory.closeLoadDialog();
									String msg = JSONUtil.getString(result, "message");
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
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(CoachRecruit3Activity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Second link of the chain, called only after slot 0 succeeded; uploads slot 1 as image_type 1
	 * and reuses the dialog already shown.
	 */
	private void uploadIDCard2InThread() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		params.put("image", ImageUtils.bitmapToBase64String(idCardPic2, 480, 800));
		params.put("image_type", "1");
		Communications
				.stringRequestData(
						params,
						"https://app.example:8779/driveSchool/app_hp_upRealNameImage.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								JSONObject result = JSONUtil.getJSONObject(response,
										"result");
								String key = JSONUtil.getString(result, "key");
								if (key.equals("1")) {
									imgIds.add(JSONUtil.getString(result, "image_id"));
									uploadCoachPicInThread();
								} else {
									DialogFactory.closeLoadDialog();
									String msg = JSONUtil.getString(result, "message");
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
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(CoachRecruit3Activity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Third link, reached only after the first two uploads succeeded; sends slot 2 as image_type
	 * 2.
	 */
	private void uploadCoachPicInThread() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		params.put("image", ImageUtils.bitmapToBase64String(coachPic, 480, 800));
		params.put("image_type", "2");
		Communications
				.stringRequestData(
						params,
						"https://app.example:8779/driveSchool/app_hp_upRealNameImage.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								JSONObject result = JSONUtil.getJSONObject(response,
										"result");
								String key = JSONUtil.getString(result, "key");
								if (key.equals("1")) {
									imgIds.add(JSONUtil.getString(result, "image_id"));
									uploadCardPicInThread();
								} else {
									DialogFactory.closeLoadDialog();
									String msg = JSONUtil.getString(result, "message");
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
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(CoachRecruit3Activity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Last upload link; sends slot 3 as image_type 3 and, on success, hands off to applyCoach with
	 * all four ids collected.
	 */
	private void uploadCardPicInThread() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));

		params.put("image", ImageUtils.bitmapToBase64String(cardPic, 480, 800));
		params.put("image_type", "3");
		Communications
				.stringRequestData(
						params,
						"https://app.example:8779/driveSchool/app_hp_upRealNameImage.action",
						getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								JSONObject result = JSONUtil.getJSONObject(response,
										"result");
								String key = JSONUtil.getString(result, "key");
								if (key.equals("1")) {
									imgIds.add(JSONUtil.getString(result, "image_id"));
									applyCoach();
								} else {
									DialogFactory.closeLoadDialog();
									String msg = JSONUtil.getString(result, "message");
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
								showTost("登录会话过期，请重新登录!");
								startActivity(new Intent(CoachRecruit3Activity.this,
										LoginActivity.class));
							}
						});
	}

	/**
	 * Sends the applicant details and the joined image ids; on key "1" it returns RESULT_OK to the
	 * caller and closes, otherwise it shows the server message and stays open.
	 */
	protected void applyCoach() {
		StringBuilder builder = new StringBuilder();
		if (imgIds.size() > 0) {
			for (int i = 0; i < imgIds.size(); i++) {
				builder.append(imgIds.get(i) + ",");
			}
			// Removes the trailing comma left by the loop, e.g. ids ["11","12","13","14"] become
			// "11,12,13,14".
			img_id = builder.toString().substring(0, builder.length() - 1);
		}
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("real_name", real_name);
		params.put("card_number", card_number);
		params.put("school_id", school_id);
		params.put("school_name", school_name);
		params.put("car_number", car_number);
		params.put("address", address);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("card_id", card_id);
		params.put("contact_mobile", contact_mobile);
		params.put("city", city);
		params.put("drive_age", drive_age);
		params.put("img_id", img_id);

		Communications.stringRequestData(
				params,
				"https://app.example:8779/driveSchool/app_hp_addCoach.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【实名认证:】" + response.toString());
						// Parses with JSONObject directly, so a missing result or key lands in the
						// catch, which closes the dialog and shows a generic error.
						try {
							JSONObject result = response.getJSONObject("result");
							String key = result.getString("key");
							DialogFactory.closeLoadDialog();
							if (key.equals("1")) {
								showTost("认证信息已提交,请等待审核");
								setResult(RESULT_OK);
								finish();
							} else {
								String msg = result.getString("message");
								showTost(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogFactory.closeLoadDialog();
							showTost("服务器数据异常，请稍后再试");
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
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(CoachRecruit3Activity.this,
								LoginActivity.class));
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
		outState.putInt("tag", tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imgPath = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// The camera wrote into photoUri, so the file path is read back from the media
				// store row for that Uri.
				Cursor cursor = getContentResolver().query(photoUri, null, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					imgPath = cursor.getString(1);
					cursor.close();
				} else {
					Toast.makeText(getApplicationContext(), "请选择本地资源!",
							Toast.LENGTH_LONG).show();
					try {
						throw new FileNotFoundException("改图片不是本地图片");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					return;
				}
				break;
			case 4:
				// The picker was started in single-choice mode, so only the first returned path is
				// used.
				imgPath = data.getStringArrayListExtra("imgPaths").get(0);
				break;
			}
			// tag 0 to 3 selects the front ID, back ID, coach licence or driver's licence slot,
			// matching the order checked in checkParams.
			switch (tag) {
			case 0:
				idCardPic1 = imgPath;
				img_add1.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				imageView1.setImageBitmap(ImageUtils.getSmallBitmap(imgPath, 480, 800));
				break;
			case 1:
				idCardPic2 = imgPath;
				img_add2.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				imageView2.setImageBitmap(ImageUtils.getSmallBitmap(imgPath, 480, 800));
				break;
			case 2:
				coachPic = imgPath;
				img_add3.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				imageView3.setImageBitmap(ImageUtils.getSmallBitmap(imgPath, 480, 800));
				break;
			case 3:
				cardPic = imgPath;
				img_add4.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				imageView4.setImageBitmap(ImageUtils.getSmallBitmap(imgPath, 480, 800));
				break;
			}
		}
	}

	/**
	 * Shows a bottom sheet with camera, gallery and cancel options; each option closes the sheet
	 * after launching its activity.
	 */
	private void showTakePhotoPop() {
		DialogFactory.getInstance(this).showDialog(R.layout.pop_take_photo,
				R.style.WheelDialog, R.style.popwin_anim_style, Gravity.BOTTOM,
				0.9f, 0f, new DialogListener() {
					@Override
					public void OnViewClickListener(View view, final Dialog dialog) {
						view.findViewById(R.id.take_photo).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// Creates an empty JPEG entry in external media named by
										// the current time in milliseconds, so each capture gets
										// its own row and Uri for the camera to fill.
										ContentValues values = new ContentValues();
										String fileName = String.valueOf(System
												.currentTimeMillis()) + ".jpg";
										values.put(Media.DISPLAY_NAME, fileName);
										values.put(Media.MIME_TYPE, "image/jpeg");
										photoUri = getContentResolver().insert(
												Media.EXTERNAL_CONTENT_URI, values);
										intent.putExtra("orientation", 0);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												photoUri);
										// Request code 3 marks a camera result in
										// onActivityResult.
										startActivityForResult(intent, 3);
										dialog.dismiss();
									}
								});
						view.findViewById(R.id.choice_photo).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												CoachRecruit3Activity.this,
												SelectImgActivity.class);
										Bundle bundle = new Bundle();
										// Asks the picker for a single image; request code 4 marks
										// its result.
										bundle.putBoolean("SINGLE_CHOICE_IMG", true);
										intent.putExtras(bundle);
										startActivityForResult(intent, 4);
										dialog.dismiss();
									}
								});
						view.findViewById(R.id.cancle).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}

					@Override
					public void OnInitViewListener(View view) {
					}
				});
	}

	/**
	 * Checks the slots in order and reports only the first empty one, so the user fixes photos one
	 * at a time before any upload starts.
	 */
	private boolean checkParams() {
		if (Utils.isEmpty(idCardPic1)) {
			showTost("请选择身份证正面照片");
			return false;
		} else if (Utils.isEmpty(idCardPic2)) {
			showTost("请选择身份证反面照片");
			return false;
		} else if (Utils.isEmpty(coachPic)) {
			showTost("请选择教练证照片");
			return false;
		} else if (Utils.isEmpty(cardPic)) {
			showTost("请选择驾驶证照片");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.img_add1:
			tag = 0;
			showTakePhotoPop();
			break;
		case R.id.img_add2:
			tag = 1;
			showTakePhotoPop();
			break;
		case R.id.img_add3:
			tag = 2;
			showTakePhotoPop();
			break;
		case R.id.img_add4:
			tag = 3;
			showTakePhotoPop();
			break;
		case R.id.right_layout:
			// Uploads begin only when all four photo paths are set.
			if (checkParams()) {
				uploadIDCard1InThread();
			}
			break;
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			tag = 0;
			showTakePhotoPop();
			break;
		case R.id.imageView2:
			tag = 1;
			showTakePhotoPop();
			break;
		case R.id.imageView3:
			tag = 2;
			showTakePhotoPop();
			break;
		case R.id.imageView4:
			tag = 3;
			showTakePhotoPop();
			break;
		}
		// Returns false, so the long press is reported as not consumed.
		return false;
	}
}
