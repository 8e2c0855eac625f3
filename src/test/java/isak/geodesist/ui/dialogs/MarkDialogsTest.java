/*
 * Tests the name checks of the mark dialogs on a Marks page seeded with Alpha and Bravo, and the
 * wording of the delete dialog's count. A refused name must leave the dialog open and show a
 * toast, while the edit dialog accepts the mark's own name. The rename dialog treats an unchanged
 * name as taken but still closes. The delete dialog is built directly with a callback that does
 * nothing and is shown once for each count.
 */
package isak.geodesist.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.ui.app.UiController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The name checks of the mark edit and rename dialogs, and the delete dialog's count in words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class MarkDialogsTest {
    private final Start app = new Start();

    @Before
    public void openMarksPage() {
        app.startAccepted();
        app.tap("ic_action_marks");
        app.tap("ic_action_expand");
        for (String name : new String[] {"Alpha", "Bravo"}) {
            app.tap("ic_action_marks_new");
            app.type("markNameEditText", name);
            app.type("geoLatitudeDegrEditText", "55");
            app.type("geoLongitudeDegrEditText", "37");
            app.tap("Save");
        }
    }

    @After
    public void stop() {
        app.stop();
    }

    private void refused(String name, String toast) {
        app.type("markNameEditText", name);
        app.tap("positiveButton");
        assertEquals(toast, app.lastToast());
        // The dump starts with "[dialog]" while a dialog is on top, so this shows the refusal kept
        // it open.
        assertTrue(app.dump().startsWith("[dialog]"));
    }

    @Test
    public void editDialogRefusesEmptyAndTakenNamesButKeepsTheMarksOwn() {
        app.tap("ic_action_marks_new");
        app.type("geoLatitudeDegrEditText", "56");
        app.type("geoLongitudeDegrEditText", "38");
        refused("", "Enter a name.");
        refused("Alpha", "A mark with this name already exists.");
        app.back();
        app.longPress("Alpha");
        app.tap("Edit");
        refused("Bravo", "A mark with this name already exists.");
        // Typing the mark's own name again while editing is accepted.
        app.type("markNameEditText", "Alpha");
        app.type("geoAltitudeEditText", "99");
        app.tap("positiveButton");
        assertEquals("Mark updated.", app.lastToast());
        assertTrue(app.dump().contains("markNameTextView: Alpha"));
    }

    @Test
    public void renameDialogRefusesEmptyAndTakenNamesAndClosesOnTheSameName() {
        app.longPress("Bravo");
        app.tap("Rename");
        refused("", "Enter a name.");
        refused("Alpha", "A mark with this name already exists.");
        app.type("markNameEditText", "Bravo");
        app.tap("positiveButton");
        assertEquals("A mark with this name already exists.", app.lastToast());
        assertTrue(app.dump().startsWith("[MainActivity]"));
    }

    @Test
    public void deleteDialogCountsTheMarksInWords() {
        MarksDeleteDialog dialog = new MarksDeleteDialog(UiController.getInstance(), ids -> { });
        // The wording follows a plural rule in which 1 and 21 take "mark" while 3, 5, 11 and 22
        // take "marks", so counts ending in 1, other than 11, are singular.
        String[] expected = {"1 mark", "3 marks", "5 marks", "11 marks", "21 mark", "22 marks"};
        for (String words : expected) {
            // Only the array's length matters here; the ids are all zero.
            dialog.setSelectedIds(new long[Integer.parseInt(words.split(" ")[0])]);
            dialog.show();
            // Lets the dialog appear, or go away, before the dump is read.
            app.settle();
            assertTrue(app.dump(), app.dump().contains("messageTextView: " + words + " will be deleted."));
            dialog.dismiss();
            app.settle();
        }
    }
}
