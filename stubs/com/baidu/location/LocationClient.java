// Stand-in for the Baidu Location SDK's LocationClient (not served by any registry)
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each fix is the newest last known location of Android's LocationManager providers, with its address from Android's
 * Geocoder when asked for.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable locate = this::locate;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    private void locate() {
        if (!started) {
            return;
        }
        // Reads the providers' cached last known locations instead of measuring, so a fix can be
        // old or absent; the SDK's client actively locates through its own service.
        Location last = lastKnown();
        boolean needAddress = option.needAddress;
        new Thread(() -> {
            BDLocation fix = toFix(last, needAddress);
            handler.post(() -> {
                if (started) {
                    for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            });
        }).start();
        if (option.scanSpan >= 1000) {
            handler.postDelayed(locate, option.scanSpan);
        }
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
                continue;
            }
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException ignored) {
                // No location permission: this provider gives no fix.
            }
        }
        return best;
    }

    private BDLocation toFix(Location last, boolean needAddress) {
        if (last == null) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, new Address(null, null, null, null, null, null), null);
        }
        android.location.Address a = null;
        if (needAddress) {
            try {
                if (Geocoder.isPresent()) {
                    // Addresses come from Android's Geocoder and are missing when no geocoding
                    // service exists, whereas the SDK resolves them with Baidu's own reverse
                    // geocoding.
                    List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                    a = found == null || found.isEmpty() ? null : found.get(0);
                }
            } catch (Exception ignored) {
                // No geocoding service: the fix has coordinates only.
            }
        }
        Address address = a == null ? new Address(null, null, null, null, null, null)
                : new Address(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null, a.getAdminArea(),
                a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
        return new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy(), address,
                a == null ? null : a.getFeatureName());
    }
}
