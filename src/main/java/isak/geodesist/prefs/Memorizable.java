/*
 * State that an object writes into a preferences editor and that a factory rebuilds from
 * preferences.
 */
package isak.geodesist.prefs;

import android.content.SharedPreferences;

public interface Memorizable {
    public interface Factory {
        public Memorizable restore(SharedPreferences preferences);
    }

    void save(SharedPreferences.Editor editor);
}
