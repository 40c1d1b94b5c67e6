/*
 * Shows a fixed help page on applying for a driving licence, handing its title and text to
 * TextPageActivity from the no-argument constructor.
 */
package com.telvivo.bdxc.activity;

public class ApplicationDriverLicenseActivity extends TextPageActivity {

    public ApplicationDriverLicenseActivity() {
        super("驾照申领",
                "1. 年满18周岁、身体条件符合要求的人员可以申请机动车驾驶证。\n\n" +
                "2. 报名时需提供身份证，并到指定医院完成体检。\n\n" +
                "3. 依次参加科目一（交通法规理论）、科目二（场地驾驶技能）、科目三（道路驾驶技能和安全文明驾驶常识）考试。\n\n" +
                "4. 全部科目考试合格后，车管所在规定时间内核发驾驶证，新领证后有12个月的实习期。");
    }
}
