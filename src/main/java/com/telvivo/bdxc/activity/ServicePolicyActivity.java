/*
 * Shows the fixed terms-of-service page; its title and text go to TextPageActivity from the
 * no-argument constructor, which Android uses to create activities.
 */
package com.telvivo.bdxc.activity;

public class ServicePolicyActivity extends TextPageActivity {

    public ServicePolicyActivity() {
        super("服务条款",
                "欢迎使用本应用。使用本应用即表示您同意以下条款。\n\n" +
                "1. 您应使用本人真实的手机号注册，并妥善保管账户密码，账户下的一切操作由您本人负责。\n\n" +
                "2. 学员报名、预约练车和支付的费用以订单显示为准，已开始的课程按实际学时计费。\n\n" +
                "3. 教练应如实填写资质信息，按约定的时间和地点授课，不得私下收取额外费用。\n\n" +
                "4. 如有违反上述条款的行为，平台有权暂停或注销相关账户。");
    }
}
