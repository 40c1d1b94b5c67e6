/*
 * Gathers a coach applicant's details through text fields, a wheel dialog for the car type, and
 * two helper screens for the school and the home address, then passes every value to
 * CoachRecruit3Activity. Values from the pickers are stored in fields as soon as they are chosen,
 * while the typed values are read only when the right title-bar area is tapped. Validation then
 * runs, and the details are forwarded with request code 18. If that screen returns OK, this screen
 * also reports OK and closes.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.model.SchoolVO;
import com.telvivo.bdxc.util.AppTypeUtil;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.wheeltime.CityMain;
import com.telvivo.bdxc.widget.wheeltime.EmotionMain;
import com.telvivo.bdxc.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.bdxc.widget.wheeltime.WheelMain;

import java.util.ArrayList;

public class CoachRecruit2Activity extends BaseActivity implements
         View.OnClickListener {

	private MyApplication application;

	private EditText real_nameEditText;
	private EditText contact_mobileEditText;
	private TextView car_typeTextView;
	private EditText card_numEditText;
	private EditText drive_ageEditText;
	private TextView schoolTextView;
	private EditText car_numberEditText;
	private TextView addressTextView;

	private String real_name;
	private String contact_mobile;
	/**
	 * The default is C1, which matches the label set in initView, so the value and the label agree
	 * even if no car type is ever picked.
	 */
	private int car_type = AppTypeUtil.DRIVING_TYPE.C1.getValue();
	private String card_number;
	private String drive_age;
	private String school_id;
	private String school_name;
	private String car_number;
	private String address;
	private String longitude;
	private String latitude;

	/**
	 * The wheel position chosen in choiceCarType indexes this array, so the label shown and the
	 * code stored both come from the same entry.
	 */
	private String[] car_types = { "A1", "B2", "C1", "C2" };
	public static ArrayList<SchoolVO> schoolList = new ArrayList<SchoolVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_recruit2);
		initView();
	}


	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		TextView titlebar_center = (TextView) findViewById(R.id.titlebar_name);
		titlebar_center.setVisibility(View.VISIBLE);
		titlebar_center.setText("教练招募");
		TextView titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("下一步");
		real_nameEditText = (EditText) findViewById(R.id.real_name);
		contact_mobileEditText = (EditText) findViewById(R.id.contact_mobile);
		car_typeTextView = (TextView) findViewById(R.id.car_type);
		car_typeTextView.setText("C1");
		card_numEditText = (EditText) findViewById(R.id.card_num);
		drive_ageEditText = (EditText) findViewById(R.id.drive_age);
		schoolTextView = (TextView) findViewById(R.id.school);
		car_numberEditText = (EditText) findViewById(R.id.car_number);
		addressTextView = (TextView) findViewById(R.id.address);

		titlebar_left.setOnClickListener(this);
		// Tapping this layout (the "下一步" title-bar area) runs the submit path in onClick.
		findViewById(R.id.right_layout).setOnClickListener(this);
		findViewById(R.id.school).setOnClickListener(this);
		findViewById(R.id.car_type).setOnClickListener(this);
		findViewById(R.id.address).setOnClickListener(this);

	}

	private void choiceCarType() {
		DialogFactory.getInstance(CoachRecruit2Activity.this)
		.showEmotionAlert(R.layout.wheel_emotion_layout, car_types, 
				new OnOkSelectorListener() {
			@Override
			public void onOkSelector(EmotionMain wheelMain) {
				// The selected position is converted to a driving-type code. For example, position
				// 3 gives "C2", which AppTypeUtil.getCardType maps to a code, and the same entry
				// is shown as the label.
				car_type = AppTypeUtil.getCardType(car_types[wheelMain.getCurrentPosition()]);
				car_typeTextView.setText(car_types[wheelMain.getCurrentPosition()]);
			}
			@Override
			public void onOkSelector(CityMain wheelMain) {
			}
			@Override
			public void onOkSelector(WheelMain wheelMain) {
			}
		});
	}


	/**
	 * The checks run in order and stop at the first failure, showing that field's toast. They read
	 * fields that onClick has just filled. The school is checked by its name and the location only
	 * by its address, so coordinates may still be null.
	 */
	private boolean checkParams() {
		if (Utils.isEmpty(real_name)) {
			showTost("请输入真实姓名");
			return false;
		}

		if (Utils.isEmpty(contact_mobile)) {
			showTost("请输入联系电话");
			return false;
		}
		// This runs only after the empty check passes, so Utils.isMobileNO never sees an empty
		// number.
		if (!Utils.isMobileNO(contact_mobile)) {
			showTost("请输入合法手机号");
			return false;
		}

		if (Utils.isEmpty(card_number)) {
			showTost("请输入教练证号");
			return false;
		}
		if (Utils.isEmpty(drive_age)) {
			showTost("请输入教学年龄");
			return false;
		}
		if (Utils.isEmpty(school_name)) {
			showTost("请选择服务驾校");
			return false;
		}
		if (Utils.isEmpty(car_number)) {
			showTost("请输入执教车号");
			return false;
		}
		if (Utils.isEmpty(address)) {
			showTost("请选择常驻地址");
			return false;
		}

		return true;
	}

	/**
	 * 选择驾校
	 */
	private String[] rangArray;
	private void choiceSchool() {
		DialogFactory.getInstance(CoachRecruit2Activity.this)
		.showEmotionAlert(R.layout.wheel_emotion_layout, rangArray, 
				new OnOkSelectorListener() {
			@Override
			public void onOkSelector(EmotionMain wheelMain) {
				int index = wheelMain.getCurrentPosition();
				school_id = schoolList.get(index).getSchool_id();
				school_name = schoolList.get(index).getSchool_name();
				schoolTextView.setText(school_name);
			}
			@Override
			public void onOkSelector(CityMain wheelMain) {
			}
			@Override
			public void onOkSelector(WheelMain wheelMain) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, leave every field and label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 20 is the request code used when the school view is tapped. The chooser returns
			// the school's id and name as extras.
			case 20:
				// 驾校
				school_id = data.getStringExtra("school_id");
				school_name = data.getStringExtra("school_name");
				schoolTextView.setText(school_name);
				break;
			// Code 18 is the request sent to the next recruitment screen. When it succeeds, OK is
			// passed back to this screen's caller and this screen closes too.
			case 18:
				setResult(RESULT_OK);
				finish();
				break;
			// Code 14 is the request from the address tap. The address and both coordinates arrive
			// as string extras.
			case 14:
				// 常驻地址
				address = data.getStringExtra("address");
				longitude = data.getStringExtra("longitude");
				latitude = data.getStringExtra("latitude");
				addressTextView.setText(address);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.school:// 驾校
			Intent choicSchool = new Intent(CoachRecruit2Activity.this,
					ChoiceSchoolActivity.class);
			// The chooser receives the same value, 20, under "type" as well as the request code.
			choicSchool.putExtra("type", 20);
			startActivityForResult(choicSchool, 20);
			break;
		case R.id.car_type:// 车型
			choiceCarType();
			break;
		case R.id.address: {
			Intent intent = new Intent(CoachRecruit2Activity.this,
					SetAddressActivity.class);
			intent.putExtra("tag", 7);
			startActivityForResult(intent, 14);
			break;
		}
		case R.id.right_layout: {
			// The typed fields are read only here, so checkParams sees the text as it was at the
			// moment of this tap.
			real_name = real_nameEditText.getText().toString();
			contact_mobile = contact_mobileEditText.getText().toString();
			card_number = card_numEditText.getText().toString();
			drive_age = drive_ageEditText.getText().toString();
			car_number = car_numberEditText.getText().toString();

			if (checkParams()) {
				Intent intent = new Intent(CoachRecruit2Activity.this,
						CoachRecruit3Activity.class);
				intent.putExtra("real_name", real_name);
				intent.putExtra("contact_mobile", contact_mobile);
				// The int car-type code is sent as a string under the key "card_id". For example,
				// C1's value becomes its decimal text.
				intent.putExtra("card_id", car_type+"");
				intent.putExtra("card_number", card_number);
				intent.putExtra("drive_age", drive_age);
				intent.putExtra("school_id", school_id);
				intent.putExtra("school_name", school_name);
				intent.putExtra("car_number", car_number);
				intent.putExtra("address", address);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				// The city is taken from the shared MyApplication.currCity and not from anything
				// entered on this form.
				intent.putExtra("city", MyApplication.currCity);
				startActivityForResult(intent, 18);
			}
			break;
		}
		default:
			break;
		}

	}
}
