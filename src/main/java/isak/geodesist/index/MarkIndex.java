/*
 * Keeps the loaded waypoints in three lists at once, sorted by id, by name and by location time.
 * All three lists share one IndexEntry per mark. Every add, removal and clear is applied to all
 * three lists, so they always hold the same marks. Each list passes the position of every insert
 * and removal on to its Selections, which keeps their flags aligned with its entries. Lookups by
 * id go through the id list and lookups by name through the name list. update is a removal
 * followed by an add.
 */
package isak.geodesist.index;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class MarkIndex {

    /**
     * One entry object per mark, shared by all three sorted lists.
     */
    private static final class IndexEntry {
        public Waypoint mark;

        public IndexEntry(Waypoint mark) {
            this.mark = mark;
        }
    }

    // Keeps the entries in a fixed order and notifies the attached selections about inserts and removals.
    private abstract static class SortedIndex implements IndexView {

        /**
         * Selections keep one flag per position here, so any change of position must be reported
         * to them.
         */
        protected ArrayList<IndexEntry> items;
        protected LinkedList<Selection> selections;

        protected abstract int insertEntry(IndexEntry entry);

        protected abstract int removeById(long id);

        abstract int indexOfId(long id);

        protected SortedIndex() {
            items = new ArrayList<IndexEntry>(128);
            selections = new LinkedList<Selection>();
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * Descending order mirrors the position. For example, with 5 items, pos 0 reads index 4.
         */
        @Override
        public Waypoint getMark(SortSpec.SortOrder order, int pos) {
            if (order == SortSpec.SortOrder.Ascending)
                return items.get(pos).mark;
            else
                return items.get(items.size() - pos - 1).mark;
        }

        /**
         * Matches by identity and removes only the first match. Once detached, a selection no
         * longer follows inserts or removals.
         */
        void removeSelection(Selection selection) {
            Iterator<Selection> iterator = selections.iterator();
            while (iterator.hasNext())
                if (iterator.next() == selection) {
                    iterator.remove();
                    break;
                }
        }

        /**
         * Ids are removed one at a time, so each returned position is valid for the list as it
         * stands at that moment. An id that is absent gives -1 and is skipped without touching the
         * selections.
         */
        void onMarksRemoved(long[] idList) {
            for (long id : idList) {
                int pos = removeById(id);
                if (pos < 0)
                    continue;
                for (Selection selection : selections)
                    selection.removeAt(pos);
            }
        }

        /**
         * Selections are emptied along with the items, so both stay at size zero.
         */
        void clear() {
            items.clear();
            for (Selection selection : selections)
                selection.reset();
        }

        /**
         * Each selection gets an unselected flag at the same position, which shifts the later
         * flags along with their entries.
         */
        void addEntry(IndexEntry entry) {
            int pos = insertEntry(entry);
            for (Selection selection : selections)
                selection.insertAt(pos);
        }

        /**
         * The new selection has one unselected flag per current entry and follows this list from
         * then on.
         */
        Selection createSelection() {
            Selection selection = new Selection(this);
            selections.add(selection);
            return selection;
        }
    }

    // Sorted by mark id, ascending.
    private static final class IdIndex extends SortedIndex {
        IdIndex() {
        }

        @Override
        protected int insertEntry(IndexEntry entry) {
            // The key is the mark's id. Scanning from the end puts a new entry after any with an
            // equal key, and appending in ascending order costs one comparison.
            long key = entry.mark.getId();
            // The scan from the end breaks at the first id that is less than or equal to the key.
            // The entry goes just after it; if none is found, i ends at -1 and the entry goes at
            // position 0.
            int i = items.size() - 1;
            for (; i >= 0; --i)
                if (items.get(i).mark.getId() <= key)
                    break;
            ++i;
            items.add(i, entry);
            return i;
        }

        @Override
        protected int removeById(long id) {
            // The ascending order allows an early stop. For example, with ids [2, 5, 9], removing
            // 4 stops at 5 and returns -1.
            for (int i = 0, cnt = items.size(); i < cnt; ++i) {
                long markId = items.get(i).mark.getId();
                if (markId == id) {
                    items.remove(i);
                    return i;
                } else if (markId > id)
                    break;
            }
            return -1;
        }

        /**
         * Stops early in the same way as removeById and returns null when the id is absent.
         */
        IndexEntry findEntry(long id) {
            for (IndexEntry entry : items) {
                long markId = entry.mark.getId();
                if (markId == id) {
                    return entry;
                } else if (markId > id)
                    break;
            }
            return null;
        }

        @Override
        int indexOfId(long id) {
            // Scans from the end and stops at the first smaller id.
            for (int i = items.size() - 1; i >= 0; --i) {
                long markId = items.get(i).mark.getId();
                if (markId == id) {
                    return i;
                } else if (markId < id)
                    break;
            }
            return -1;
        }
    }

    // Sorted by name, case-insensitive; lookups still require an exact (case-sensitive) match.
    private static final class NameIndex extends SortedIndex {
        NameIndex() {
        }

        @Override
        protected int insertEntry(IndexEntry entry) {
            // Inserts before the first name that is greater, ignoring case, so names that are
            // equal apart from case keep their insertion order. For example, "b" goes into ["a",
            // "B", "c"] at position 2.
            String name = entry.mark.getName();
            int i = 0;
            for (int cnt = items.size(); i < cnt; ++i)
                if (items.get(i).mark.getName().compareToIgnoreCase(name) > 0)
                    break;
            items.add(i, entry);
            return i;
        }

        /**
         * Walks the run of names that are equal ignoring case, looking for an exact match, and
         * stops once past the run. For example, in ["Alpha", "alpha"], searching for "alpha" skips
         * the first entry and matches the second.
         */
        boolean containsName(String name) {
            for (IndexEntry entry : items) {
                int res = entry.mark.getName().compareToIgnoreCase(name);
                if (res == 0) {
                    if (entry.mark.getName().compareTo(name) == 0)
                        return true;
                } else if (res > 0) {
                    break;
                }
            }
            return false;
        }

        /**
         * Decides on the first exact match. The result is false if that match carries withId or if
         * no exact match exists.
         */
        boolean isNameTakenByOther(String name, long withId) {
            for (IndexEntry entry : items) {
                int res = entry.mark.getName().compareToIgnoreCase(name);
                if (res == 0) {
                    if (entry.mark.getName().compareTo(name) == 0) {
                        return entry.mark.getId() != withId;
                    }
                } else if (res > 0) {
                    break;
                }
            }
            return false;
        }

        @Override
        protected int removeById(long id) {
            // Entries here are not ordered by id, so the whole list may be scanned.
            for (int i = 0, cnt = items.size(); i < cnt; ++i) {
                if (items.get(i).mark.getId() == id) {
                    items.remove(i);
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the first exact match, or null.
         */
        Waypoint getByName(String name) {
            for (IndexEntry entry : items) {
                int res = entry.mark.getName().compareToIgnoreCase(name);
                if (res == 0) {
                    if (entry.mark.getName().compareTo(name) == 0)
                        return entry.mark;
                } else if (res > 0) {
                    break;
                }
            }
            return null;
        }

        @Override
        int indexOfId(long id) {
            for (int i = items.size() - 1; i >= 0; --i) {
                if (items.get(i).mark.getId() == id)
                    return i;
            }
            return -1;
        }
    }

    // Sorted by the time of the mark's location, ascending.
    private static final class TimeIndex extends SortedIndex {
        TimeIndex() {
        }

        @Override
        protected int insertEntry(IndexEntry entry) {
            // Keyed on the location's time, not on the mark's id.
            long key = entry.mark.getLocation().getTime();
            int i = items.size() - 1;
            for (; i >= 0; --i)
                if (items.get(i).mark.getLocation().getTime() <= key)
                    break;
            ++i;
            items.add(i, entry);
            return i;
        }

        @Override
        protected int removeById(long id) {
            // Entries are ordered by time, not id, so the whole list may be scanned.
            for (int i = 0, cnt = items.size(); i < cnt; ++i) {
                if (items.get(i).mark.getId() == id) {
                    items.remove(i);
                    return i;
                }
            }
            return -1;
        }

        @Override
        int indexOfId(long id) {
            for (int i = items.size() - 1; i >= 0; --i) {
                if (items.get(i).mark.getId() == id)
                    return i;
            }
            return -1;
        }
    }

    /**
     * A read-only view of one sorted list, where pos is read according to the given order.
     */
    public static interface IndexView {
        public abstract Waypoint getMark(SortSpec.SortOrder order, int pos);

        public abstract int size();
    }

    // Per-position selection flags that follow the order of the owning index.
    public static final class Selection {
        /**
         * The number of set flags. getMarks and getIds stop scanning once they have found this
         * many.
         */
        private int count;
        private ArrayList<Boolean> flags;
        private SortedIndex owner;

        private Selection(SortedIndex owner) {
            this.owner = owner;
            // Spare capacity leaves room for later inserts.
            flags = new ArrayList<Boolean>(owner.size() + 8);
            for (int i = owner.size() - 1; i >= 0; --i)
                flags.add(false);
            count = 0;
        }

        /**
         * New entries start unselected.
         */
        private void insertAt(int pos) {
            flags.add(pos, false);
        }

        private void removeAt(int pos) {
            // The count drops only if the removed flag was set.
            if (flags.remove(pos).booleanValue())
                --count;
        }

        private void reset() {
            flags.clear();
            count = 0;
        }

        /**
         * Reuses the given collection after clearing it, or makes a new list. Marks are added from
         * the highest position down, which is descending order for the owning list.
         */
        public Collection<Waypoint> getMarks(Collection<Waypoint> waypoints) {
            if (waypoints == null)
                waypoints = new LinkedList<Waypoint>();
            else
                waypoints.clear();
            if (count == 0)
                return waypoints;
            for (int i = flags.size() - 1, found = 0; i >= 0; --i) {
                if (flags.get(i).booleanValue()) {
                    waypoints.add(owner.items.get(i).mark);
                    if (++found == count)
                        break;
                }
            }
            return waypoints;
        }

        public void remove() {
            owner.removeSelection(this);
        }

        /**
         * Replaces any earlier selection. A null array leaves nothing selected, and ids missing
         * from the owning list are ignored.
         */
        public void select(long[] ids) {
            clearAll();

            if (ids == null)
                return;

            for (long id : ids) {
                int pos = owner.indexOfId(id);
                if (pos >= 0) {
                    flags.set(pos, true);
                    ++count;
                }
            }
        }

        /**
         * Maps a descending position the same way getMark does, so positions from a view and from
         * a selection line up.
         */
        public boolean isSelected(SortSpec.SortOrder order, int pos) {
            if (order == SortSpec.SortOrder.Descending)
                pos = flags.size() - pos - 1;
            return flags.get(pos);
        }

        /**
         * Flips one flag, keeps count in step and returns the new state.
         */
        public boolean toggle(SortSpec.SortOrder order, int pos) {
            if (order == SortSpec.SortOrder.Descending)
                pos = flags.size() - pos - 1;
            boolean state = !flags.get(pos);
            flags.set(pos, state);
            count = state ? count + 1 : count - 1;
            return state;
        }

        /**
         * Returns null rather than an empty array when nothing is selected. Ids are listed from
         * the highest position down.
         */
        public long[] getIds() {
            if (count == 0)
                return null;
            long[] ids = new long[count];
            for (int i = flags.size() - 1, j = 0; i >= 0; --i)
                if (flags.get(i)) {
                    ids[j++] = owner.items.get(i).mark.getId();
                    if (j == count)
                        break;
                }
            return ids;
        }

        /**
         * Returns false, changing nothing, if every entry is already selected.
         */
        public boolean selectAll() {
            final int cnt = flags.size();
            if (count == cnt)
                return false;
            count = cnt;
            for (int i = cnt; i > 0; flags.set(--i, true))
                ;
            return true;
        }

        /**
         * Returns false if nothing was selected. select relies on this method to start from an
         * empty selection.
         */
        public boolean clearAll() {
            if (count == 0)
                return false;
            final int cnt = flags.size();
            for (int i = cnt; i > 0; flags.set(--i, false))
                ;
            count = 0;
            return true;
        }
    }

    public static final class SortSpec {

        public SortField field;
        public SortOrder order;

        /**
         * Each constant's ordinal is also its slot in the indexes array.
         */
        public enum SortField {
            Id,
            Name,
            Time;

            public static int getTitleRes() {
                return R.array.marks_list_orderable_fields;
            }
        }

        public enum SortOrder {
            Ascending,
            Descending;

            /**
             * Indexed by ordinal, so the order of the icons must follow the order of the
             * constants.
             */
            private static final int[] ICON_RES ={
                R.drawable.ic_action_order_asc,
                R.drawable.ic_action_order_desc
            };

            public SortOrder opposite() {
                return this == SortOrder.Ascending ? SortOrder.Descending : SortOrder.Ascending;
            }

            public int getIconRes() {
                return ICON_RES[ordinal()];
            }
        }

    }

    /**
     * One sorted list per SortField, indexed by ordinal. The id and name lists are also kept as
     * typed fields for their extra lookups.
     */
    private SortedIndex[] indexes;
    private IdIndex idIndex;
    private NameIndex nameIndex;

    public MarkIndex() {
        indexes = new SortedIndex[SortSpec.SortField.values().length];

        int pos = SortSpec.SortField.Id.ordinal();
        idIndex = new IdIndex();
        indexes[pos] = idIndex;

        pos = SortSpec.SortField.Name.ordinal();
        nameIndex = new NameIndex();
        indexes[pos] = nameIndex;

        indexes[SortSpec.SortField.Time.ordinal()] = new TimeIndex();
    }

    /**
     * All lists hold the same marks, so the id list's size is the total.
     */
    public int count() {
        return idIndex.size();
    }

    public Waypoint getById(long id) {
        IndexEntry entry = idIndex.findEntry(id);
        return entry != null ? entry.mark : null;
    }

    public Waypoint getByName(String name) {
        return nameIndex.getByName(name);
    }

    public IndexView getIndex(SortSpec.SortField field) {
        return indexes[field.ordinal()];
    }

    /**
     * Reuses the given collection after clearing it, or makes a new list. Results follow the order
     * of idList, missing ids are skipped, and a null idList gives an empty result.
     */
    public Collection<Waypoint> getByIds(long[] idList, Collection<Waypoint> waypoints) {
        if (waypoints == null)
            waypoints = new LinkedList<Waypoint>();
        else
            waypoints.clear();
        if (idList != null)
            for (long id : idList) {
                IndexEntry entry = idIndex.findEntry(id);
                if (entry != null)
                    waypoints.add(entry.mark);
            }
        return waypoints;
    }

    public void add(Waypoint mark) {
        // The one entry is inserted into every list, and each list updates its own selections.
        IndexEntry entry = new IndexEntry(mark);
        for (SortedIndex index : indexes)
            index.addEntry(entry);
    }

    /**
     * Each mark gets its own entry, added to every list as in add.
     */
    public void addAll(Collection<Waypoint> marks) {
        for (Waypoint mark : marks) {
            IndexEntry entry = new IndexEntry(mark);
            for (SortedIndex index : indexes)
                index.addEntry(entry);
        }
    }

    /**
     * Each list removes the ids and reports the positions to its selections.
     */
    public void removeByIds(long[] idList) {
        for (SortedIndex index : indexes)
            index.onMarksRemoved(idList);
    }

    public boolean isNameTakenByOther(String name, long withId) {
        return nameIndex.isNameTakenByOther(name, withId);
    }

    public boolean containsName(String name) {
        return nameIndex.containsName(name);
    }

    public Selection createSelection(SortSpec.SortField field) {
        return indexes[field.ordinal()].createSelection();
    }

    public void clear() {
        for (SortedIndex index : indexes)
            index.clear();
    }

    /**
     * Looks the mark up by its id and returns false if it is absent. The mark is re-inserted,
     * so every index sorts it anew.
     */
    public boolean update(Waypoint mark) {
        IndexEntry entry = idIndex.findEntry(mark.getId());
        if (entry == null)
            return false;
        // Re-inserting means every selection drops this mark's flag and adds it back unselected at
        // the new position.
        removeByIds(new long[] {mark.getId()});
        add(mark);
        return true;
    }
}
