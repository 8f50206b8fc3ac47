/*
 * Wraps a Baidu LocationClient. The constructor registers one internal listener that forwards each
 * result to a listener the caller can set or replace. Call initOption before start so that address
 * fields are requested, and call stop to end updates.
 */
package com.ralrovel.spzs.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：取得当前所在的省市区
 */
public class LocationHelper {

    public interface LocationListener {
        void onReceiveLocation(BDLocation location);
    }

    private LocationClient client;
    private LocationListener listener;

    public LocationHelper(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Results that arrive before a listener is set are dropped.
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void initOption() {
        LocationClientOption option = new LocationClientOption();
        // Asks the client to include address details such as province, city and district in each
        // result.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
