/*
 * Keeps fix and satellite status icons current on a set of ImageViews and passes fix and satellite
 * updates on to registered listeners. The constructor subscribes to a LocationTracker and raises
 * its update interval. release() unsubscribes, lowers the interval, cancels posted work and clears
 * every list. Tracker callbacks only record the newest value inside one of three Runnable
 * updaters, under that updater's lock, and post it to the host once. The posted run then applies
 * the value to the shared fields, the views and the listeners. A fourth Runnable, FixTimeout,
 * turns the fix icon gray once the current fix goes stale.
 */
package isak.geodesist.ui.app;

import android.widget.ImageView;

import isak.geodesist.data.LocationFix;
import isak.geodesist.data.LocationTracker;
import isak.geodesist.data.SatelliteList;

import isakov.android.isak.geodesist.R;

import java.util.LinkedList;

@SuppressWarnings("RedundantIfStatement")
public class GpsStatusIcons
{
    // The idea is to hide actual updating logic from visible updating.
    // When receive location update, only schedule update (first add final values
    // to appropriate holders, and the 'logic' will move their final values to
    // the 'visible' fields when current master message loop will come to 'visible' part).

    private UiController host;

    /**
     * Receives the current provider flags and the satellite list held by this object.
     */
    public interface InfoListener
    {
        void onInfoUpdate(int gpsFlags, SatelliteList satelliteList);
    }

    public interface FixListener
    {
        void onFixUpdate(LocationFix fix);
    }

    /**
     * While true, icon views keep their old image, but the fields and listeners still update.
     */
    private boolean suspended;
    private LocationTracker locationProvider = null;
    private ProviderListenerAdapter providerListener;
    private LinkedList<FixListener> fixListeners;
    private LinkedList<InfoListener> infoListeners;
    private LinkedList<ImageView> statusViews;
    private LinkedList<ImageView> iconViews;
    private LocationFix currentFix;
    private int satelliteMode;
    private SatelliteList satelliteInfo;

    private FixTimeout fixTimeout;
    private FixUpdater fixUpdater;
    private SatelliteUpdater satelliteUpdater;
    private InfoUpdater infoUpdater;

    /**
     * Drawable ids for the current state. They are set on a view when it is added, when the state
     * changes while not suspended, and in refreshIcons.
     */
    private int fixIcon;
    private int satelliteIcon;

    /**
     * Indexed by AccuracyClass ordinal, so the enum's order must match these three entries.
     */
    private static final int[] locationIcons = new int[] {
            R.drawable.ic_action_location_red,
            R.drawable.ic_action_location_yellow,
            R.drawable.ic_action_location_green,};

    public GpsStatusIcons(UiController host, LocationTracker location)
    {
        this.host = host;
        this.locationProvider = location;

        // Starts suspended when the host is inactive, so icon changes are not pushed to views
        // until refreshIcons is called.
        suspended = !host.isActive();

        providerListener = new ProviderListenerAdapter();
        fixListeners = new LinkedList<FixListener>();
        infoListeners = new LinkedList<InfoListener>();
        iconViews = new LinkedList<ImageView>();
        statusViews = new LinkedList<ImageView>();
        fixTimeout = new FixTimeout();
        fixUpdater = new FixUpdater();
        satelliteUpdater = new SatelliteUpdater();
        infoUpdater = new InfoUpdater();

        currentFix = locationProvider.getLastFix();
        if (currentFix!=null)
        {
            long stale = currentFix.timeUntilStale();
            // A last fix within 500 ms of going stale counts as obsolete: it shows gray and no
            // timeout is armed. With stale = 3000, the accuracy color shows and the check fires
            // after 3000 ms.
            boolean obsolete = stale<=500L;

            fixIcon = fixIconFor(currentFix.getAccuracyClass(), !obsolete);
                if (!obsolete)
                    fixTimeout.scheduleTimeout(stale);
        } else
            fixIcon = R.drawable.ic_action_location_gray;

        satelliteMode = locationProvider.getEnabledProviders();
        // The list returned here is kept and passed back to fillSatellites on later refreshes.
        satelliteInfo = locationProvider.fillSatellites(null);
        satelliteIcon = satelliteIconFor(satelliteMode, satelliteInfo.getUsedInFixCount()>0);

        // Stays High for this object's lifetime; release sets it back to Low.
        locationProvider.setUpdateInterval(LocationTracker.UpdateInterval.High);
        locationProvider.addListener(providerListener);
    }

