/*
 * Mutable holder the game fills with setters before calling pay. The pay centre copies its fields
 * into a new OrderInfo, so changing this object afterwards does not reach the order in progress.
 */
package com.netease.npsdk.helper;

/**
 * What the game says of an order (total fee in cents).
 */
public class NPPayInfo {
    /**
     * Strings start empty and numbers start at zero, so unset fields travel as empty values rather
     * than null. A setter given null stores null.
     */
    private String orderId = "";
    private String productId = "";
    private String productName = "";
    /**
     * A whole number of cents, so 1.99 in the order's currency is 199.
     */
    private long totalFee;
    /**
     * Copied into OrderInfo's currentcyType field and sent under that JSON key.
     */
    private String currencyType = "";
    private String callbackUrl = "";
    private String callbackInfo = "";
    private int orderType;
    private long gameId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }
}
