/*
 * Shows a fixed student guide page, passing its title and text to TextPageActivity through the
 * no-argument constructor.
 */
package com.telvivo.bdxc.activity;

public class StudentGuideActivity extends TextPageActivity {

    public StudentGuideActivity() {
        super("学员指南",
                "1. 注册登录：使用手机号获取验证码完成注册。\n\n" +
                "2. 报名学车：选择班型或教练，填写报名信息并完成支付。\n\n" +
                "3. 预约练车：报名成功后可预约练车时间，到场后由教练开始计时。\n\n" +
                "4. 支付学时费：练车结束后在计时列表中查看学时并支付费用。\n\n" +
                "5. 评价教练：课程结束后可对教练进行评价，帮助其他学员选择。");
    }
}