    public LocationFix getCurrentFix()
    {
        return currentFix;
    }

    /**
     * Ignores duplicates. A new view shows the current fix icon at once, even while suspended.
     */
    public void addIconView(ImageView view)
    {
        if (!iconViews.contains(view))
        {
            iconViews.add(view);
            view.setImageResource(fixIcon);
        }
    }

    public void addFixListener(FixListener callback)
    {
        if (!fixListeners.contains(callback))
            fixListeners.add(callback);
    }

    public void addInfoListener(InfoListener callback)
    {
        if (!infoListeners.contains(callback))
            infoListeners.add(callback);
    }

    public SatelliteList getSatelliteInfo()
    {
        return satelliteInfo;
    }

    public void removeIconView(ImageView view)
    {
        iconViews.remove(view);
    }

    public void removeFixListener(FixListener callback)
    {
        fixListeners.remove(callback);
    }

    public void removeInfoListener(InfoListener callback)
    {
        infoListeners.remove(callback);
    }

    /**
     * Unsubscribing first keeps tracker callbacks away from the updaters before they are nulled.
     * Removing the posted runnables keeps any pending run from touching the cleared fields.
     */
    public void release()
    {
        locationProvider.removeListener(providerListener);
        locationProvider.setUpdateInterval(LocationTracker.UpdateInterval.Low);

        statusViews.clear();
        iconViews.clear();
        fixListeners.clear();
        infoListeners.clear();
        satelliteInfo.clear();

        host.removeCallbacks(fixTimeout);
        host.removeCallbacks(fixUpdater);
        host.removeCallbacks(satelliteUpdater);
        host.removeCallbacks(infoUpdater);

        fixTimeout = null;
        fixUpdater = null;
        satelliteUpdater = null;
        infoUpdater = null;
        statusViews = null;
        iconViews = null;
        fixListeners = null;
        infoListeners = null;
        satelliteInfo = null;
        currentFix = null;
        locationProvider = null;
        host = null;
    }

    public void addStatusView(ImageView view)
    {
        if (!statusViews.contains(view))
        {
            statusViews.add(view);
            view.setImageResource(satelliteIcon);
        }
    }

    public void removeStatusView(ImageView view)
    {
        statusViews.remove(view);
    }

    // Stops updating the icon views until refreshIcons() is called;
    // the state itself is still tracked and listeners are still notified.
    public void suspend()
    {
        suspended = true;
    }

    /**
     * Pushes icons that changed while suspended, then resumes live updates.
     */
    public void refreshIcons()
    {
        for (ImageView view : iconViews)
            view.setImageResource(fixIcon);
        for (ImageView view : statusViews)
            view.setImageResource(satelliteIcon);
        suspended = false;
    }

    public static int fixIconFor(LocationFix.AccuracyClass quality, boolean valid)
    {
        if (valid)
            return locationIcons[quality.ordinal()];
        else
            return R.drawable.ic_action_location_gray;
    }

    /**
     * GPS off gives the disabled icon whatever the fix. GPS on with at least one satellite used in
     * the fix gives the exist icon; otherwise it gives the none icon.
     */
    public static int satelliteIconFor(int mode, boolean validFix)
    {
        if (!LocationTracker.isGpsFlagSet(mode))
            return R.drawable.ic_action_satellite_disabled;
        else if (validFix)
            return R.drawable.ic_action_satellite_exist;
        else
            return R.drawable.ic_action_satellite_none;
    }

    /**
     * Turns each tracker callback into a scheduling call; none of them touch views directly.
     */
    private class ProviderListenerAdapter implements LocationTracker.FixListener
    {
        @Override
        public void onFixReady()
        {
            infoUpdater.schedule();
        }

        @Override
        public void onProvidersChanged(int flags)
        {
            satelliteUpdater.scheduleMode(flags);
        }

        @Override
        public void onFixChanged(LocationFix fix)
        {
            fixUpdater.scheduleFix(fix);
        }
    }

    private class FixUpdater implements Runnable
    {
        private LocationFix pending = null;
        private int pendingIcon;

