package isak.geodesist.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.Distance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkRenameDialogTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    private void rename(String from, String to) {
        app.longPress(from);
        app.tap("Rename");
        app.type("markNameEditText", to);
        app.tap("Rename");
    }

    @Test
    public void renameAndEditRefuseAnEmptyOrTakenName() {
        app.start();
        app.tap("I accept the privacy policy");
        app.tap("outside");
        app.tap("outside");
        MarkDatabase marks = UiController.getInstance().getMapSettings();
        for (String name : new String[] {"A", "C"}) {
            LocationFix fix = new LocationFix(CoordinateConverter.ofGeodetic(Datum.WGS84, new GeodeticPoint(1, 0.5, 0)),
                    5, Angle.ZERO, Distance.ZERO, LocationFix.FixSource.User, 1000);
            assertTrue(marks.cache.insertMark(new Waypoint.Builder(name, fix)));
        }
        app.tap("ic_action_marks");

        rename("A", "");
        assertTrue(app.dump().contains("toast: Enter a name."));
        app.type("markNameEditText", "C");
        app.tap("Rename");
        assertTrue(app.dump().contains("toast: A mark with this name already exists."));
        app.type("markNameEditText", "D");
        app.tap("Rename");
        assertNull(app.dialog());
        assertEquals("Mark updated.", app.lastToast());
        assertNotNull(marks.cache.marks.getByName("D"));
        assertNull(marks.cache.marks.getByName("A"));

        // D now sorts after C: C is still found taken (slip 4).
        rename("D", "C");
        assertEquals("A mark with this name already exists.", app.lastToast());
        assertNotNull(app.dialog());
        app.back();

        // The edit dialog checks the same way.
        app.longPress("C");
        app.tap("Edit");
        app.type("markNameEditText", "D");
        app.tap("Save");
        assertTrue(app.dump().contains("toast: A mark with this name already exists."));
        app.type("markNameEditText", "");
        app.tap("Save");
        assertTrue(app.dump().contains("toast: Enter a name."));
    }
}
