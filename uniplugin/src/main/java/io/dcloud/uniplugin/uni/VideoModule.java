/*
 * Exposes uni-app JavaScript methods for a native video plugin. init hands the page context,
 * message, callback and two request-header values to the UniBox instance. It also installs default
 * refresh header and footer styles for SmartRefreshLayout. jumpCamera opens CameraActivity once
 * camera permission is granted. updateRSA later replaces only the two header values.
 */
package io.dcloud.uniplugin.uni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.activity.CameraActivity;
import io.dcloud.uniplugin.utils.PermissionUtils;

import uni.dcloud.io.uniplugin_module.R;

public class VideoModule extends UniModule {

    /**
     * Called from JS with no arguments. It does nothing unless the SDK instance is attached and
     * its context is an Activity, because the permission helper needs an Activity.
     */
    @UniJSMethod
    public void jumpCamera() {
        if (null == mUniSDKInstance) return;
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtils.getInstance().permissionCall(activity, PermissionUtils.PermissionCamera, PermissionUtils.PermissionCameraMsg, new PermissionUtils.PermissionCallBack() {
                @Override
                public void permissionChange(boolean isOpen) {
                    // A denied permission ends here silently, and the JS side gets no callback.
                    if (isOpen) {
                        // Sets a static flag in PermissionUtils before launching, so other code
                        // can read that the camera permission was granted.
                        PermissionUtils.isPerOk = true;
                        Intent intent = new Intent(mUniSDKInstance.getContext(), CameraActivity.class);
                        mUniSDKInstance.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Must run before the FileUtils cache-path helpers, because those read the context from
     * UniBox. The callback is only stored here and is not invoked. Any exception, including one
     * from a missing SDK instance, is printed and swallowed.
     */
    @UniJSMethod
    public void init(String msg, String authId, String authorization, UniJSCallback cb) {
        try {
            UniBox.getInstance().setContext(mUniSDKInstance.getContext());
            UniBox.getInstance().setData(msg);
            UniBox.getInstance().setCallBack(cb);
            UniBox.getInstance().setHeader_AuthId(authId);
            UniBox.getInstance().setHeader_Authorization(authorization);
            // These default creators are static on SmartRefreshLayout. They apply to every refresh
            // layout created afterwards, not only to this page.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
                @Override
                public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                    layout.setPrimaryColorsId(android.R.color.transparent, R.color.hui999);
                    return new ClassicsHeader(context);
                }
            });
            SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
                @Override
                public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                    return new ClassicsFooter(context).setDrawableSize(20);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the two header values and leaves the stored context, data and callback
     * untouched. The callback is invoked right away and unconditionally with a fixed confirmation
     * string, so it must not be null.
     */
    @UniJSMethod
    public void updateRSA(String authId, String authorization, UniJSCallback cb) {
        UniBox.getInstance().setHeader_AuthId(authId);
        UniBox.getInstance().setHeader_Authorization(authorization);
        cb.invoke("❤❤---更新update ok");
    }
}
