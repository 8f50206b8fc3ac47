/*
 * Stand-in for the Weibo share SDK's entry point (com.sina.weibo.sdk), which can't be had: the API
 * it makes reads the result extras the Weibo app returns with ("_weibo_resp_errcode", "_weibo_resp_errstr").
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
