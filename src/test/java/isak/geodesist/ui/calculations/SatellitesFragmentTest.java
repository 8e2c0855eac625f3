/*
 * Feeds satellite deliveries through Start and checks the satellites page: the counts, the status
 * icon and the rows. The rows are read both from the text dump and from the real row views, which
 * give their background drawables. Each delivery replaces the list, and used satellites come
 * first.
 */
package isak.geodesist.ui.calculations;

import static isak.geodesist.ui.calculations.LocationScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import isak.geodesist.Start;

import isakov.android.isak.geodesist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SatellitesFragmentTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    /** PRN, background and used label of each row, in order: "5 widget_blue Used|...". */
    private String rows() {
        // Each row's background is identified by asking Robolectric's shadow which resource the
        // drawable was created from.
        ViewGroup list = app.activity().findViewById(R.id.satellitesLinearLayout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            text.append(((android.widget.TextView) row.findViewById(R.id.prnTextView)).getText()).append(' ')
                    .append(app.app().getResources().getResourceEntryName(
                            shadowOf(row.getBackground()).getCreatedFromResId())).append(' ')
                    .append(((android.widget.TextView) row.findViewById(R.id.usedTextView)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void showsEachDeliveryWithUsedSatellitesFirst() {
        app.startAccepted();
        app.tap("ic_action_satellite_none");
        // Before any delivery, the count shows a dash.
        assertEquals("-", shown(app, "satellitesCountTextView"));

        // Each array holds PRN, SNR, elevation, azimuth and a used flag, as the checks below bear
        // out: 17 shows SNR 35, elevation 45° and azimuth 30.5° as 30° 30'.
        app.satellites(new double[] {5, 40, 60, 120, 1}, new double[] {12, 30.4, 20, 250, 0},
                new double[] {17, 35, 45, 30.5, 1});
        assertTrue(app.dump().contains("<ic_action_satellite_exist>"));
        assertEquals("3", shown(app, "satellitesCountTextView"));
        assertEquals("2", shown(app, "satellitesUsedTextView"));
        // The used satellites 5 and 17 come before the unused 12 and get the blue background;
        // within each group the order here matches ascending PRN.
        assertEquals("5 widget_blue Used|17 widget_blue Used|12 widget_gray |", rows());
        String dump = app.dump();
        assertTrue(dump.contains("prnTextView: 17\nazimuthTextView: 30° 30'\nelevationTextView: 45° 0'\n"
                + "snrTextView: 35\nusedTextView: Used\nalmanacTextView: Almanac\nephemerisTextView: Ephemeris\n"));
        assertTrue(dump.contains("prnTextView: 12\nazimuthTextView: 250° 0'\nelevationTextView: 20° 0'\n"
                + "snrTextView: 30\nalmanacTextView: Almanac\n"));

        // The second delivery replaces the first, so 5 and 17 are gone, and with no satellite used
        // the icon falls back to none.
        app.satellites(new double[] {12, 31, 21, 251, 0}, new double[] {7, 25, 10, 90, 0});
        assertTrue(app.dump().contains("<ic_action_satellite_none>"));
        assertEquals("2", shown(app, "satellitesCountTextView"));
        assertEquals("0", shown(app, "satellitesUsedTextView"));
        // With nothing used, the rows run 7 then 12, by ascending PRN and not by SNR (25 < 31).
        assertEquals("7 widget_gray |12 widget_gray |", rows());
        assertTrue(app.dump().contains("prnTextView: 12\nazimuthTextView: 251° 0'\nelevationTextView: 21° 0'\nsnrTextView: 31\n"));
    }
}
