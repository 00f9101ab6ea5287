// Stand-in for LocationClient of the Baidu location SDK (com.baidu.location, not served by any registry). It takes
// the location from Android's LocationManager (and the address from the Geocoder when one is present), or reports
// that there is none.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    /** How long start() waits for a first fix before it reports that there is none. */
    private static final long FIX_TIMEOUT_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private LocationListener updateListener;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            deliver(null, null);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Looks for the location once: the last known one, else the next fix within 10 s, else none. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Positions come from Android's LocationManager, using only the GPS and network providers,
        // whereas the Baidu SDK uses its own positioning; locationNotify and needLocationDescribe
        // are ignored here.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = fine || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (manager == null || !coarse) {
            // Every failure is reported as TypeCriteriaException (62), whereas the Baidu SDK also
            // has other failure codes, such as 63 for a network error.
            deliver(null, null);
            return;
        }
        List<String> providers = new ArrayList<>();
        if (fine && option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location best = null;
        String bestProvider = null;
        for (String provider : providers) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
                bestProvider = provider;
            }
        }
        if (best != null || providers.isEmpty()) {
            deliver(best, bestProvider);
            return;
        }
        final String provider = providers.get(0);
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacks(timeout);
                stopUpdates();
                deliver(location, provider);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        manager.requestSingleUpdate(provider, updateListener, Looper.getMainLooper());
        handler.postDelayed(timeout, FIX_TIMEOUT_MS);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(timeout);
        stopUpdates();
    }

    private void stopUpdates() {
        if (updateListener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(updateListener);
            }
            updateListener = null;
        }
    }

    private void deliver(Location location, String provider) {
        final BDLocation result = new BDLocation();
        if (location != null) {
            result.locType = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            // These are the platform's WGS-84 coordinates, whatever coorType asks for, whereas the
            // Baidu SDK returns them in the requested system, such as gcj02 or bd09ll.
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            // The address comes from Android's Geocoder, so it stays null when there is no
            // Geocoder or the lookup fails, whereas the Baidu SDK resolves addresses through its
            // own service.
            if (option.needAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        result.city = address.getLocality();
                        result.district = address.getSubLocality();
                        result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    }
                } catch (Exception e) {
                    // No address: the coordinates are still reported.
                }
            }
        }
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
