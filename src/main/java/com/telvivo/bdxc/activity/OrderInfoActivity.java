/*
 * Collects a student's contact details for a driving-school enrolment, shows the price with an
 * optional coupon, and posts the order either as a reservation or as a submission that leads to
 * payment. The "type" intent extra picks the mode. Coach orders take a fixed price and licence
 * type from extras and hide the coupon rows. Class orders fetch per-licence prices from the
 * server, preselect type "3", and let the user pick a type and a coupon. Every change to price or
 * coupon goes through countTotalMoney, and commitOrder sends the shared fields.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.CouponVO;
import com.telvivo.bdxc.model.CustomRunsVO;
import com.telvivo.bdxc.model.DriverTypeAndMoneyVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.telvivo.bdxc.widget.wheeltime.CityMain;
import com.telvivo.bdxc.widget.wheeltime.EmotionMain;
import com.telvivo.bdxc.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.bdxc.widget.wheeltime.WheelMain;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "type" extra. Any value other than RUNS_ORDER, including the default -1, is
     * read as a coach order in getIntentData and onCreate. initView hides the coupon rows only for
     * exactly COACH_ORDER.
     */
    public static final int COACH_ORDER = 0;
    public static final int RUNS_ORDER = 1;

    /**
     * Passed to commitOrder to choose what follows a successful insert: a reservation just closes
     * this screen, while a submission opens the payment screen.
     */
    public static final String RESERVATION_ORDER = "reservation_order";
    public static final String SUBMIT_ORDER = "submit_order";


    private TextView submitText;
    private EditText nameEt;
    private EditText phoneEt;
    private EditText addressEt;
    private EditText remarkEt;
    private TextView driverTypeTv;
    private TextView driverMoneyTv;
    private TextView extraMoneyTextView;
    private TextView studyTicketTv;
    private TextView ticketMoenyTv;
    private TextView payMoneyTv;
    private CheckBox agreeCheckBox;

    private String orderTitle;

    private String insurance;
    private CustomRunsVO bean;
    private int orderType = -1;

    private String remark = "";
    private String name;
    private String phone;
    private String address;
    private String class_id = ""; //班级

    /**
     * Kept parallel to typeMoneyList: index i holds the licence label for list entry i, so a wheel
     * position chosen from this array indexes straight into typeMoneyList.
     */
    private String[] typeMoneyarray;
    private List<DriverTypeAndMoneyVO> typeMoneyList;

    /**
     * Set by countTotalMoney to all_money minus the coupon amount when is_discount is "1", clamped
     * at zero. The signUp button refuses to submit while it is 0.
     */
    private float money = 0;//实付款
    private String drive_type;// 驾照类型 int
    /**
     * Only "1" and "2" are ever written. "1" means coupon_id and discount_money hold a chosen
     * coupon and "2" means none; commitOrder sends coupon_id only for "1".
     */
    private String is_discount = "2"; //"1" 使用优惠卷
    private float discount_money;//优惠金额
    private float all_money = 0;//所有价钱
    private String coach_id = ""; //教练
    private String coupon_id;//优惠卷Id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        getIntentData();
        initView();
        if(orderType==RUNS_ORDER){
            getRunsAndMoney();
        }else{
            countTotalMoney();
        }
    }

    /**
     * For class orders the "bean" extra must be non-null, or bean.getInsurance throws; drive_type
     * and all_money stay unset until the price request answers. For other orders the price
     * defaults to 0 when the "money" extra is missing.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type",-1);
        if(orderType==RUNS_ORDER){
            bean = (CustomRunsVO)intent.getSerializableExtra("bean");
            insurance = bean.getInsurance();
            class_id = bean.getId();
            orderTitle = bean.getTitle();
        }else{
            orderTitle = "普通班";
            insurance = intent.getStringExtra("insurance");
            all_money = intent.getFloatExtra("money",0);
            drive_type = intent.getStringExtra("card_id");
            coach_id = intent.getStringExtra("coach_id");
        }
    }

    private void initView() {
        TextView titleTV = (TextView)findViewById(R.id.titlebar_name);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText("订单信息");

        TextView backTv = (TextView)findViewById(R.id.titlebar_left);
        backTv.setVisibility(View.VISIBLE);
        backTv.setOnClickListener(this);
        TextView classNameTextView = (TextView)findViewById(R.id.run_title);

        nameEt = (EditText)findViewById(R.id.name);
        phoneEt =(EditText)findViewById(R.id.phone);
        addressEt = (EditText)findViewById(R.id.address);
        remarkEt = (EditText)findViewById(R.id.remark);
        driverTypeTv = (TextView)findViewById(R.id.driver_type);
        driverMoneyTv = (TextView)findViewById(R.id.driver_money);
        // Class orders still show 0.0 here, since their all_money is set only when the price list
        // arrives.
        driverMoneyTv.setText("¥"+all_money);
        TextView insuranceTextView = (TextView)findViewById(R.id.insurance);
        payMoneyTv = (TextView)findViewById(R.id.pay_money);
        studyTicketTv = (TextView)findViewById(R.id.study_ticket);
        ticketMoenyTv = (TextView)findViewById(R.id.ticketMoenyTv);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        submitText = (TextView)findViewById(R.id.signUp);
        submitText.setOnClickListener(this);
        findViewById(R.id.training_proficy).setOnClickListener(this);
        findViewById(R.id.reservation).setOnClickListener(this);

        //填充数据
        classNameTextView.setText(orderTitle);
        insuranceTextView.setText(Utils.isString(insurance));

        // Coach orders have a fixed licence type, so the type row's listener and arrow drawable
        // are removed and both coupon rows are hidden. Other orders make the type and coupon rows
        // clickable.
        if(orderType==COACH_ORDER){
            driverTypeTv.setText(getDriverTypeById(drive_type));
            driverTypeTv.setOnClickListener(null);
            driverTypeTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            findViewById(R.id.ticket_layout).setVisibility(View.GONE);
            findViewById(R.id.pay_ticket_layout).setVisibility(View.GONE);
        }else{
            driverTypeTv.setOnClickListener(this);
            studyTicketTv.setOnClickListener(this);
        }

    }
    /**
     * Must run after every change to all_money, is_discount or discount_money. Example: a price of
     * 3000 with a 200 coupon gives 2800, while a 3500 coupon on the same price gives -500, which
     * is clamped to 0.
     */
    private void countTotalMoney(){
        money = all_money - ((is_discount.equals("1")) ?discount_money:0);
        money = money>0?money:0;
        payMoneyTv.setText("¥"+money);
    }
    /**
     * Posts the class id and expects result.key "1" with a list of {type, money} entries. It
     * builds the label array and preselects the entry whose type is "3" (shown as C1), taking that
     * entry's price. If no entry has type "3", drive_type stays null and the price stays 0 until
     * the user picks a type.
     */
    private void getRunsAndMoney() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> map = new HashMap<>();
        map.put("class_id", bean.getId());
        Communications.stringPostRequest(false, map,
                "https://school-server.example:8779/driveSchool/app_findMoneyByClassType.action", this.getClass().getSimpleName().toString(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        if (JSONUtil.getString(result, "key").equals("1")) {
                            JSONArray arr = JSONUtil.getJSONArray(result, "list");
                            typeMoneyList = JSONUtil.fromJson(arr.toString(), new TypeToken<List<DriverTypeAndMoneyVO>>() {
                            }.getType());
                            // typeMoneyList and typeMoneyarray are replaced together so their
                            // indexes stay aligned for the picker in onClick.
                            int length = typeMoneyList.size();
                            typeMoneyarray = new String[length];
                            for (int i = 0;i<length;i++){
                                DriverTypeAndMoneyVO bean = typeMoneyList.get(i);
                                typeMoneyarray[i] = getDriverTypeById(bean.getType());

                                String type = bean.getType();
                                if(type.equals("3")){
                                    //默认选中C1驾照
                                    drive_type = type;
                                    driverTypeTv.setText(getDriverTypeById(type));
                                    all_money = Utils.isFloat(bean.getMoney());
                                    driverMoneyTv.setText("¥"+all_money);
                                }
                            }
                            requestTypeMoney = true;
                            if(requestTypeMoney){
                                countTotalMoney();
                                DialogFactory.closeLoadDialog();
                            }
                        } else {
                            String msg = JSONUtil.getString(result, "message");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                        // Reached on both the success path and the error-key path, so the dialog
                        // is dismissed whichever branch ran.
                        DialogFactory.closeLoadDialog();
                    }

                    @Override
                    public void onErrorResponse(String info) {
                        DialogFactory.closeLoadDialog();
                        if (!Utils.isEmpty(info)) {
                            Toast.makeText(getApplicationContext(), info,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onUnLogin() {
                    }
                });
    }

    /**
     * Set once the price list has been parsed; it is read only inside that same callback.
     */
    private boolean requestTypeMoney = false;

    /**
     * Expects name, phone, address and remark to be copied from the fields first, which onClick
     * does before checkParams. Money values are sent as float strings such as "2800.0", and the
     * token is read from preferences at call time.
     */
    private void commitOrder(String order_type){
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String ,Object> params = new HashMap<>();
        params.put("token", PreferencesUtils.getString(this, "token"));
        params.put("name",name);
        params.put("phone",phone);
        params.put("drive_type",drive_type);
        params.put("address",address);
        params.put("remark",remark);
        params.put("all_money",""+all_money);
        params.put("is_discount",is_discount);
        params.put("discount_money",""+discount_money);
        if(is_discount.equals("1"))
        params.put("coupon_id",coupon_id);
        params.put("class_id",class_id);
        params.put("coach_id",coach_id);
        Communications.stringPostRequest(false, params, "https://school-server.example:8779/driveSchool/app_hp_insertOrder.action",this.getClass().getSimpleName(),new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                String key = JSONUtil.getString(result, "key");
                // The dialog is closed before branching, so every normal response dismisses it
                // whatever the key.
                DialogFactory.closeLoadDialog();
                if (key.equals("1")) {
                    // On submission, the order number and the amount returned by the server (a
                    // string, not the local money) go to the payment screen. This screen then
                    // finishes, so pressing back does not return to the filled form.
                    if(order_type.equals(RESERVATION_ORDER)){
                        //预约成功
                        showTost("预约成功");
                        finish();
                    }else{
                        String orderNumber = JSONUtil.getString(result,"orderNumber");
                        String money = JSONUtil.getString(result,"money");
                        Intent intent = new Intent(OrderInfoActivity.this,OrderPayActivity.class);
                        intent.putExtra("money",money);
                        intent.putExtra("title",orderTitle);
                        intent.putExtra("orderNumber",orderNumber);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onErrorResponse(String info) {
                DialogFactory.closeLoadDialog();
                if (!Utils.isEmpty(info)) {
                    Toast.makeText(getApplicationContext(), info,
                            Toast.LENGTH_LONG).show();
                }
            }

            // An expired session opens the login screen but leaves this activity open beneath it.
            @Override
            public void onUnLogin() {
                showTost("登录会话过期，请重新登录!");
                startActivity(new Intent(OrderInfoActivity.this, LoginActivity.class));
            }
        });
    }
    private void payOrder(String orderNumber){
    }

    /**
     * Maps the numeric licence ids 1 to 7 to labels, used both for display and for the picker
     * array; any other integer gives an empty string.
     */
    private String getDriverTypeById(String id){
        String type ="";
        switch (Utils.isInteger(id)){
            case 1:
                type="A1";
                break;
            case 2:
                type="B2";
                break;
            case 3:
                type="C1";
                break;
            case 4:
                type="C2";
                break;
            case 5:
                type="B1";
                break;
            case 6:
                type="A2";
                break;
            case 7:
                type="A3";
                break;
        }

        return type;
    }



   /**
    * Checks the fields in a fixed order and stops at the first failure, showing one toast and
    * focusing that field. The agreement box is checked last and moves no focus. Returns true only
    * when every check passes.
    */
   private boolean checkParams(){
        if(Utils.isEmpty(name)){
            showTost("请输入您的姓名");
            nameEt.requestFocus();
        }else if(Utils.isEmpty(phone)){
            showTost("请输入您的联系方式");
            phoneEt.requestFocus();
        }else if(!Utils.isMobileNO(phone)){
            showTost("请输入正确的联系方式");
            phoneEt.requestFocus();
        }  else if(Utils.isEmpty(address)){
            showTost("请输入您的联系地址");
            addressEt.requestFocus();
        }else if(!agreeCheckBox.isChecked()){
            showTost("请先同意培训承诺...");
        }else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as pressing back in the coupon list, leaves the
        // current coupon unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                // 25 matches the request code used when opening TicketsActivity from the coupon
                // row. An OK result with no data clears the coupon; with data, it takes the
                // CouponVO's id and amount.
                case 25://优惠券
                            if(data==null){
                                is_discount = "2";
                                coupon_id = null;
                                discount_money = 0;
                                ticketMoenyTv.setText("¥"+discount_money);
                                studyTicketTv.setText("");
                            }else{
                                CouponVO bean = (CouponVO) data.getSerializableExtra("bean");
                                is_discount = "1";
                                coupon_id =  bean.getId();
                                discount_money =bean.getMoney();
                                ticketMoenyTv.setText("¥"+discount_money);
                                studyTicketTv.setText(discount_money+"元学车券");
                            }
                    countTotalMoney();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.signUp:
                //支付页面
                name=nameEt.getText().toString();
                phone=phoneEt.getText().toString();
                address=addressEt.getText().toString();
                remark=remarkEt.getText().toString();
                if(checkParams()){
                    // A coupon that brings the amount due to zero blocks online submission, and
                    // the order is not sent.
                    if(money==0){
                        showTost("优惠券仅限线下支付余额时使用！");
                        return;
                    }
                    commitOrder(SUBMIT_ORDER);
                }
                break;
            case R.id.driver_type:
                // The array stays null until getRunsAndMoney has succeeded.
                if(typeMoneyarray==null||typeMoneyarray.length==0){
                    showTost("未获取到驾照类型信息");
                    return;
                }


                DialogFactory.getInstance(this).showEmotionAlert(R.layout.wheel_emotion_layout, typeMoneyarray, new OnOkSelectorListener() {
                    @Override
                    public void onOkSelector(EmotionMain wheelMain) {
                        //1.获取需要缴纳的金额
                        DriverTypeAndMoneyVO bean = typeMoneyList.get(wheelMain.getCurrentPosition());
                        // The wheel position indexes typeMoneyList directly because typeMoneyarray
                        // was built in the same order. The new price is totalled again, and any
                        // coupon already applied is kept.
                        drive_type = bean.getType();
                        driverTypeTv.setText(getDriverTypeById(drive_type));

                        all_money = Utils.isFloat(bean.getMoney());
                        driverMoneyTv.setText("¥"+all_money);
                        countTotalMoney();
                    }

                    @Override
                    public void onOkSelector(CityMain wheelMain) {

                    }

                    @Override
                    public void onOkSelector(WheelMain wheelMain) {

                    }
                });
                break;
            case R.id.study_ticket:
                //优惠卷
                Intent ticketIntent = new Intent(this,TicketsActivity.class);
                // The same code 25 is passed to TicketsActivity as an extra and used as the
                // request code, and onActivityResult matches it.
                ticketIntent.putExtra("requestCode",25);
                startActivityForResult(ticketIntent,25);
                break;
            case R.id.training_proficy:
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("type","html");
                intent.putExtra("url","https://school-server.example:8779/driveSchool/trainingAgreement.action");
                intent.putExtra("title","培训协议");
                startActivity(intent);
                break;
            // A reservation sends the same data as signUp but has no zero-amount check, and on
            // success it only closes this screen.
            case R.id.reservation:
                name=nameEt.getText().toString();
                phone=phoneEt.getText().toString();
                address=addressEt.getText().toString();
                remark=remarkEt.getText().toString();
                if(checkParams()){
                    commitOrder(RESERVATION_ORDER);
                }
                break;
            default:
                break;

        }
    }
}
