/*
 * Lets the user pick a driving school from a list fetched from the server when the screen opens.
 * Depending on the type extra, it then either returns the choice to the caller or saves it to the
 * user's profile. onCreate builds the list and adapter before starting the request, so the
 * response can refill the names list behind the adapter. School objects and display names sit in
 * two parallel lists filled in the same order, and a tap uses its position to index both. Each
 * request shows the loading dialog, and each of its callbacks closes it.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.SchoolVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择驾校。type 20：返回所选驾校（教练招募）；type 15：保存到个人资料
 */
public class ChoiceSchoolActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the type extra. 15 saves the choice to the profile; any other value returns it to
     * the caller, including 20 and the default 0 when the extra is missing.
     */
    private int type;
    /**
     * This is the same list object as CoachRecruit2Activity.schoolList, not a copy, so showSchools
     * clearing and refilling it also changes what that class sees.
     */
    private List<SchoolVO> datas = CoachRecruit2Activity.schoolList;
    private ArrayAdapter<String> adapter;
    /**
     * Display names backing the adapter, kept in the same order as datas so that one row position
     * indexes both lists.
     */
    private List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_school);
        type = getIntent().getIntExtra("type", 0);
        initView();
        getSchoolList();
    }

    private void initView() {
        setTitleByStr("选择驾校");
        TextView left = (TextView) findViewById(R.id.titlebar_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.school_list);
        // The adapter holds the names list itself, so showSchools can change it in place and then
        // notify.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping row 2 shows names.get(2), which showSchools built from datas.get(2), so
                // this is the tapped school.
                SchoolVO school = datas.get(position);
                if (type == 15) {
                    saveSchool(school.getSchool_id(), school.getSchool_name());
                } else {
                    // Return path: the id and name go back under school_id and school_name with
                    // RESULT_OK, and the screen closes at once without a server call.
                    Intent intent = new Intent();
                    intent.putExtra("school_id", school.getSchool_id());
                    intent.putExtra("school_name", school.getSchool_name());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void showSchools(List<SchoolVO> list) {
        // Clears and refills instead of replacing the references, because the adapter's names list
        // and the shared datas list must stay the same objects.
        datas.clear();
        datas.addAll(list);
        names.clear();
        for (SchoolVO school : datas) {
            names.add(school.getSchool_name());
        }
        // Without this, the list view would keep showing the old rows after names has changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 驾校列表
     */
    private void getSchoolList() {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sends an empty parameter map, so no token goes with this request.
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_findSchoolList.action",
                getClass().getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogFactory.closeLoadDialog();
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        // A key of 1 marks success; anything else shows the server's message and
                        // leaves the list as it was.
                        if (JSONUtil.getString(result, "key").equals("1")) {
                            String jsonString = JSONUtil.getJSONArray(result, "list").toString();
                            // The list array is turned back into a string and parsed by Gson into
                            // SchoolVO objects; the TypeToken keeps the generic element type.
                            List<SchoolVO> list = JSONUtil.fromJson(jsonString, new TypeToken<List<SchoolVO>>() {
                            }.getType());
                            showSchools(list);
                        } else {
                            showTost(JSONUtil.getString(result, "message"));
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
                        // Opens the login screen without finishing this one, so it stays
                        // underneath.
                        startActivity(new Intent(ChoiceSchoolActivity.this, LoginActivity.class));
                    }
                });
    }

    /**
     * 修改个人资料中的所属驾校
     */
    private void saveSchool(String schoolId, final String schoolName) {
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sent with the login token stored in preferences, together with the chosen school's id
        // and name.
        params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
        params.put("type", "1");
        params.put("school_id", schoolId);
        params.put("school_name", schoolName);
        Communications.stringRequestData(params, "https://server.example:8779/driveSchool/app_hp_modifyInfo.action",
                getClass().getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogFactory.closeLoadDialog();
                        JSONObject result = JSONUtil.getJSONObject(response, "result");
                        if (JSONUtil.getString(result, "key").equals("1")) {
                            // Only the in-memory profile's school name is updated, and only if a
                            // profile is loaded; the copy saved in preferences is not touched
                            // here. schoolName is final so this callback can read it.
                            if (MyApplication.userInfo != null) {
                                MyApplication.userInfo.setSchool_name(schoolName);
                            }
                            // Unlike the return path, RESULT_OK carries no data here; the caller
                            // only learns that the save succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showTost(JSONUtil.getString(result, "message"));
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
                        startActivity(new Intent(ChoiceSchoolActivity.this, LoginActivity.class));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
