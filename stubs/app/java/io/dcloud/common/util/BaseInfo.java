/*
 * Stand-in for the DCloud host's BaseInfo: where the host keeps its apps' files. The host
 * (WXSDKInstance) points sBaseFsAppsPath at the app's own storage; PDR is the app's folder there.
 */
package io.dcloud.common.util;

public class BaseInfo {
    public static String sBaseFsAppsPath;
    public static String PDR = "HBuilder";
}
