/*
 * Writes the default shared preferences that the settings screen stores into, then reads them back
 * through the AppPreferences singleton as FormatSettings, bar positions and first-start flags. The
 * update methods return a bit mask of what changed since the previous read, and 0 when nothing
 * did. Each test releases the singleton before taking it again, so a new instance reads the store
 * afresh.
 */
package isak.geodesist.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import isak.geodesist.format.AngleFormat;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.SignMode;
import isak.geodesist.format.SignStyle;
import isak.geodesist.format.SpeedUnit;
import isak.geodesist.format.TimeZoneMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the settings screen's stored values become formats, bar positions and first-start flags. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /**
     * Edits made here reach AppPreferences only through an update call or a new instance.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private AppPreferences preferences;

    @After
    public void release() {
        // Releases the singleton so the next test does not reuse an instance holding this test's
        // values.
        if (preferences != null) preferences.releaseInstance();
    }

    private AppPreferences open() {
        // Releasing first makes getInstance build a new object, which is how the persistence test
        // checks what was stored.
        if (preferences != null) preferences.releaseInstance();
        return preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void defaultsMatchTheSettingsScreen() {
        // Nothing has been stored yet, so these are the defaults.
        FormatSettings formats = open().getFormats();
        assertEquals(CoordinateFormat.DMS, formats.coordinateFormat);
        assertEquals(AngleFormat.DMS, formats.angleFormat);
        assertTrue(formats.compact);
        assertEquals(SignStyle.Prefixed, formats.signStyle);
        assertEquals(SignMode.Prefixed, formats.signMode);
        assertEquals(TimeZoneMode.Local, formats.timeZoneMode);
        assertEquals(SpeedUnit.KMPH, formats.speedUnit);
        assertEquals(AppPreferences.BarPosition.Top, preferences.getBarPositions().portrait);
        assertEquals(AppPreferences.BarPosition.Left, preferences.getBarPositions().landscape);
        // On an empty store both first-start flags read true.
        assertTrue(preferences.getHelloShown());
        assertTrue(preferences.getPrivacyHintShown());
    }

    @Test
    public void eachKeyFeedsItsFormatAndUpdateReportsEveryChange() {
        open();
        // Seven keys change at once. The list values are stored as index strings and the false
        // easting as a boolean. commit writes synchronously, so the update call sees them.
        stored.edit().putString("formats_angular", "0").putString("formats_geodetic", "0")
                .putBoolean("formats_gk_yshift", false).putString("formats_latitude", "0")
                .putString("formats_longitude", "1").putString("formats_timezone", "0")
                .putString("formats_velocity", "3").commit();
        // Each changed key sets its own bit, and 0x7F is the seven low bits set together.
        assertEquals(0x7F, preferences.updateFormats());
        FormatSettings formats = preferences.getFormats();
        assertEquals(CoordinateFormat.Degrees, formats.coordinateFormat);
        assertEquals(AngleFormat.Degrees, formats.angleFormat);
        assertFalse(formats.compact);
        assertEquals(SignStyle.Signed, formats.signStyle);
        assertEquals(SignMode.Signed, formats.signMode);
        assertEquals(TimeZoneMode.UTC, formats.timeZoneMode);
        assertEquals(SpeedUnit.KT, formats.speedUnit);
        stored.edit().putString("formats_angular", "2").commit();
        // Only the "formats_angular" key changed, so only bit 0x01 is set, and the code maps its
        // value "2" to CoordinateFormat.Alidad.
        assertEquals(0x01, preferences.updateFormats());
        assertEquals(CoordinateFormat.Alidad, preferences.getFormats().coordinateFormat);
        // A second update with nothing new stored reports no change.
        assertEquals(0, preferences.updateFormats());
    }

    @Test
    public void barPositionUpdateFlagsTheOrientationThatChanged() {
        open();
        stored.edit().putString("actionbar_portrait", "1").commit();
        // Portrait "1" maps to Bottom and is reported as bit 1.
        assertEquals(1, preferences.updateBarPositions());
        stored.edit().putString("actionbar_landscape", "3").commit();
        // Landscape "3" maps to Right and is reported as bit 2. Portrait is unchanged since the
        // last call, so bit 1 is not set again.
        assertEquals(2, preferences.updateBarPositions());
        assertEquals(AppPreferences.BarPosition.Bottom, preferences.getBarPositions().portrait);
        assertEquals(AppPreferences.BarPosition.Right, preferences.getBarPositions().landscape);
        assertEquals(0, preferences.updateBarPositions());
    }

    @Test
    public void firstStartFlagsAreKeptForTheNextInstance() {
        // The setters write through to the store, because a fresh instance reads them back as
        // false.
        open().setHelloShown(false);
        preferences.setPrivacyHintShown(false);
        open();
        assertFalse(preferences.getHelloShown());
        assertFalse(preferences.getPrivacyHintShown());
        // A value written straight into the store is what the next instance reads.
        stored.edit().putBoolean("hints_hello", true).commit();
        assertTrue(open().getHelloShown());
    }
}
