// Stand-in for the WeChat open SDK (not the real library): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * This is empty here. WeChat's BaseReq declares getType and checkArgs.
 */
public abstract class BaseReq {
}