        /**
         * Coalesces fixes: only the first fix since the last run posts. Later fixes overwrite
         * pending, so the run sees the newest one. The icon is always computed with valid set to
         * true.
         */
        synchronized void scheduleFix(LocationFix fix)
        {
            pendingIcon = fixIconFor(fix.getAccuracyClass(), true);
            if (pending==null)
                host.post(this);
            pending = fix;
        }

        /**
         * Clearing pending under the lock makes the next scheduleFix post again.
         */
        private synchronized int takePendingFix()
        {
            currentFix = pending;
            pending = null;
            return pendingIcon;
        }

        @Override
        public void run()
        {
            int icon = takePendingFix();
            // Arms a stale check 5000 ms out unless one is already pending. A pending check reads
            // timeUntilStale of whatever fix is current when it fires.
            fixTimeout.scheduleTimeout(5000L);

            if (fixIcon!=icon)
            {
                fixIcon = icon;
                if (!suspended)
                for (ImageView view : iconViews)
                    view.setImageResource(fixIcon);
            }
            // Listeners are told about every fix, even when the icon did not change.
            for (FixListener client : fixListeners)
                client.onFixUpdate(currentFix);
        }
    }

    private class SatelliteUpdater implements Runnable
    {
        private int targetMode;
        /**
         * True means no run is posted; mode changes before the run only overwrite targetMode.
         */
        private boolean firstChange = true;

        synchronized void scheduleMode(int mode)
        {
            targetMode = mode;
            if (firstChange)
            {
                firstChange = false;
                host.post(this);
            }
        }

        private synchronized void applyMode()
        {
            satelliteMode = targetMode;
            firstChange = true;
        }

        @Override
        public void run()
        {
            applyMode();
            // With GPS off, the list is emptied so listeners receive no satellites.
            if (LocationTracker.isGpsFlagSet(satelliteMode))
                locationProvider.fillSatellites(satelliteInfo);
            else
                satelliteInfo.clear();

            int icon = satelliteIconFor(satelliteMode, satelliteInfo.getUsedInFixCount()>0);
            if (satelliteIcon!=icon)
            {
                satelliteIcon = icon;
                if (!suspended)
                    for (ImageView view : statusViews)
                        view.setImageResource(satelliteIcon);
            }
            for (InfoListener client : infoListeners)
                client.onInfoUpdate(satelliteMode, satelliteInfo);
        }
    }

    private class InfoUpdater implements Runnable
    {
        /**
         * Several onFixReady calls before a run produce a single post. clearScheduled runs first
         * so that a callback during the run posts again.
         */
        private boolean scheduled = false;

        private synchronized void clearScheduled()
        {
            scheduled = false;
        }

        synchronized void schedule()
        {
            if (!scheduled)
            {
                host.post(this);
                scheduled = true;
            }
        }

        @Override
        public void run()
        {
            clearScheduled();
            // Refills the list without checking the GPS flag, unlike SatelliteUpdater.
            locationProvider.fillSatellites(satelliteInfo);
            int icon = satelliteIconFor(satelliteMode, satelliteInfo.getUsedInFixCount()>0);
            if (satelliteIcon!=icon)
            {
                satelliteIcon = icon;
                if (!suspended)
                    for (ImageView view : statusViews)
                        view.setImageResource(satelliteIcon);
            }
            for (InfoListener client : infoListeners)
                client.onInfoUpdate(satelliteMode, satelliteInfo);
        }
    }

    private class FixTimeout implements Runnable
    {
        private boolean scheduled = false;

        /**
         * Allows only one pending check; requests are ignored until run finishes and clears the
         * flag.
         */
        void scheduleTimeout(long delayMs)
        {
            if (scheduled)
                return;

            scheduled = true;
            host.postDelayed(this, delayMs);
        }

        @Override
        public void run()
        {
            long stale = currentFix.timeUntilStale();
            // With 2000 ms left, the check is reposted for 2000 ms and stays scheduled. At 500 ms
            // or less the icon goes gray and the flag is cleared, so the next fix can arm it
            // again.
            if (stale>500L)
            {
                // still fresh: check again later, staying scheduled
                host.postDelayed(this, stale);
                return;
            }
            if (fixIcon!=R.drawable.ic_action_location_gray)
            {
                fixIcon = R.drawable.ic_action_location_gray;
                if (!suspended)
                    for (ImageView view : iconViews)
                        view.setImageResource(fixIcon);
            }
            scheduled = false;
        }
    }
}
