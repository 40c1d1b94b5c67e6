/*
 * Holds the app's coded enums for follow state, payment method, notice settings, verification-code
 * purpose, real-name verification, message type and driving licence class. Each enum carries a
 * fixed string or int code that callers read through getValue(). getCardType maps a licence class
 * name to its int code. Codes belong to their own enum only: "0" is GOOD in GOOD but UNGOOD in
 * IS_GOOD.
 */
package com.telvivo.bdxc.util;

public class AppTypeUtil {
    /**
     * 关注状态类型
     */
    public enum GOOD {
        // 关注
        GOOD("0"),
        // 取消关注
        CANCLE_GOOD("1");

        /**
         * Code returned by getValue(): "0" for GOOD, "1" for CANCLE_GOOD.
         */
        private final String value;

        GOOD(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 是否关注
     */
    public enum IS_GOOD {
        // 未关注
        UNGOOD("0"),
        // 关注
        GOODED("1");

        private final String value;

        IS_GOOD(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 支付方式
     */
    public enum PAY_TYPE {
        // 支付宝
        ALI_PAY("0"),
        //线下支付
        EXTRA_PAY("1");

        private final String value;

        PAY_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 是否接受提醒
     */
    public enum NOTICE_STATUS_TYPE {
        // 推送通知打开
        UN_NOTICE("0"),
        // 推送通知关闭
        NOTICE("1");

        private final String value;

        NOTICE_STATUS_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 接受提醒设置
     */
    public enum SET_NOTICE_TYPE {
        // 打开推送通知
        SET_NOTICE("0"),
        // 关闭推送通知
        SET_UN_NOTICE("1");

        private final String value;

        SET_NOTICE_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 验证码类型
     */
    public enum VERIFICATION_TYPE {
        // 注册
        REGIST("10"),
        // 找回密码
        FIND_PWD("20"),
        // 免费学车预约
        STUDY_FREE("30");

        /**
         * Codes are two-digit strings ("10", "20", "30"), so compare them as strings, not by
         * numeric value.
         */
        private final String value;

        VERIFICATION_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 实名认证状态
     */
    public enum REAL_NAME_VERIFIE_TYPE {
        // 未实名认证
        UN_VERIFIED(1),
        // 已经实名认证
        ERIFIED(3),
        // 等待认证
        VRIFING(2),
        // 已经实名认证 但是失败
        VRIFI_FALSE(4);
        /**
         * Declaration order differs from code order, so ordinal() is no substitute for getValue():
         * ERIFIED has ordinal 1 but code 3.
         */
        private final int value;

        REAL_NAME_VERIFIE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 消息主类型
     */
    public enum MSG_TYPE {
        // 地图联系
        CALL(1),
        // 认证审核消息
        CER(5),
        //　系统消息
        SYS(6);
        /**
         * The codes 1, 5 and 6 have gaps, so they cannot be used as array indexes or derived from
         * ordinal().
         */
        private final int value;

        MSG_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 驾证类型
     */
    public enum DRIVING_TYPE {
        // A1证类型 大车
        A1(1),
        // B2证类型
        B2(2),
        // C1证类型 小车
        C1(3),
        // C2证类型 小车
        C2(4);

        /**
         * Here each code equals ordinal() + 1, running from A1 = 1 to C2 = 4.
         */
        private final int value;

        DRIVING_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Compares cardName case-sensitively with each constant's name, since toString() is not
     * overridden. For example, "B2" returns 2, while "b2" or an unknown name falls through to 3. A
     * null cardName throws NullPointerException at the first equals call.
     */
    public static int getCardType(String cardName){
        // The default of 3 is C1's code, so any unmatched name is treated as C1.
        int cardType=3;
        if (cardName.equals(AppTypeUtil.DRIVING_TYPE.A1.toString())){
            cardType = AppTypeUtil.DRIVING_TYPE.A1.getValue();
        }else if (cardName.equals(DRIVING_TYPE.B2.toString())){
            cardType = AppTypeUtil.DRIVING_TYPE.B2.getValue();
        }else if (cardName.equals(DRIVING_TYPE.C1.toString())){
            cardType = AppTypeUtil.DRIVING_TYPE.C1.getValue();
        }else if (cardName.equals(DRIVING_TYPE.C2.toString())){
            cardType = AppTypeUtil.DRIVING_TYPE.C2.getValue();
        }
        return cardType;
    }
}
