/*
 * Lets the user register a bank card. On creation it fetches the list of banks, and the bank row
 * opens a bottom wheel picker over those names. The submit button checks the holder name, card
 * number and chosen bank, then posts them with the stored token. The bank fetch fills two parallel
 * structures: a name array for the picker and a list of BankVO. The picker's selected position is
 * used to look up the bank id in that list, so both must stay in the same order. On a successful
 * add the screen returns RESULT_OK and closes, which the caller uses to reload its card list.
 */
package com.telvivo.bdxc.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.BankVO;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity implements OnClickListener {

    /**
     * Filled from the card field only when the submit button is pressed, then sent by addBankCard.
     */
    private String card_number;
    /**
     * Set only by the picker callback; it stays null until a bank is chosen, which blocks
     * submission in onClick.
     */
    private String bank_id;
    private TextView bank;
    private EditText nameEditText;
    private EditText card;
    /**
     * Read from the name field on submit, like card_number.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);
        initView();
        // Started at creation so the bank names are ready before the user taps the bank row; until
        // a successful response arrives, that tap only shows a toast.
        getBankList();
    }

    private void initView() {
        setTitleByStr("添加银行卡");

        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        bank = (TextView) findViewById(R.id.bank);
        nameEditText = (EditText) findViewById(R.id.name);
        card = (EditText) findViewById(R.id.card);
        bank.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    /**
     * Bank names in server order, handed to the picker; null until a successful response, which
     * onClick checks.
     */
    private String[] arrays;
    /**
     * Holds the BankVO for each entry of arrays at the same index, so picker position i gives bank
     * i's id.
     */
    private List<BankVO> bankList = new ArrayList<>();

    /**
     * 获取银行列表
     */
    private void getBankList() {
        DialogFactory.getInstance(this).showLoadDialog("");

        HashMap<String, Object> params = new HashMap<>();
        Communications.stringPostRequest(false, params, "https://app.example:8779/driveSchool/app_findBankList.action",
                this.getClass().getSimpleName().toString(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Closing the loading dialog first means it goes away even if reading
                            // the JSON below throws.
                            DialogFactory.closeLoadDialog();
                            JSONObject result = JSONUtil.getJSONObject(response, "result");
                            // The server signals success with key "1"; any other key carries a
                            // message that is shown to the user.
                            if (result.getString("key").equals("1")) {
                                JSONArray list = JSONUtil.getJSONArray(result, "list");
                                // Sized to the returned list, so an empty list leaves a
                                // zero-length array and the bank row then reports that no banks
                                // were loaded.
                                arrays = new String[list.length()];
                                BankVO bean;
                                for (int i = 0; i < list.length(); i++) {
                                    // Each element is turned into a BankVO by round-tripping its
                                    // JSON text; its name goes into arrays and the object into
                                    // bankList at matching positions.
                                    bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), BankVO.class);
                                    bankList.add(bean);
                                    arrays[i] = bean.getName();
                                }
                            } else {
                                String msg = result.getString("message");
                                showTost(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) { // 请求失败
                        DialogFactory.closeLoadDialog();
                        // Empty error text is not shown, so the user only sees the loading dialog
                        // close.
                        if (!Utils.isEmpty(errorInfo)) {
                            showTost(errorInfo);
                        }
                    }

                    @Override
                    public void onUnLogin() {
                    }
                });
    }

    /**
     * 添加银行卡
     */
    private void addBankCard() {
        DialogFactory.getInstance(this).showLoadDialog("");

        HashMap<String, Object> params = new HashMap<>();
        // The token saved at login identifies the user; the other three values come from onClick,
        // which calls this only after all of them pass the empty checks.
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("name", name);
        params.put("card_number", card_number);
        params.put("bank_id", bank_id);

        Communications.stringPostRequest(false, params, "https://app.example:8779/driveSchool/app_hp_insertCardInfo.action",
                this.getClass().getSimpleName().toString(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DialogFactory.closeLoadDialog();
                            JSONObject result = JSONUtil.getJSONObject(response, "result");
                            if (result.getString("key").equals("1")) {
                                // BankListActivity reloads its list when this result arrives for
                                // its add request.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String msg = result.getString("message");
                                showTost(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) { // 请求失败
                        DialogFactory.closeLoadDialog();
                        if (!Utils.isEmpty(errorInfo)) {
                            showTost(errorInfo);
                        }
                    }

                    @Override
                    public void onUnLogin() {
                    }
                });
    }

    /**
     * 选择银行
     *
     * @param array
     * @param okLinstener
     */
    public void showBankAlert(final String[] array, final OnOkSelectorListener okLinstener) {
        // The layout supplies the wheel and the cancel and confirm buttons looked up below.
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_emotion_layout, null);
        final EmotionMain wheelMain = new EmotionMain(this, view);
        // The wheel's positions follow the order of array, which is why the caller passes arrays,
        // kept aligned with bankList.
        wheelMain.initPicker(array);

        final Dialog dlg = new Dialog(this, R.style.WheelDialog);
        Window window = dlg.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setContentView(view);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Stretching the dialog to the display width and pinning it to the bottom makes it a
        // full-width sheet that slides up with the popwin animation.
        lp.width = display.getWidth();
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.popwin_anim_style);
        window.setGravity(Gravity.BOTTOM);
        dlg.show();
        // These lookups run on the dialog's window after show(), because the buttons live in the
        // inflated view set as its content.
        TextView cancel = (TextView) window.findViewById(R.id.select_time_cancle);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.select_time_sure);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener reads the selection from the picker before the dialog is dismissed.
                okLinstener.onOkSelector(wheelMain);
                dlg.cancel();
            }
        });
    }


    /**
     * Only the EmotionMain overload does anything, because showBankAlert always hands the listener
     * an EmotionMain; the CityMain and WheelMain overloads are left empty.
     */
    OnOkSelectorListener okSelectorListener = new OnOkSelectorListener() {

        @Override
        public void onOkSelector(CityMain wheelMain) {

        }

        @Override
        public void onOkSelector(EmotionMain wheelMain) {
            // Shows the chosen name and records the id at the same position in bankList; for
            // example, choosing the third name takes bankList.get(2).getId().
            bank.setText(wheelMain.getOneName());

            int position = wheelMain.getCurrentPosition();
            bank_id = bankList.get(position).getId();
        }

        @Override
        public void onOkSelector(WheelMain wheelMain) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.btn:
                // Fields are read on each press, so edits made after a failed check are picked up
                // on the next try.
                name = nameEditText.getText().toString();
                card_number = card.getText().toString();
                // Checks run in the order name, card number, bank, and only the first missing one
                // is reported.
                if (Utils.isEmpty(name)) {
                    showTost("请输入姓名");
                } else if (Utils.isEmpty(card_number)) {
                    showTost("请输入卡号");
                } else if (Utils.isEmpty(bank_id)) {
                    showTost("请选择银行");
                } else {
                    addBankCard();
                }
                break;
            case R.id.bank:
                // Null means the bank request has not succeeded yet; length zero means it returned
                // no banks.
                if (arrays == null || arrays.length == 0) {
                    showTost("未获取到银行信息...");
                } else {
                    showBankAlert(arrays, okSelectorListener);
                }
                break;
            default:
                break;
        }

    }
}
