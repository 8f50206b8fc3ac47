/*
 * Stands in for the uni-app runtime's base class of native modules: the host sets
 * mUniSDKInstance before it calls the module's @UniJSMethod methods.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
