/*
 * Caches the app's settings from the default shared preferences: the action bar position for
 * portrait and landscape, a set of display formats, and two hint flags. getInstance builds one
 * shared object on the first call and counts callers, and releaseInstance undoes one call; the
 * last release drops the context, preferences and key strings. The constructor must fill the keys
 * and defaults from resources before it reads any preference, because every read depends on them.
 * Cached values change through the setters, which write back to preferences, or through the update
 * methods, which re-read them and return a bit mask of what changed.
 */
package isak.geodesist.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import isak.geodesist.format.AngleFormat;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.SignMode;
import isak.geodesist.format.SignStyle;
import isak.geodesist.format.SpeedUnit;
import isak.geodesist.format.TimeZoneMode;

import isakov.android.isak.geodesist.R;

// reference-counted singleton
@SuppressWarnings("WeakerAccess")
public final class AppPreferences
{
    public enum BarPosition
    {
        Top,
        Bottom,
        Left,
        Right;

        /**
         * Maps a stored list index to a position: 0 to 3 give Top, Bottom, Left and Right in that
         * order. Any other value, negative or too large, falls through to Right instead of
         * throwing.
         */
        private static BarPosition fromIndex(int index)
        {
            switch (index)
            {
                case 0: return Top;
                case 1: return Bottom;
                case 2: return Left;
                case 3:
                default: return Right;
            }
        }
    }

    /**
     * Holds one bar position per screen orientation; updateBarPositions compares the two fields of
     * an old and a new pair separately.
     */
    public static class BarPositions
    {
        public final BarPosition portrait, landscape;

        public BarPositions(BarPosition portrait, BarPosition landscape)
        {
            this.portrait = portrait;
            this.landscape = landscape;
        }
    }

    // singleton
    private static AppPreferences instance;
    /**
     * Counts getInstance calls not yet matched by releaseInstance; the shared instance exists only
     * while this is above zero.
     */
    private static int refCount;

    /**
     * Mirror stored booleans and are written back only when a setter actually changes them.
     */
    private boolean helloShown;
    private boolean privacyHintShown;
    private Context context = null;
    private SharedPreferences preferences = null;
    private BarPositions barPositions;
    private FormatSettings formats;

    /**
     * Filled from string resources by loadResources. Index-valued defaults are kept as text
     * because each read parses the stored string with Integer.valueOf.
     */
    private String actionBarPortraitKey;
    private String actionBarLandscapeKey;
    private String geodeticKey;
    private String latitudeKey;
    private String longitudeKey;
    private String gkYShiftKey;
    private String angularKey;
    private String velocityKey;
    private String timezoneKey;
    private String actionBarPortraitDefault;
    private String actionBarLandscapeDefault;
    private String geodeticDefault;
    private String latitudeDefault;
    private String longitudeDefault;
    private String angularDefault;
    private String velocityDefault;
    private String timezoneDefault;
    private boolean gkYShiftDefault;
    private String helloHintKey;
    private boolean helloHintDefault;

    // each call must be paired with releaseInstance()
    public static AppPreferences getInstance(Context context)
    {
        // Only the first caller's context is used; later callers get the same object and their
        // context is ignored while the count stays above zero.
        if (refCount==0)
            instance = new AppPreferences(context);
        refCount ++;
        return instance;
    }

    private AppPreferences(Context context)
    {
        this.context = context;
        // Must run before the reads below, since readBarPositions, readFormats and the hello flag
        // all use the key and default fields it fills.
        loadResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        barPositions = readBarPositions();
        formats = readFormats();
        helloShown = preferences.getBoolean(helloHintKey, helloHintDefault);
        // The privacy hint uses a literal key rather than a resource key, and it reads as true
        // when nothing is stored.
        privacyHintShown = preferences.getBoolean("privacy_hint", true);
    }

    /**
     * Drops the context, preferences, formats and key strings; barPositions and the hint flags
     * keep their values.
     */
    private void release()
    {
        clearStrings();
        preferences = null;
        formats = null;
        context = null;
    }

    private BarPositions readBarPositions()
    {
        // A stored value that is not a number makes Integer.valueOf throw NumberFormatException
        // out of the constructor or updateBarPositions. An out-of-range number maps to Right.
        return new BarPositions(
            BarPosition.fromIndex(Integer.valueOf(preferences.getString(actionBarPortraitKey, actionBarPortraitDefault))),
            BarPosition.fromIndex(Integer.valueOf(preferences.getString(actionBarLandscapeKey, actionBarLandscapeDefault)))
        );
    }

    private FormatSettings readFormats()
    {
        // Arguments follow the FormatSettings constructor's order. The Y-shift setting is the only
        // boolean here and is read directly with getBoolean.
        return new FormatSettings(
            CoordinateFormat.fromIndex(Integer.valueOf(preferences.getString(angularKey, angularDefault))),
            AngleFormat.fromIndex(Integer.valueOf(preferences.getString(geodeticKey, geodeticDefault))),
            preferences.getBoolean(gkYShiftKey, gkYShiftDefault),
            SignStyle.fromIndex(Integer.valueOf(preferences.getString(latitudeKey, latitudeDefault))),
            SignMode.fromIndex(Integer.valueOf(preferences.getString(longitudeKey, longitudeDefault))),
            TimeZoneMode.fromIndex(Integer.valueOf(preferences.getString(timezoneKey, timezoneDefault))),
            SpeedUnit.fromIndex(Integer.valueOf(preferences.getString(velocityKey, velocityDefault)))
        );
    }

