/*
 * Shows a fixed coach guide page, handing its title and text to TextPageActivity from the
 * no-argument constructor.
 */
package com.telvivo.bdxc.activity;

public class CoachGuideActivity extends TextPageActivity {

    public CoachGuideActivity() {
        super("教练指南",
                "1. 教练招募：填写真实姓名、教练证号、教龄和所属驾校，并上传身份证、教练证和驾驶证照片，等待审核。\n\n" +
                "2. 修改报价：审核通过后可在个人中心设置培训费和报名费。\n\n" +
                "3. 课程计时：学员到场后在计时收费中点击开始，结束时点击完成，系统按学时计费。\n\n" +
                "4. 我的钱包：学员支付的费用进入账户余额，可绑定银行卡申请提现。");
    }
}
