/*
 * Numeric payment type codes: the direct channels use small values (5, 2, 14, 12) and the SMART2
 * group uses 1001 to 1003.
 */
package com.netease.npsdk.base;

public class PayConst {
    /**
     * 微信账户支付 toppay
     */
    public static final int PAY_TYPE_WX = 5;

    /**
     * 支付宝支付
     */
    public static final int PAY_TYPE_ALI = 2;

    /**
     * 如意卡支付
     */
    public static final int PAY_TYPE_GASH = 14;

    /**
     * Google支付
     */
    public static final int PAY_TYPE_GOOGLE = 12;

    /**
     * 百川支付 支付宝支付
     */
    public static final int SMART2_ALIPAY = 1001;

    public static final int SMART2_WXPAY = 1002;

    public static final int SMART2_UNIPAY = 1003;
}
