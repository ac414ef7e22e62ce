/*
 * Holds the order most recently set by the pay centre in one static slot, so pay channels can read
 * its fields without being handed the order.
 */
package com.netease.npsdk.base;

/**
 * The order being paid now, outside Google Play.
 */
public class NomOrderInfo {
    /**
     * Starts as an empty order, so the getters return empty strings and zeros before any payment.
     * If setOrderInfo is given null, every getter throws.
     */
    private static OrderInfo current = new OrderInfo();

    public static void setOrderInfo(OrderInfo orderInfo) {
        current = orderInfo;
    }

    public static String getOrderId() {
        return current.getOrderId();
    }

    public static String getProductId() {
        return current.getProductId();
    }

    public static String getProductName() {
        return current.getProductName();
    }

    public static long getTotalFee() {
        return current.getTotalFee();
    }

    public static String getCurrentcyType() {
        return current.getCurrentcyType();
    }

    public static String getCallbackUrl() {
        return current.getCallbackUrl();
    }

    public static String getCallbackInfo() {
        return current.getCallbackInfo();
    }

    public static int getOrderType() {
        return current.getOrderType();
    }

    public static long getGameId() {
        return current.getGameId();
    }
}
