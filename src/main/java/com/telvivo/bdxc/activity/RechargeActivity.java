/*
 * Withdrawal screen that takes the withdrawable amount crashMoney from the Intent extras and sends
 * a payout request for a typed amount to a chosen bank card. A card is picked through
 * BankListActivity (request 30), which fills card_number and bank_name, or added through
 * AddBankCardActivity (request 24), which reveals the card area and button. The recharge button
 * checks the card and amount in turn, then applyCash posts token, money, card_number and
 * bank_name; key "1" toasts and finishes. showBankAlert and okSelectorListener form a bottom
 * wheel-picker dialog that writes a chosen name into bank_card.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.BankCardVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.wheeltime.CityMain;
import com.telvivo.bdxc.widget.wheeltime.EmotionMain;
import com.telvivo.bdxc.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.bdxc.widget.wheeltime.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{

private TextView bankTv,bank_card;
private String[] arrays;
private float crashMoney;
private EditText moneyEditText;
private Button recharge;
private RelativeLayout add_layout;
private LinearLayout card_layout;
/**
 * card_number starts as "", so the recharge check rejects the request until a card comes back from
 * request 30.
 */
private String card_number="",bank_name;
private List<BankCardVO> bankList= new ArrayList<BankCardVO>();
/**
 * Holds the raw EditText text at click time and is sent exactly as typed, not the parsed number.
 */
private String money="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		Bundle extras = getIntent().getExtras();
		// crashMoney is shown on screen and is the upper bound for the amount in onClick.
		crashMoney = extras.getFloat("crashMoney");
		initView();

	}
	private Dialog payDialog;
	private void initView() {
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		moneyEditText=(EditText) findViewById(R.id.money);
		setTitleByStr("提现");
		TextView crashMoneyTv=(TextView) findViewById(R.id.crashMoney);
		crashMoneyTv.setText("¥"+crashMoney);
		bankTv=(TextView) findViewById(R.id.bank);
		bankTv.setOnClickListener(this);
		recharge=(Button) findViewById(R.id.recharge);
		recharge.setOnClickListener(this);
		card_layout=(LinearLayout) findViewById(R.id.card_layout);
		findViewById(R.id.add_layout).setOnClickListener(this);
	
		
		
	}
	
	private void applyCash() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("money", money);
		params.put("card_number", card_number);
		params.put("bank_name", bank_name);
		Communications.stringPostRequest(true, params,"https://api.example:8779/driveSchool/app_hp_getMoneyForMe.action", getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(response, "result");
							// Unlike OrderPayActivity, this uses getString, which throws
							// JSONException when the key is missing. That is caught here after
							// closeLoadDialog has already run.
							String key = result.getString("key");
							if(key.equals("1")){
								showTost("提现成功,金额将于三个工作日内打入提现卡内");
								finish();
							}else{
								String msg = result.getString("message");
								showTost(msg);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
						
					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if(!Utils.isEmpty(errorInfo)){
							showTost(errorInfo);
						}
					}
					@Override
					public void onUnLogin() {
						DialogFactory.closeLoadDialog();
						showTost("登录会话过期，请重新登录!");
						startActivity(new Intent(RechargeActivity.this, LoginActivity.class));
					}
				});
		
	}

		
		

//选择银行卡后的回调
OnOkSelectorListener okSelectorListener = new OnOkSelectorListener() {
	
	@Override
	public void onOkSelector(WheelMain wheelMain) {
		
	}
	
	@Override
	public void onOkSelector(EmotionMain wheelMain) {
		// Shows the picked entry's name. The return value of getCurrentPosition is discarded.
		bank_card.setText(wheelMain.getOneName());
		wheelMain.getCurrentPosition();
		
	}
	
	@Override
	public void onOkSelector(CityMain wheelMain) {
		
	}
};

/**
 * Builds a full-width wheel picker anchored at the bottom. OK passes the picker to the listener
 * and then cancels the dialog, while Cancel only dismisses it.
 */
public void showBankAlert(final String[] array,final OnOkSelectorListener okLinstener){
	View view = LayoutInflater.from(this).inflate(R.layout.wheel_emotion_layout, null);
	final EmotionMain wheelMain = new EmotionMain(RechargeActivity.this,view);
	wheelMain.initPicker(array);
	final Dialog dlg = new Dialog(this, R.style.WheelDialog);
	Window window = dlg.getWindow();
	window.getDecorView().setPadding(0, 0, 0, 0);
	window.setContentView(view);
	WindowManager m =getWindowManager();
	Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.width = d.getWidth(); // 宽度设置为屏幕
	window.setAttributes(lp);
	window.setWindowAnimations(R.style.popwin_anim_style);
	window.setGravity(Gravity.BOTTOM);
	dlg.show();
	TextView cancel=(TextView) window.findViewById(R.id.select_time_cancle);
	cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dlg.cancel();
			
		}
	});
	TextView ok =(TextView) window.findViewById(R.id.select_time_sure);
	ok.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			okLinstener.onOkSelector(wheelMain);
			dlg.cancel();
			
		}
	});
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_OK results are handled, so a cancelled picker leaves the card fields unchanged.
	if (resultCode == RESULT_OK){
		switch (requestCode) {
		// After a card is added, the card area and withdraw button become visible.
		case 24:
			card_layout.setVisibility(View.VISIBLE);
			recharge.setVisibility(View.VISIBLE);
			break;
		case 30:
			// Reads the BankCardVO from the "bean" extra. Its card number and bank name become the
			// values applyCash sends.
			BankCardVO bean=(BankCardVO) data.getSerializableExtra("bean");
			bankTv.setText(bean.getBank_card());
			card_number=bean.getCard_number();
			bank_name=bean.getBank_name();
			break;
		}
		
	}
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.add_layout:
			startActivityForResult(new Intent(RechargeActivity.this,AddBankCardActivity.class), 24);
			break;
		case R.id.bank:
			Intent intent =new Intent(RechargeActivity.this,BankListActivity.class);
			intent.putExtra("requestCode", 30);
			startActivityForResult(intent, 30);
			break;
			
		// The checks run in order: card first, then amount. With crashMoney 100, entries "150" and
		// "0" both fail the first amount test with the illegal-amount toast; "60" passes and calls
		// applyCash.
		case R.id.recharge:
			money=moneyEditText.getText().toString();
			if (Utils.isEmpty(card_number)) {
				showTost("请选择银行卡");
			}else if (Utils.isDouble(money)> crashMoney ||Utils.isDouble(money)==0) {
				showTost("提现额度非法");
			}else if (Utils.isFloat(money)>crashMoney) {
				showTost("提现额度不能超过可提现余额");
			}else {
				applyCash();
			}
			
			break;
		}
		
	}

}
