/*
 * Builds the order-info chunk by writing one order record into the packet writer inherited from
 * the base chunk builder, under the ORDER_INFO tag. Each record has the same field sequence:
 * current time, product name, total fee, user id, user extend string, order id, callback URL,
 * order type, callback info, game id, product id and currency type. The three constructors differ
 * only in where the values come from: the order saved in GoogleConfigs, the static NomOrderInfo
 * values, or a freshly constructed OrderInfo. All writing happens inside the constructors.
 */
package com.netease.npsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.NomOrderInfo;
import com.netease.npsdk.base.OrderInfo;
import com.netease.npsdk.pay.google.GoogleConfigs;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.PacketWriter;
import com.netease.npsdk.utils.PacketWriterChunkBuilder;

/**
 * NPSDK订单信息
 */
public class OrderInfoChunkBuilder extends PacketWriterChunkBuilder {

    /**
     * Passed to the base constructor by every constructor below, so each chunk this class produces
     * carries the same tag.
     */
    private static final int TAG = NPSdkProtocol.ORDER_INFO;

    /**
     * Writes the saved order when one exists with a non-empty order id. Otherwise it writes the
     * static NomOrderInfo values, using the same layout as setOrderFromMemory.
     */
    public OrderInfoChunkBuilder(Context context) {
        super(TAG);
        OrderInfo orderInfo = GoogleConfigs.getInstance(context).getOrderInfo();
        // A saved order with a null or empty order id is treated the same as having no saved
        // order.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderId())) {
            LogHelper.log("OrderInfo+++3++++++" + NomOrderInfo.getOrderId());
            PacketWriter packetWriter = getPacketWriter();
            // The write order and widths (U64, length-prefixed UTF-8, U32, U8) must stay the same
            // in every branch and helper, because readers decode fields by position.
            packetWriter.writeU64(System.currentTimeMillis());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getProductName());
            // The fee is narrowed by the int cast before being written as four bytes, so any part
            // that does not fit an int is lost.
            packetWriter.writeU32((int) NomOrderInfo.getTotalFee());
            packetWriter.writeU64(UserInfo.getUserId());
            packetWriter.writeUTF8WithULEB128Length(UserInfo.getExtend());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getOrderId());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCallbackUrl());
            packetWriter.writeU8(NomOrderInfo.getOrderType());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCallbackInfo());
            packetWriter.writeU64(NomOrderInfo.getGameId());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getProductId());
            packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCurrentcyType());
        } else {
            LogHelper.log("OrderInfo+++4++++++" + orderInfo.getOrderId());
            PacketWriter packetWriter = getPacketWriter();
            packetWriter.writeU64(System.currentTimeMillis());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductName());
            packetWriter.writeU32((int) orderInfo.getTotalFee());
            packetWriter.writeU64(UserInfo.getUserId());
            packetWriter.writeUTF8WithULEB128Length(UserInfo.getExtend());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getOrderId());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackUrl());
            packetWriter.writeU8(orderInfo.getOrderType());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackInfo());
            packetWriter.writeU64(orderInfo.getGameId());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductId());
            packetWriter.writeUTF8WithULEB128Length(orderInfo.getCurrentcyType());
        }
    }

    /**
     * Writes the saved order only when it matches productId. In every other case it writes the
     * defaults of a new OrderInfo, so a chunk is always produced. productId must not be null,
     * because equals is called on it.
     */
    public OrderInfoChunkBuilder(Context context, String productId) {
        super(TAG);
        OrderInfo orderInfo = GoogleConfigs.getInstance(context).getOrderInfo();
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getOrderId())) {
            setEmptyOrder();
        } else {
            // For example, if the saved product id is "gem_100" and the caller passes "gem_500",
            // the empty record is written instead of the saved one.
            if (productId.equals(orderInfo.getProductId())) {
                LogHelper.log("OrderInfo+++4++++++" + orderInfo.getOrderId());
                PacketWriter packetWriter = getPacketWriter();
                packetWriter.writeU64(System.currentTimeMillis());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductName());
                packetWriter.writeU32((int) orderInfo.getTotalFee());
                packetWriter.writeU64(UserInfo.getUserId());
                packetWriter.writeUTF8WithULEB128Length(UserInfo.getExtend());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getOrderId());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackUrl());
                packetWriter.writeU8(orderInfo.getOrderType());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackInfo());
                packetWriter.writeU64(orderInfo.getGameId());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductId());
                packetWriter.writeUTF8WithULEB128Length(orderInfo.getCurrentcyType());
            } else {
                setEmptyOrder();
            }
        }

    }

    /** The in-memory order alone (NomOrderInfo), for the channels other than Google. */
    public OrderInfoChunkBuilder() {
        super(TAG);
        setOrderFromMemory();
    }

    /**
     * Prints to standard output, in the chunk's field order, the default values that setEmptyOrder
     * writes.
     */
    private void emptyOrderChunkTest() {
        OrderInfo orderInfo = new OrderInfo();
        System.out.println("test start");
        System.out.println("currentTimeMillis  " + System.currentTimeMillis());
        System.out.println("getProductName " + orderInfo.getProductName());
        System.out.println("getTotalFee " + (int) orderInfo.getTotalFee());
        System.out.println("getUserId " + UserInfo.getUserId());
        System.out.println("getExtend " + UserInfo.getExtend());
        System.out.println("getOrderId " + orderInfo.getOrderId());
        System.out.println("getCallbackUrl " + orderInfo.getCallbackUrl());
        System.out.println("getOrderType " + orderInfo.getOrderType());
        System.out.println("getCallbackInfo " + orderInfo.getCallbackInfo());
        System.out.println("getGameId " + orderInfo.getGameId());
        System.out.println("getProductId " + orderInfo.getProductId());
        System.out.println("getCurrentcyType " + orderInfo.getCurrentcyType());
    }

    /**
     * Only the order fields take the defaults of a new OrderInfo. The timestamp is still the
     * current time, and the user id and extend string still come from UserInfo.
     */
    private void setEmptyOrder() {
        OrderInfo orderInfo = new OrderInfo();
        PacketWriter packetWriter = getPacketWriter();
        packetWriter.writeU64(System.currentTimeMillis());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductName());
        packetWriter.writeU32((int) orderInfo.getTotalFee());
        packetWriter.writeU64(UserInfo.getUserId());
        packetWriter.writeUTF8WithULEB128Length(UserInfo.getExtend());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getOrderId());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackUrl());
        packetWriter.writeU8(orderInfo.getOrderType());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getCallbackInfo());
        packetWriter.writeU64(orderInfo.getGameId());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getProductId());
        packetWriter.writeUTF8WithULEB128Length(orderInfo.getCurrentcyType());
    }

    /**
     * Uses the same layout as the other writers but reads every order field from the static
     * NomOrderInfo getters. It ignores any order saved in GoogleConfigs.
     */
    private void setOrderFromMemory() {
        PacketWriter packetWriter = getPacketWriter();
        packetWriter.writeU64(System.currentTimeMillis());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getProductName());
        packetWriter.writeU32((int) NomOrderInfo.getTotalFee());
        packetWriter.writeU64(UserInfo.getUserId());
        packetWriter.writeUTF8WithULEB128Length(UserInfo.getExtend());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getOrderId());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCallbackUrl());
        packetWriter.writeU8(NomOrderInfo.getOrderType());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCallbackInfo());
        packetWriter.writeU64(NomOrderInfo.getGameId());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getProductId());
        packetWriter.writeUTF8WithULEB128Length(NomOrderInfo.getCurrentcyType());
    }

    /**
     * Every field is already written by the constructors, so this override adds nothing to the
     * chunk.
     */
    @Override
    public void buildContent() {

    }
}
