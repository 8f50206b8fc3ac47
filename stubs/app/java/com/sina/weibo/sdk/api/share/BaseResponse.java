/*
 * Stand-in for the Weibo share SDK's BaseResponse (com.sina.weibo.sdk), which can't be had:
 * the result the Weibo app sends back (0 ok, 1 cancelled, 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
