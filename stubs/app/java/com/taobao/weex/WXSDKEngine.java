/*
 * Stand-in for the weex host's WXSDKEngine (the host isn't rebuilt): the base of a module the host
 * loads, holding the page instance the host gives it.
 */
package com.taobao.weex;

public class WXSDKEngine {

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public abstract void destroy();
    }
}
