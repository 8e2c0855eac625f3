/*
 * Keeps one Memorizable per key prefix. Each one is restored from a private preferences file the
 * first time its prefix is requested, and all of them are written back through a single editor
 * commit. Callers that ask for the same prefix get the same instance, so they share its state.
 */
package isak.geodesist.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Memorizer {

    private static class Entry {
        final String key;
        Memorizable memorizable;

        Entry(String key, Memorizable memorizable) {
            this.key = key;
            this.memorizable = memorizable;
        }
    }

    private ArrayList<Entry> entries;
    private SharedPreferences preferences = null;

    public Memorizer(Context context) {
        preferences = context.getSharedPreferences("Memorizer.prefs", Context.MODE_PRIVATE);
        entries = new ArrayList<>();
    }

    /**
     * Entries stay sorted by key: the scan stops at the first larger key, and the new entry is
     * inserted at that spot. Example: with keys a and c and prefix b, the scan stops at index 1,
     * giving a, b, c. The factory runs only when the prefix is absent.
     */
    public synchronized Memorizable getOrCreate(String prefix, Memorizable.Factory factory) {
        int idx = 0;
        for (int n = entries.size(); idx < n; idx++) {
            Entry e = entries.get(idx);

            int comp = e.key.compareTo(prefix);
            if (comp == 0) {
                return e.memorizable;
            }

            if (comp > 0) {
                break ;
            }
        }

        Entry e;

        entries.add(idx, e = new Entry(prefix, factory.restore(preferences)));
        return e.memorizable;
    }

    /**
     * Every object writes into one editor before a single commit. Afterwards both fields are null,
     * so this call ends the Memorizer's use.
     */
    public synchronized  void commit() {
        SharedPreferences.Editor editor = preferences.edit();

        for (Entry entry : entries) {
            entry.memorizable.save(editor);
        }

        entries.clear();
        editor.commit();

        entries = null;
        preferences = null;
    }
}
