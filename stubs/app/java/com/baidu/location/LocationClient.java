/*
 * Stand-in for Baidu Location SDK's LocationClient (com.baidu.location), which can't be had:
 * on start() it takes the device's last known location and, when an address is wanted and the
 * platform geocoder can name it, hands province, city and district to the listeners once.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!option.needAddress || !Geocoder.isPresent()) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                return;
            }
            List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                BDLocation location = new BDLocation(a.getAdminArea(), a.getLocality(), a.getSubLocality());
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        } catch (Exception e) {
            // no permission or no geocoder service: no location, as the SDK gives none
        }
    }

    public void stop() {
        // the location is handed over within start(); nothing keeps running afterwards
    }
}
