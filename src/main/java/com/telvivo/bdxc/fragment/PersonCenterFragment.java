/*
 * Shows the signed-in user's profile header and one of three menus (general, coach or student),
 * and routes each menu tap to the matching screen. onCreateView inflates the layout,
 * onActivityCreated binds the header and menu containers, and onResume picks the logged-in or
 * logged-out state from the cached UserInfoVO and the stored "token" preference. setUserInfo fills
 * the header and, by user type, shows the coach or student menu and binds its entries to this
 * fragment. onClick starts most screens only after checking the token and, for some entries, the
 * user type.
 */
package com.telvivo.bdxc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.BankListActivity;
import com.telvivo.bdxc.activity.ChangeQuoteActivity;
import com.telvivo.bdxc.activity.LoginActivity;
import com.telvivo.bdxc.activity.MessageActivity;
import com.telvivo.bdxc.activity.MyOrderActivity;
import com.telvivo.bdxc.activity.MyWalletActivity;
import com.telvivo.bdxc.activity.RegistrationInformationActivity;
import com.telvivo.bdxc.activity.SettingActivity;
import com.telvivo.bdxc.activity.ShareActivity;
import com.telvivo.bdxc.activity.TicketsActivity;
import com.telvivo.bdxc.activity.TimeChargeActivity;
import com.telvivo.bdxc.activity.TimeChargeStudentActivity;
import com.telvivo.bdxc.activity.UserInforActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.model.UserInfoVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.util.Utils;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Settings icon in the title bar; a tap goes to the same screen as the tv_setting menu entry.
     */
    private ImageView titlebar_right;
    /**
     * Header block with avatar, name and phone, visible only in the logged-in state chosen by
     * onResume.
     */
    private LinearLayout account_layout;
    private TextView login;
    private ImageView img_person_head;
    private TextView tv_person_name;
    private TextView tv_person_phone;
    /**
     * Menu shown while logged out; setUserInfo hides it whenever cached user info is applied.
     */
    private LinearLayout allLayout;
    /**
     * Menu shown for type "1" users; its entries share view IDs with the student menu.
     */
    private LinearLayout coachLayout;
    /**
     * Menu shown for users of any type other than "1".
     */
    private LinearLayout studentLayout;

    //教练
    private TextView tv_person_mine_wallet;
    /**
     * These entry fields are not bound in onActivityCreated; setUserInfo assigns them on every
     * call from whichever menu it shows, so they stay null until it first runs and afterwards
     * point at the copy in the last shown menu.
     */
    private TextView tv_person_coach_center;
    private TextView tv_person_bind_bankcard;
    private TextView tv_person_modify_offer;
    private TextView tv_person_message_center;
    private TextView tv_person_charge_timer;
    private TextView tv_person_invite_friend;
    private TextView tv_setting;

    //学员
    private TextView tv_person_student_center;
    private TextView tv_person_mine_order;//我的订单
    private TextView tv_change_quote;
    private TextView tv_person_apply_notice;
    private TextView tv_person_car_dollar;
    private TextView tv_tickets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_person_center, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the view built by onCreateView, which has already run when
        // onActivityCreated is called, so the lookups here find the inflated layout.
        titlebar_right = (ImageView) getView().findViewById(R.id.titlebar_right);
        titlebar_right.setOnClickListener(this);

        // The row is only given this listener and is not kept in a field.
        getView().findViewById(R.id.userInfo).setOnClickListener(this);

        account_layout = (LinearLayout) getView().findViewById(R.id.account_layout);
        login = (TextView) getView().findViewById(R.id.login);

        img_person_head = (ImageView) getView().findViewById(R.id.user_icon);
        tv_person_name = (TextView) getView().findViewById(R.id.tv_person_name);
        tv_person_phone = (TextView) getView().findViewById(R.id.tv_person_phone);

        // onResume and setUserInfo switch these three containers so that exactly one menu is
        // visible at a time.
        allLayout = (LinearLayout) getView().findViewById(R.id.allLayout);
        coachLayout = (LinearLayout) getView().findViewById(R.id.coachLayout);
        studentLayout = (LinearLayout) getView().findViewById(R.id.studentLayout);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The header and menu are refreshed only when the fragment becomes visible, from the
        // cached user info alone. Unlike onResume, the token is not checked and the login button
        // and account block are left as they are.
        if (isVisibleToUser){
            UserInfoVO bean = MyApplication.getUserInfo(getActivity());
            if (bean != null){
                setUserInfo(bean);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The account layout is shown only when both cached user info and a non-empty "token"
        // preference exist. If either is missing, the default avatar, the login button and the
        // general menu are shown instead.
        UserInfoVO bean = MyApplication.getUserInfo(getActivity());
        // Example: cached user info is present but the stored token is empty, so the else branch
        // shows the logged-out screen anyway.
        if (bean != null && !Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))) {
            setUserInfo(bean);
            account_layout.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        } else {
            // Resets the avatar because an earlier setUserInfo may have loaded the user's picture
            // into this view.
            img_person_head.setImageResource(R.drawable.common_def);
            allLayout.setVisibility(View.VISIBLE);
            coachLayout.setVisibility(View.GONE);
            studentLayout.setVisibility(View.GONE);

            login.setVisibility(View.VISIBLE);
            // The login button gets its listener only here, the first time the logged-out state is
            // shown; setting it again replaces the same listener.
            login.setOnClickListener(this);
            account_layout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Fills the header from the bean and shows the coach or student menu, then binds that menu's
     * entries to onClick. It is called from both onResume and setUserVisibleHint, so it re-finds
     * the views and rebinds the listeners on every call.
     */
    private void setUserInfo(UserInfoVO bean) {
        ImageUtils.displayCommon(bean.getUrl(),img_person_head);
        tv_person_name.setText(bean.getNick_name());
        tv_person_phone.setText(bean.getMobile());

        // Only the exact string "1" selects the coach menu. "2" or any other value falls to the
        // student menu.
        if (bean.getType().equals("1")){
            //教练
            allLayout.setVisibility(View.GONE);
            coachLayout.setVisibility(View.VISIBLE);
            studentLayout.setVisibility(View.GONE);

            // The same IDs exist in both menus, so the search starts from coachLayout to bind the
            // coach copy and not the student one.
            tv_person_mine_wallet = (TextView) coachLayout.findViewById(R.id.tv_person_mine_wallet);
            tv_person_mine_wallet.setOnClickListener(this);
            tv_person_coach_center = (TextView) coachLayout.findViewById(R.id.tv_person_coach_center);
            tv_person_coach_center.setOnClickListener(this);
            tv_person_bind_bankcard = (TextView) coachLayout.findViewById(R.id.tv_person_bind_bankcard);
            tv_person_bind_bankcard.setOnClickListener(this);
            tv_person_modify_offer = (TextView) coachLayout.findViewById(R.id.tv_person_modify_offer);
            tv_person_modify_offer.setOnClickListener(this);
            tv_person_message_center = (TextView) coachLayout.findViewById(R.id.tv_person_message_center);
            tv_person_message_center.setOnClickListener(this);
            tv_person_charge_timer = (TextView) coachLayout.findViewById(R.id.tv_person_charge_timer);
            tv_person_charge_timer.setOnClickListener(this);
            tv_person_invite_friend = (TextView) coachLayout.findViewById(R.id.tv_person_invite_friend);
            tv_person_invite_friend.setOnClickListener(this);
            tv_setting = (TextView) coachLayout.findViewById(R.id.tv_setting);
            tv_setting.setOnClickListener(this);

        }else {
            //学员
            allLayout.setVisibility(View.GONE);
            coachLayout.setVisibility(View.GONE);
            studentLayout.setVisibility(View.VISIBLE);

            // The search is scoped to studentLayout for the same reason: the coach menu holds
            // views with these IDs too.
            tv_person_mine_wallet = (TextView) studentLayout.findViewById(R.id.tv_person_mine_wallet);
            tv_person_mine_wallet.setOnClickListener(this);
            tv_person_student_center = (TextView) studentLayout.findViewById(R.id.tv_person_student_center);
            tv_person_student_center.setOnClickListener(this);
            tv_person_mine_order = (TextView) studentLayout.findViewById(R.id.tv_person_mine_order);
            tv_person_mine_order.setOnClickListener(this);
            tv_person_bind_bankcard = (TextView) studentLayout.findViewById(R.id.tv_person_bind_bankcard);
            tv_person_bind_bankcard.setOnClickListener(this);
            tv_person_apply_notice = (TextView) studentLayout.findViewById(R.id.tv_person_apply_notice);
            tv_person_apply_notice.setOnClickListener(this);
            tv_person_message_center = (TextView) studentLayout.findViewById(R.id.tv_person_message_center);
            tv_person_message_center.setOnClickListener(this);
            tv_person_charge_timer = (TextView) studentLayout.findViewById(R.id.tv_person_charge_timer);
            tv_person_charge_timer.setOnClickListener(this);
            tv_person_car_dollar = (TextView) studentLayout.findViewById(R.id.tv_person_car_dollar);
            tv_person_car_dollar.setOnClickListener(this);
            tv_person_invite_friend = (TextView) studentLayout.findViewById(R.id.tv_person_invite_friend);
            tv_person_invite_friend.setOnClickListener(this);
            tv_setting = (TextView) studentLayout.findViewById(R.id.tv_setting);
            tv_setting.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view ID. The coach and student copies of an entry share an ID, so one
        // case serves both. An ID without a case does nothing.
        switch (v.getId()) {
            // Login opens without any token check; this button is visible only in the logged-out
            // state.
            case R.id.login:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;

            case R.id.titlebar_right:
                startActivity(new Intent(getActivity(), SettingActivity.class));// 设置
                break;

            case R.id.tv_person_mine_wallet: //我的钱包
                // Where Utils.isEmpty reports the stored "token" preference empty, the user is
                // sent to login instead of the target screen. Most cases below repeat this guard.
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                }
                break;

            // After the token check, missing user info sends the user to login. Type "2" gets a
            // refusal toast, and every other type, "1" included, opens UserInforActivity.
            case R.id.tv_person_coach_center: //教练个人中心
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        if (userInfo.getType().equals("2")) {
                            Toast.makeText(getActivity(), "对不起，你不是教练...", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), UserInforActivity.class));
                        }
                    }
                }
                break;

            // Mirror of the coach entry: type "1" is refused, and every other type opens the same
            // UserInforActivity.
            case R.id.tv_person_student_center: //学员个人中心
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        if (userInfo.getType().equals("1")) {
                            Toast.makeText(getActivity(), "对不起，你不是学员...", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), UserInforActivity.class));
                        }
                    }
                }
                break;

            // Only type "2" opens the order list, and other types get a toast. If cached user info
            // is null, the tap does nothing.
            case R.id.tv_person_mine_order: //我的订单
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo != null) {
                        if (userInfo.getType().equals("2")) {
                            startActivity(new Intent(getActivity(), MyOrderActivity.class));
                        } else {
                            Toast.makeText(getActivity(), "只有学员才能进入", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Needs only a token and not a user type, so both menus reach the bank card list.
            case R.id.tv_person_bind_bankcard: //绑定银行卡
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), BankListActivity.class));
                }
                break;

            // Type is compared against "1" here, while the coach-centre case refuses "2". A user
            // of any third type is therefore admitted there but refused here.
            case R.id.tv_person_modify_offer: //修改报价
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    // Only type "1" opens the quote editor; a missing cached user is sent to login,
                    // every other type gets the not-a-coach toast.
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo == null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else if (userInfo.getType().equals("1")) {
                        startActivity(new Intent(getActivity(), ChangeQuoteActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "对不起，你不是教练...", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Opens with no token or type check, so it works while logged out.
            case R.id.tv_person_apply_notice: //报名须知
                startActivity(new Intent(getActivity(), RegistrationInformationActivity.class));
                break;

            case R.id.tv_person_message_center: //消息中心
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                }
                break;

            // Type "2" opens the student timer screen and any other type the coach one. If cached
            // user info is null, nothing opens.
            case R.id.tv_person_charge_timer: //计时收费
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo != null) {
                        if (userInfo.getType().equals("2")) {
                            startActivity(new Intent(getActivity(), TimeChargeStudentActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), TimeChargeActivity.class));
                        }
                    }
                }
                break;

            // Same rule as the order entry: only type "2" reaches TicketsActivity, and null user
            // info leaves the tap without effect.
            case R.id.tv_person_car_dollar: //车票
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    UserInfoVO userInfo = MyApplication.getUserInfo(getActivity());
                    if (userInfo != null) {
                        if (userInfo.getType().equals("2")) {
                            startActivity(new Intent(getActivity(), TicketsActivity.class));
                        } else {
                            Toast.makeText(getActivity(), "只有学员才能进入", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Needs only the token. Both menus share this entry.
            case R.id.tv_person_invite_friend: //邀请好友
                if (Utils.isEmpty(PreferencesUtils.getString(getActivity(),"token"))){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                }
                break;

            // No token check, so settings open whether or not the user is logged in, just like the
            // title bar icon.
            case R.id.tv_setting: // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

        }
    }
}
