/*
 * Shows a fixed page of driving-study tips, handing its title and text to TextPageActivity from
 * the no-argument constructor.
 */
package com.telvivo.bdxc.activity;

public class StudyExperienceActivity extends TextPageActivity {

    public StudyExperienceActivity() {
        super("学车经验",
                "1. 科目一要多做模拟题，重点记住扣分和罚款的规定。\n\n" +
                "2. 科目二的倒车入库、侧方停车要找准参考点，练车时多和教练沟通，慢慢控制车速。\n\n" +
                "3. 科目三上路前熟悉灯光操作，起步、变道、转弯前记得看后视镜、打转向灯。\n\n" +
                "4. 每次练车后总结当天的问题，保持心态平稳，考试时不要紧张。");
    }
}
