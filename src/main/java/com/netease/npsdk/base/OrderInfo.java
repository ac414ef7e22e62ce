/*
 * Carries one order's fields, copied from the game's NPPayInfo. The order can travel in an Intent
 * extra because it is Serializable, or be stored as JSON text and rebuilt later. toOrderJson
 * writes each field under a fixed key and fromOrderJson reads the same keys back, so the two must
 * be changed together.
 */
package com.netease.npsdk.base;

import com.netease.npsdk.helper.NPPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An order being paid (total fee in cents); empty strings and zeros when new.
 */
public class OrderInfo implements Serializable {
    private String orderId = "";
    private String productId = "";
    private String productName = "";
    private long totalFee;
    private String currentcyType = "";
    private String callbackUrl = "";
    private String callbackInfo = "";
    private int orderType;
    private long gameId;

    public OrderInfo() {
    }

    /**
     * Copies each field as it is, so a null set on the NPPayInfo passes through. In toOrderJson,
     * JSONObject.put with a null value then removes that key instead of writing it.
     */
    public OrderInfo(NPPayInfo payInfo) {
        orderId = payInfo.getOrderId();
        productId = payInfo.getProductId();
        productName = payInfo.getProductName();
        totalFee = payInfo.getTotalFee();
        currentcyType = payInfo.getCurrencyType();
        callbackUrl = payInfo.getCallbackUrl();
        callbackInfo = payInfo.getCallbackInfo();
        orderType = payInfo.getOrderType();
        gameId = payInfo.getGameId();
    }

    public String toOrderJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", productId);
            json.put("productName", productName);
            // Written as a JSON number, and read back with optLong under the same key.
            json.put("totalFee", totalFee);
            json.put("currentcyType", currentcyType);
            json.put("callbackUrl", callbackUrl);
            json.put("callbackInfo", callbackInfo);
            json.put("orderType", orderType);
            json.put("gameId", gameId);
        } catch (JSONException e) {
            // With literal keys and integral numbers put cannot fail here, so a JSONException is
            // treated as a program error rather than returned.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The order of toOrderJson's text; null when the text is not an order. */
    public static OrderInfo fromOrderJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            OrderInfo order = new OrderInfo();
            // A missing key falls back to a default: optString gives an empty string and
            // optLong/optInt give 0. So the text {} yields an empty order, not null. The opt
            // getters also coerce, so {"totalFee":"150"} gives totalFee 150.
            order.orderId = json.optString("orderId");
            order.productId = json.optString("productId");
            order.productName = json.optString("productName");
            order.totalFee = json.optLong("totalFee");
            order.currentcyType = json.optString("currentcyType");
            order.callbackUrl = json.optString("callbackUrl");
            order.callbackInfo = json.optString("callbackInfo");
            order.orderType = json.optInt("orderType");
            order.gameId = json.optLong("gameId");
            return order;
        } catch (JSONException e) {
            // Reached only when the text is not a JSON object, for example plain text or an array.
            return null;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public String getCurrentcyType() {
        return currentcyType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getGameId() {
        return gameId;
    }
}
