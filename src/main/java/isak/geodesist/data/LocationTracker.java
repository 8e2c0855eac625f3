/*
 * Tracks the device position through the GPS and network providers of Android's LocationManager.
 * It keeps the best last fix and the current satellite list, and notifies registered FixListeners.
 * The constructor seeds the last fix, the provider flags and the satellites from the manager.
 * start registers a LocationHandler and a GpsStatusHandler, and stop removes them. Accepted fixes
 * are stored in LastFixHolder, and satellite changes in FixTracker, before listeners are told.
 */
package isak.geodesist.data;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import isak.geodesist.engine.Engine;

import java.util.concurrent.CopyOnWriteArrayList;

////////////////////////////////////////////////////////////////////////////////////////////////////
public final class LocationTracker {
    public enum UpdateInterval {
        High,
        Low;

        /**
         * High passes a minimum time of 0 to requestLocationUpdates; Low asks for at least 4000 ms
         * between updates.
         */
        public long getMillis() {
            return (this == Low) ? 4000L : 0;
        }
    }

    /**
     * onFixChanged receives each accepted fix, onFixReady signals that the satellite list changed,
     * and onProvidersChanged receives the provider bit flags.
     */
    public interface FixListener {
        void onFixChanged(LocationFix location);
        void onFixReady();
        void onProvidersChanged(int providers);
    }

    public LocationTracker(Engine engine) {
        updateInterval = UpdateInterval.High;

        this.engine = engine;
        locationListener = null;
        started = false;

        gpsStatusListener = new GpsStatusHandler();
        locationManager = (LocationManager)this.engine.getContext().getSystemService(Context.LOCATION_SERVICE);

        lastFix = new LastFixHolder();
        fixTracker = new FixTracker();
        listeners = new ListenerList();
        // Runs last because it writes to lastFix, enabledProviders and fixTracker, which are all
        // created above.
        loadLastKnownFix();
    }

    public static boolean isGpsFlagSet(int providers) {
        // Tests bit 1, the GPS flag: 3 or 1 gives true, while 2 or 0 gives false.
        return (providers & 1) == 1;
    }

    /**
     * Stops the tracker, then nulls every field, so any later call on this tracker fails with
     * NullPointerException.
     */
    public void dispose() {
        stop();
        listeners.clearListeners();
        fixTracker.reset();
        listeners = null;
        fixTracker = null;
        lastFix = null;
        locationListener = null;
        gpsStatusListener = null;
        locationManager = null;
        engine = null;
    }

