/*
 * Stand-in for the weex host's page instance: the host makes one for its activity; on start it
 * points the DCloud paths (BaseInfo) at the app's own storage, as the host does.
 */
package com.taobao.weex;

import android.content.Context;

import io.dcloud.common.util.BaseInfo;

import java.io.File;

public class WXSDKInstance {
    private Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
        BaseInfo.sBaseFsAppsPath = context.getExternalFilesDir(null) + File.separator + "apps" + File.separator;
        new File(BaseInfo.sBaseFsAppsPath + BaseInfo.PDR).mkdirs();
    }

    public Context getContext() {
        return mContext;
    }
}
