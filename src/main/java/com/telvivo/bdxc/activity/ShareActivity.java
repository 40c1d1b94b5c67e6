/*
 * Invite-sharing screen: on creation it fetches share details (title, content, url) for the stored
 * token and keeps them in shareInfo, and each of five platform rows passes those values with the
 * app icon to a UMengUtil share helper. Until a successful response has been parsed, shareInfo
 * stays null and every row shows a please-wait message instead of sharing. onActivityResult hands
 * results with request code 5668 to the social SSO handler so an authorization started during
 * sharing can complete.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.ShareInfoVO;
import com.telvivo.bdxc.other.umeng.UMengUtil;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null until a "1" response is parsed; no code here clears it afterwards.
	 */
	private ShareInfoVO shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();

		// Runs after initView, so rows are already clickable; taps that arrive before the response
		// are caught by the null checks in onClick.
		getShareInfo();
	}

	private void initView() {

		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);

		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("分享");

		findViewById(R.id.share_weixin_layout).setOnClickListener(this);
		findViewById(R.id.share_weixinq_layout).setOnClickListener(this);
		findViewById(R.id.share_weibo_layout).setOnClickListener(this);
		findViewById(R.id.share_qq_layout).setOnClickListener(this);
		findViewById(R.id.share_qzone_layout).setOnClickListener(this);

	}

	private void getShareInfo() {
		DialogFactory.getInstance(ShareActivity.this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		String httpUrl = "https://app.example:8779/driveSchool/app_hp_findInviteMessage.action";// 邀请好友
		Communications.stringRequestData(params, httpUrl, getClass()
				.getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The dialog is closed first so it goes away even if the parsing below throws.
					DialogFactory.closeLoadDialog();
					JSONObject result = JSONUtil.getJSONObject(response, "result");
					String key = JSONUtil.getString(result, "key");
					// On key "1" the "info" object is mapped to ShareInfoVO; otherwise
					// result.getString throws JSONException when "message" is absent, which the
					// catch below only prints.
					if (key.equals("1")) {
						JSONObject info = JSONUtil.getJSONObject(result, "info");
						shareInfo = JSONUtil.fromJson(info.toString(),
								ShareInfoVO.class);
					} else {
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
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}

			@Override
			public void onUnLogin() {
				// The login screen is opened on top of this one; stored credentials are not
				// cleared here.
				DialogFactory.closeLoadDialog();
				showTost("登录会话过期，请重新登录!");
				startActivity(new Intent(ShareActivity.this, LoginActivity.class));
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5668:
			// Forwarding only happens when the social config returns a handler for this request
			// code.
			UMSsoHandler ssoHandler = UMengUtil.getUMSocialService(this).getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.share_weixin_layout:
			// Each share case repeats this guard so no share helper is called with null values.
			if (shareInfo == null) {
				showTost("邀请信息获取中,请稍后再试...");
				break;
			}
			// 微信
			UMengUtil.share2Weixin(this, shareInfo.getTitle(), shareInfo.getContent(),
					shareInfo.getUrl(), R.drawable.ic_launcher);
			break;
		case R.id.share_weixinq_layout:
			if (shareInfo == null) {
				showTost("邀请信息获取中,请稍后再试...");
				break;
			}
			// 朋友圈
			UMengUtil.share2WeixinCircle(this, shareInfo.getContent(),
					shareInfo.getContent(), shareInfo.getUrl(), R.drawable.ic_launcher);
			break;
		case R.id.share_qq_layout:
			if (shareInfo == null) {
				showTost("邀请信息获取中,请稍后再试...");
				break;
			}
			// QQ
			UMengUtil.share2QQ(this, shareInfo.getTitle(), shareInfo.getContent(),
					shareInfo.getUrl(), R.drawable.ic_launcher);
			break;
		case R.id.share_weibo_layout:
			if (shareInfo == null) {
				showTost("邀请信息获取中,请稍后再试...");
				break;
			}
			// 新浪微博
			UMengUtil.share2Sina(this, shareInfo.getTitle(), shareInfo.getContent(),
					shareInfo.getUrl(), R.drawable.ic_launcher);
			break;
		case R.id.share_qzone_layout:
			if (shareInfo == null) {
				showTost("邀请信息获取中,请稍后再试...");
				break;
			}
			// QQ空间
			UMengUtil.share2QZone(this, shareInfo.getTitle(), shareInfo.getContent(),
					shareInfo.getUrl(), R.drawable.ic_launcher);
			break;
		default:
			break;
		}
	}
}
