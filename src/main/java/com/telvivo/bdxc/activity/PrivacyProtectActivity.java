/*
 * Shows a fixed privacy page, passing its title and text to TextPageActivity from the no-argument
 * constructor.
 */
package com.telvivo.bdxc.activity;

public class PrivacyProtectActivity extends TextPageActivity {

    public PrivacyProtectActivity() {
        super("隐私保护",
                "我们重视您的隐私。注册和使用本应用时，我们会收集您的手机号、姓名、头像和联系地址，用于账户登录、报名学车和预约练车。\n\n" +
                "教练认证时上传的身份证、教练证和驾驶证照片仅用于资格审核，不会用于其他用途。\n\n" +
                "未经您的同意，我们不会向第三方提供您的个人信息，法律法规另有规定的除外。您可以在个人资料中随时修改自己的信息。");
    }
}
