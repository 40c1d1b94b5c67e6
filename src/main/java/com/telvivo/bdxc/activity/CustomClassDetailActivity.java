/*
 * Loads one custom class's details from the server and shows them, with buttons to call a hotline
 * and to sign up. onCreate reads the class id and title from the launching Intent, binds the fixed
 * views, then posts the id. On a successful reply the parsed bean is stored and its fields are
 * copied into the layout, including one inflated row per privilege. The sign-up button uses that
 * stored bean, so it has no effect until a detail request has succeeded.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.CustomRunsDetailVO;
import com.telvivo.bdxc.model.CustomRunsVO;
import com.telvivo.bdxc.model.PrivilegeVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomClassDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the class to show, read from the "class_id" Intent extra; it is the request parameter
     * and is also written back into the parsed info.
     */
    private String class_id;
    private String title;
    /**
     * Parsed detail reply; stays null until a request returns key "1", and onClick checks that
     * before starting an order.
     */
    private CustomRunsDetailVO bean;
    private LinearLayout privilege_layout;

    /**
     * The order matters: the extras must be read before initView sets the title text and before
     * getDetail sends class_id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_class_detail);
        getIntentData();
        initView();
        getDetail();
    }

    private void getIntentData() {
        class_id = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("title");
    }

    private void initView() {
        TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText(title);
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        privilege_layout = (LinearLayout) findViewById(R.id.privilege_layout);
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.signUp).setOnClickListener(this);
    }

    /**
     * Shows the load dialog, posts class_id, and fills the views only when result.key is "1";
     * otherwise the server message is shown as a toast.
     */
    private void getDetail() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("class_id", class_id);
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_findEspclassInfo.action", this.getClass().getSimpleName().toString(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                if (JSONUtil.getString(result, "key").equals("1")) {
                    bean = JSONUtil.fromJson(result.toString(), CustomRunsDetailVO.class);
                    // The id from the Intent is copied into the info object, which later goes to
                    // the order screen as the "bean" extra.
                    bean.getInfo().setId(class_id);
                    setViewData();
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // The dialog is closed on both the success and the message branches, after
                // setViewData has run.
                DialogFactory.closeLoadDialog();
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                // A null or empty error text closes the dialog without a toast.
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnLogin() {

            }
        });
    }

    /**
     * Copies the bean's info and privilege list into the layout; it assumes bean and
     * bean.getInfo() are non-null.
     */
    private void setViewData() {
        CustomRunsVO customRunsVO = bean.getInfo();
        ImageView head = (ImageView) findViewById(R.id.user_icon);
        ImageUtils.displayDefImageUseHeaderSmallOptions(customRunsVO.getImg(), head);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(customRunsVO.getTitle());
        TextView content = (TextView) findViewById(R.id.content);
        content.setText(customRunsVO.getContent());
        TextView money = (TextView) findViewById(R.id.money);
        money.setText(customRunsVO.getMoney());
        TextView donation = (TextView) findViewById(R.id.donation);
        // Inserts the donation value into the R.string.donation format string and then makes that
        // view visible.
        donation.setText(String.format(getString(R.string.donation), bean.getInfo().getDonation()));
        donation.setVisibility(View.VISIBLE);
        List<PrivilegeVO> prList = bean.getPrivilegeList();
        // Clears earlier rows so a repeated call does not stack duplicate privilege items.
        privilege_layout.removeAllViews();
        // A null or empty privilege list leaves the container empty.
        if (prList != null && prList.size() != 0) {
            for (int i = 0; i < prList.size(); i++) {
                PrivilegeVO privilegeVO = prList.get(i);
                View view = View.inflate(this, R.layout.item_runs_privilege, null);
                TextView privilegeTitle = (TextView) view.findViewById(R.id.title);
                TextView privilegeContent = (TextView) view.findViewById(R.id.content);
                privilegeTitle.setText(privilegeVO.getTitle());
                // The run of leading spaces indents the first line of the text, like the
                // description fields below.
                privilegeContent.setText("       " + privilegeVO.getContent());
                privilege_layout.addView(view);
            }
        }
        TextView money_desc = (TextView) findViewById(R.id.money_desc);
        money_desc.setText("       " + bean.getInfo().getMoney_content());
        TextView special_desc = (TextView) findViewById(R.id.special_desc);
        special_desc.setText("       " + bean.getInfo().getRemark());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.call:
                String uri = "tel:4000-000-000";
                Intent tellIntent = new Intent(Intent.ACTION_CALL);
                tellIntent.setData(Uri.parse(uri));
                startActivity(tellIntent);
                break;
            case R.id.signUp:
                // With no stored token the user is sent to login; otherwise an order starts only
                // once bean is loaded, passing the RUNS_ORDER type and the class info.
                if (Utils.isEmpty(PreferencesUtils.getString(this, "token"))) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else if (bean != null) {
                    Intent orderIntent = new Intent(this, OrderInfoActivity.class);
                    orderIntent.putExtra("type", OrderInfoActivity.RUNS_ORDER);
                    orderIntent.putExtra("bean", bean.getInfo());
                    startActivity(orderIntent);
                }
                break;
        }
    }
}