    private void loadResources()
    {
        Resources res = context.getResources();
        actionBarPortraitKey = res.getString(R.string.preference_actionbar_portrait_key);
        actionBarLandscapeKey = res.getString(R.string.preference_actionbar_landscape_key);
        geodeticKey = res.getString(R.string.preference_formats_geodetic_key);
        latitudeKey = res.getString(R.string.preference_formats_latitude_key);
        longitudeKey = res.getString(R.string.preference_formats_longitude_key);
        gkYShiftKey = res.getString(R.string.preference_formats_gk_yshift_key);
        angularKey = res.getString(R.string.preference_formats_angular_key);
        velocityKey = res.getString(R.string.preference_formats_velocity_key);
        timezoneKey = res.getString(R.string.preference_formats_timezone_key);
        actionBarPortraitDefault = res.getString(R.string.preference_actionbar_portrait_default_value);
        actionBarLandscapeDefault = res.getString(R.string.preference_actionbar_landscape_default_value);
        geodeticDefault = res.getString(R.string.preference_formats_geodetic_default_value);
        latitudeDefault = res.getString(R.string.preference_formats_latitude_default_value);
        longitudeDefault = res.getString(R.string.preference_formats_longitude_default_value);
        // Boolean.valueOf gives true only for the text "true", in any letter case; any other
        // resource text gives false.
        gkYShiftDefault = Boolean.valueOf(res.getString(R.string.preference_formats_gk_yshift_default_value));
        angularDefault = res.getString(R.string.preference_formats_angular_default_value);
        velocityDefault = res.getString(R.string.preference_formats_velocity_default_value);
        timezoneDefault = res.getString(R.string.preference_formats_timezone_default_value);
        helloHintKey = res.getString(R.string.preference_hints_hello_key);
        helloHintDefault = Boolean.valueOf(res.getString(R.string.preference_hints_hello_default_value));
    }

    /**
     * Nulls every string key and default; the two boolean defaults are left as they are.
     */
    private void clearStrings()
    {
        actionBarPortraitKey = null;
        actionBarLandscapeKey = null;
        geodeticKey = null;
        latitudeKey = null;
        longitudeKey = null;
        gkYShiftKey = null;
        angularKey = null;
        velocityKey = null;
        timezoneKey = null;
        actionBarPortraitDefault = null;
        actionBarLandscapeDefault = null;
        geodeticDefault = null;
        latitudeDefault = null;
        longitudeDefault = null;
        angularDefault = null;
        velocityDefault = null;
        timezoneDefault = null;
        helloHintKey = null;
    }

    public BarPositions getBarPositions() {return barPositions;}
    /**
     * Writes only when the value differs from the cache. apply() stores the change in the
     * background, so the cached field is what getHelloShown returns.
     */
    public void setHelloShown(boolean value)
    {
        if (helloShown!=value)
        {
            SharedPreferences.Editor editor;
            helloShown = value;
            editor = preferences.edit();
            editor.putBoolean(helloHintKey, helloShown);
            editor.apply();
        }
    }

    public void setPrivacyHintShown(boolean value)
    {
        if (privacyHintShown!=value)
        {
            SharedPreferences.Editor editor;
            privacyHintShown = value;
            editor = preferences.edit();
            editor.putBoolean("privacy_hint", privacyHintShown);
            editor.apply();
        }
    }

    public boolean getHelloShown() {return helloShown;}
    public boolean getPrivacyHintShown() {return privacyHintShown;}
    public FormatSettings getFormats() {return formats;}

    /**
     * Acts on the shared static count. When the count returns to zero, the object drops its
     * references and the next getInstance builds a fresh one from the current preferences.
     */
    public void releaseInstance()
    {
        refCount --;
        if (refCount==0)
        {
            instance.release();
            instance = null;
        }
    }

    // The update methods re-read the tracked values and report what changed.

    final static int BARPOS_PORTRAIT_BIT = 1;
    /**
     * Bits OR'ed into the mask from updateBarPositions; a change to both orientations gives 3.
     */
    final static int BARPOS_LANDSCAPE_BIT = 2;

    /**
     * Re-reads both positions and compares them to the cache. If only landscape moved from Top to
     * Left the result is 2, and 0 means nothing changed; the new pair replaces the cache either
     * way.
     */
    public int updateBarPositions()
    {
        int changed = 0;
        BarPositions update = readBarPositions();

        if (barPositions.landscape!=update.landscape)
            changed |= BARPOS_LANDSCAPE_BIT;
        if (barPositions.portrait!=update.portrait)
            changed |= BARPOS_PORTRAIT_BIT;

        barPositions = update;

        return changed;
    }

    public int updateFormats()
    {
        FormatSettings update = readFormats();
        // The mask comes from the old settings' diff against the new ones, and the new settings
        // replace the cached ones in every case.
        int diff = formats.diff(update);
        formats = update;
        return diff;
    }
}
