/*
 * Stores a snapshot of GPS satellites, with those used in the current fix placed first, plus their
 * count. FixTracker refills it through update, and callers get copies through copyFrom.
 */
package isak.geodesist.data;

import android.location.GpsSatellite;

import java.util.ArrayList;

public class SatelliteList {
    private ArrayList<GpsSatellite> satellites = new ArrayList<>(32);
    private int usedInFixCount = 0;

    public GpsSatellite getSatellite(int index) {
        return this.satellites.get(index);
    }

    /**
     * Copies references only, so both lists then share the same GpsSatellite objects.
     */
    public void copyFrom(SatelliteList other) {
        this.satellites.clear();
        this.satellites.addAll(other.satellites);
        this.usedInFixCount = other.usedInFixCount;
    }

    public void clear() {
        this.satellites.clear();
        this.usedInFixCount = 0;
    }

    public void update(Iterable<GpsSatellite> newSatellites) {
        clear();
        // Add satellites used in fix first, then add the other ones to end
        for (GpsSatellite sat : newSatellites) {
            if (sat.usedInFix()) {
                satellites.add(sat);
                ++usedInFixCount;
            }
        }
        // This second pass iterates newSatellites again, so the source must allow repeated
        // iteration. For example, A unused and B and C used gives B, C, A with a used count of 2,
        // so indexes below getUsedInFixCount hold the used satellites.
        for (GpsSatellite sat : newSatellites) {
            if (!sat.usedInFix()) {
                satellites.add(sat);
            }
        }
    }

    public boolean isEmpty() {
        return satellites.isEmpty();
    }

    public int size() {
        return satellites.size();
    }

    public int getUsedInFixCount() {
        return this.usedInFixCount;
    }
}
