/*
 * Stand-in for Baidu Location SDK's listener (com.baidu.location), which can't be had.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
