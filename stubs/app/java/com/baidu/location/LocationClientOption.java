/*
 * Stand-in for Baidu Location SDK's LocationClientOption (com.baidu.location), which can't be had:
 * only whether an address is wanted.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
