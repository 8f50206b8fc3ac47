/*
 * Stand-in for the Weibo share SDK's IWeiboHandler (com.sina.weibo.sdk), which can't be had.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