    ///////////////////////////////////////////////////////////////////////
    // Listener registration
    public void addListener(FixListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(FixListener listener) {
        this.listeners.remove(listener);
    }

    ///////////////////////////////////////////////////////////////////////
    // Property setters
    public synchronized void setUpdateInterval(UpdateInterval updateInterval) {
        // An interval equal to the current one returns early, so no new registration is made.
        if (this.updateInterval == updateInterval) {
            return;
        }
        long interval = updateInterval.getMillis();
        this.updateInterval = updateInterval;
        // While the tracker is stopped, the new interval takes effect at the next start.
        if (started) {
            requestUpdates(interval);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Property getters
    public LocationFix getLastFix() {
        return this.lastFix.getFix();
    }

    public int getEnabledProviders() {
        return this.enabledProviders;
    }

    ///////////////////////////////////////////////////////////////////////
    public synchronized void start() {
        if (this.started) {
            return;
        }
        // Location updates are registered before the GPS status listener; stop removes them in the
        // reverse order.
        requestUpdates(this.updateInterval.getMillis());
        locationManager.addGpsStatusListener(gpsStatusListener);
        this.started = true;
    }

    public synchronized void stop() {
        if (!this.started) {
            return;
        }
        locationManager.removeGpsStatusListener(gpsStatusListener);
        stopUpdates();
        this.started = false;
    }

    /**
     * Pass an existing list to refill it without allocating; passing null creates a new one. The
     * copy is made under the FixTracker lock, so the caller gets a consistent snapshot.
     */
    public SatelliteList fillSatellites(SatelliteList list) {
        if (list == null) {
            list = new SatelliteList();
        }
        fixTracker.copyTo(list);
        return list;
    }

    private void requestUpdates(long timeDelta) {
        // Callbacks for both providers are delivered on the engine thread's Looper.
        Looper looper = engine.getThread().getLooper();
        LocationHandler updateListener = new LocationHandler();

        // Each provider is requested separately, so a failure for one, such as an absent provider,
        // does not stop the other.
        try {
            this.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    timeDelta, 0,
                    updateListener, looper);
        } catch(Exception ignored) {
        }
        try {
            this.locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    timeDelta, 0,
                    updateListener, looper);
        } catch(Exception ignored) {
        }

        // The previous handler is removed only after the new one is registered, so changing the
        // interval leaves no gap without updates.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = updateListener;
    }

    private void loadLastKnownFix() {
        Location gpsLoc = null;
        try {
            gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        Location netLoc = null;
        try {
            netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        LocationFix lastFix;
        // Picks the GPS fix unless the network fix is at least 15000 ms newer by wall-clock time.
        // With GPS at t, a network fix at t+20000 wins, but one at t+10000 loses. With neither
        // fix, the last fix stays null.
        if (gpsLoc == null) {
            lastFix = (netLoc != null) ? new LocationFix(netLoc,0) : null;
        } else if (netLoc == null) {
            lastFix = new LocationFix(gpsLoc,0);
        } else {
            lastFix = (netLoc.getTime() - gpsLoc.getTime() >= 15000L)
                    ? new LocationFix(netLoc,0)
                    : new LocationFix(gpsLoc,0);
        }
        // These fixes carry a monotonic timestamp of 0. isRecent is therefore false for them once
        // uptime passes 5 seconds.
        this.lastFix.setFix(lastFix);

        enabledProviders = 0;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enabledProviders |= 1;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            enabledProviders |= 2;
        }
        // Seeds the satellite list before start. The changed result is not needed, because no
        // listener can be registered yet.
        fixTracker.updateFromManager(locationManager);
    }

    private void stopUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static class LastFixHolder {
        /**
         * Written by LocationHandler on the engine looper thread and read through getLastFix by
         * other callers, hence the synchronized accessors.
         */
        private LocationFix fix = null;

        synchronized LocationFix getFix() {
            return fix;
        }
        synchronized void setFix(LocationFix fix) {
            this.fix = fix;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static class FixTracker {
        private SatelliteList satellites = new SatelliteList();
        private GpsStatus gpsStatus = null;

        FixTracker() {
        }

        void reset() {
            this.satellites = null;
        }

        synchronized void copyTo(SatelliteList list) {
            list.copyFrom(this.satellites);
        }

        synchronized boolean updateFromManager(LocationManager manager) {
            // Passing the previous GpsStatus lets the manager refill that object; the first call
            // passes null.
            gpsStatus = manager.getGpsStatus(gpsStatus);
            Iterable<GpsSatellite> newSatellites = gpsStatus.getSatellites();

            boolean changed = false;
            // Reports a change whenever either the stored list or the new list has satellites.
            // Every status event while satellites are visible therefore counts as a change, even
            // if nothing differs.
            if (satellites.isEmpty() && !newSatellites.iterator().hasNext()) {
                // Nothing was changed
            } else {
                satellites.update(newSatellites);
                changed = true;
            }
            return changed;
        }

        /**
         * Returns true only when there were satellites to remove.
         */
        synchronized boolean clearIfNotEmpty() {
            boolean changed = false;
            if (satellites.isEmpty()) {
                // Nothing was changed
            } else {
                satellites.clear();
                changed = true;
            }
            return changed;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static class ListenerList {
        private CopyOnWriteArrayList<FixListener> listeners = new CopyOnWriteArrayList<>();

        ListenerList() {
        }

        void clearListeners() {
            this.listeners.clear();
            this.listeners = null;
        }

        synchronized void add(FixListener listener) {
            // A listener that is already present is not added twice, so it gets one callback per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        synchronized void remove(FixListener listener) {
            listeners.remove(listener);
        }

        /**
         * Callbacks run while holding this lock. A callback may add or remove a listener: the
         * loop goes on over the list as it was when the notification began.
         */
        synchronized void notifyFixChanged(LocationFix location) {
            for (FixListener listener : listeners) {
                listener.onFixChanged(location);
            }
        }

        synchronized void notifyProvidersChanged(int providers) {
            for (FixListener listener : listeners) {
                listener.onProvidersChanged(providers);
            }
        }

        synchronized void notifyFixReady() {
            for (FixListener listener : listeners) {
                listener.onFixReady();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class LocationHandler implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location androidFix) {
            LocationFix newFix = new LocationFix(androidFix, SystemClock.elapsedRealtime());

            // Allow network fixes only if there are no satellite fixes or they're older than 15 sec
            boolean fixValid = (newFix.getSource() == LocationFix.FixSource.Satellites);
            // Example: a last satellite fix stamped 100000 and a network fix at 110000 differ by
            // 10000 ms, so the network fix is dropped; at 116000 it is accepted.
            if (!fixValid) {
                LocationFix lastFix = LocationTracker.this.lastFix.getFix();
                fixValid =
                        (lastFix == null) ||
                        (lastFix.getSource() != LocationFix.FixSource.Satellites) ||
                        (LocationFix.elapsedBetween(lastFix, newFix) >= 15000L);
            }

            if (fixValid) {
                // The holder is updated before listeners run, so a listener that calls getLastFix
                // sees the new fix.
                LocationTracker.this.lastFix.setFix(newFix);
                LocationTracker.this.listeners.notifyFixChanged(newFix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Other provider names change no flag, but listeners are still notified with the
            // unchanged value.
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                LocationTracker.this.enabledProviders |= 1;
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                LocationTracker.this.enabledProviders |= 2;
            }
            LocationTracker.this.listeners.notifyProvidersChanged(LocationTracker.this.enabledProviders);
        }

        @Override
        public void onProviderDisabled(String provider) {
            boolean invalidated = false;
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                LocationTracker.this.enabledProviders &= ~1;
                // Disabling GPS empties the satellite list, while the last fix is kept.
                invalidated = LocationTracker.this.fixTracker.clearIfNotEmpty();
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                LocationTracker.this.enabledProviders &= ~2;
            }
            LocationTracker.this.listeners.notifyProvidersChanged(LocationTracker.this.enabledProviders);
            // onFixReady follows only when satellites were actually cleared.
            if (invalidated) {
                LocationTracker.this.listeners.notifyFixReady();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class GpsStatusHandler implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            // Other GPS events, such as start, stop or first fix, are ignored.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                if (LocationTracker.this.fixTracker.updateFromManager(LocationTracker.this.locationManager)) {
                    LocationTracker.this.listeners.notifyFixReady();
                }
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private Engine engine;
    private UpdateInterval updateInterval;

    // Bit flags of enabled providers: 1 = GPS, 2 = network
    private int enabledProviders;
    private LastFixHolder lastFix;
    private FixTracker fixTracker;
    private GpsStatusHandler gpsStatusListener;
    private LocationManager locationManager;
    private ListenerList listeners;
    /**
     * The handler currently registered for location updates, or null when stopped; each
     * requestUpdates call replaces it.
     */
    private LocationHandler locationListener;
    private boolean started;
}
