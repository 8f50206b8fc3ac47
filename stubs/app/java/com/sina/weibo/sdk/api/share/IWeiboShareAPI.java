/*
 * Stand-in for the Weibo share SDK's IWeiboShareAPI (com.sina.weibo.sdk), which can't be had.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    /**
     * Reads the share result the Weibo app put into the intent; false when there is none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
