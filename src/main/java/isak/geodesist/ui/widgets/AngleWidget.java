/*
 * Tappable display of one angle: the label shows it in the chosen format, and the background shows
 * whether an angle is set and whether the widget is editable. A tap opens the host's angle info
 * dialog; a long tap or the menu button opens a context menu whose items copy to or take from the
 * host's clipboard, open the edit dialog or clear the angle. The angle lives in an AngleState
 * which, when a key is given, comes from the host's engine memory and is saved to
 * SharedPreferences as raw radian bits. setup must run before any other method, since it creates
 * the state, the menu and the label.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import isak.geodesy.Angle;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.AngleEditDialog;
import isak.geodesist.ui.dialogs.ContextMenu;

import isakov.android.isak.geodesist.R;

public class AngleWidget extends RelativeLayout {
    public interface Listener {
        void onChanged(AngleWidget w);
    }

    public enum EditMode {
        Editable,
        NotEditable
    }

    public AngleWidget(Context context) {
        super(context);
    }

    public AngleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Angle getAngle() {
        return state.angle;
    }

    /**
     * Wires the widget to its host; a null stateKey keeps the angle only in this instance,
     * otherwise the state is shared by key through the engine memory and may already hold a
     * restored angle, which then picks the starting background.
     */
    public void setup(UiController host, EditMode editMode, Listener changeListener,
                      CoordinateFormat angularFormat,
                      String stateKey) {
        this.host = host;
        clipboard = this.host.getCopyController();
        this.editMode = editMode;
        this.changeListener = changeListener;
        this.angularFormat = angularFormat;
        state = stateKey == null ?
                new AngleState() : (AngleState) this.host.getEngineMemory().getOrCreate(stateKey, new AngleState.StateFactory(stateKey));
        // 0 means no title resource; the menu then shows no title and the edit dialog an empty
        // one.
        dialogTitle = 0;

        if (editMode == EditMode.Editable) {
            setBackgroundResource(state.angle == null ? R.drawable.widget_red : R.drawable.widget_green);
            // Only editable widgets get a select listener, because only the editable menu opens
            // the edit dialog.
            selectListener = new AngleSelectListener();
            contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
                    .setItemsRes(R.array.widget_angle_editable_context_items_texts,
                            R.array.widget_angle_editable_context_items_icons)
                    .setListener(new EditableMenuListener());
        } else {
            contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
                    .setItemsRes(R.array.widget_angle_noteditable_context_items_texts,
                            R.array.widget_angle_noteditable_context_items_icons)
                    .setListener(new NotEditableMenuListener());
            setBackgroundResource(state.angle == null ? R.drawable.widget_gray : R.drawable.widget_blue);
        }

        setOnClickListener(new ClickListener());
        setOnLongClickListener(new LongClickListener());

        label = new AngleLabel();
        label.updateLabel();
    }

    public boolean hasAngle() {
        return state.angle != null;
    }

    /**
     * Does nothing and notifies no one when there is no angle; otherwise resets the background to
     * the empty look, blanks the label and notifies the listener.
     */
    public void clearAngle() {
        if (state.angle == null) return;
        setBackgroundResource(editMode == EditMode.Editable ?
                R.drawable.widget_red : R.drawable.widget_gray);
        state.angle = null;
        label.updateLabel();
        if (changeListener != null) changeListener.onChanged(this);
    }

    /**
     * Compares references, so an equal but distinct Angle still counts as a change; the background
     * changes only on a switch between null and set, while the label and listener are updated on
     * every call that passes the first check.
     */
    public void setAngle(Angle angle) {
        if (state.angle == angle) return;
        if (state.angle == null) {
            setBackgroundResource(editMode == EditMode.Editable ?
                    R.drawable.widget_green : R.drawable.widget_blue);
        } else if (angle == null) {
            setBackgroundResource(editMode == EditMode.Editable ?
                    R.drawable.widget_red : R.drawable.widget_gray);
        }
        state.angle = angle;
        label.updateLabel();
        if (changeListener != null) changeListener.onChanged(this);
    }

    /**
     * Only relabels; the stored angle is unchanged and the listener is not told.
     */
    public void setAngularFormat(CoordinateFormat angularFormat) {
        if (this.angularFormat == angularFormat) return;
        this.angularFormat = angularFormat;
        label.updateLabel();
    }

    public void setDialogTitle(int dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    private UiController host;
    private CopyController clipboard;
    private Listener changeListener;
    private CoordinateFormat angularFormat;
    private EditMode editMode;
    private AngleSelectListener selectListener;
    private int dialogTitle;
    private ContextMenu contextMenu;
    private AngleState state;

    /**
     * Owns the text label and the menu button, which it adds into the layout's menuButtonLayout
     * frame.
     */
    private class AngleLabel {
        AngleLabel() {
            label = (TextView) findViewById(R.id.textView);
            menuButton = new AngleMenuButton();
            FrameLayout menuButtonLayout = (FrameLayout) findViewById(R.id.menuButtonLayout);
            menuButtonLayout.addView(menuButton);
        }

        /**
         * An unset angle shows an empty label.
         */
        private void updateLabel() {
            label.setText(state.angle == null ? "" :
                    host.getFormatter().formatCoordinate(state.angle, angularFormat, true));
        }

        private TextView label;
        private ActionButton menuButton;
    }

    private AngleLabel label;

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Without an angle a tap does nothing.
            if (!hasAngle()) {
                return;
            }
            if (dialogTitle == 0)
                host.getAngleInfoDialog().show(state.angle);
            else
                host.getAngleInfoDialog().showWithTitleRes(state.angle, dialogTitle);
        }
    }

    private class LongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showMenu();
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    }

    private void showMenu() {
        // A read-only widget with no angle has nothing to copy, so no menu opens; an editable one
        // always opens so the user can paste or edit.
        if (editMode == EditMode.NotEditable && !hasAngle()) return;
        if (dialogTitle != 0) {
            contextMenu.setTitle(dialogTitle);
        } else {
            // null clears a title left from an earlier call.
            contextMenu.setTitle(null);
        }
        contextMenu.show();
    }

    private class AngleMenuButton extends ActionButton {
        AngleMenuButton() {
            super(host.getActivity(), ActionButton.ButtonStyle.LE_Blue, false,
                    R.drawable.ic_action_menu, host.getCoordinatesWidgetHints().menuHint);
        }

        @Override
        public void onPressed() {
            showMenu();
        }
    }

    /**
     * Holds the angle kept in the memory store; key is the state key plus ".angle", or null for a
     * state that has no key.
     */
    private static class AngleState implements Memorizable {
        private final String key;
        public Angle angle;

        AngleState() {
            key = null;
            angle = null;
        }

        AngleState(String key, SharedPreferences prefs) {
            this.key = key.concat(".angle");
            // The angle is stored as the long bit pattern of its radians value, so it restores bit
            // for bit; a missing key restores as no angle.
            this.angle = prefs.contains(this.key) ?
                    Angle.fromRadians(Double.longBitsToDouble(prefs.getLong(this.key, 0))) : null;
        }

        @Override
        public void save(SharedPreferences.Editor editor) {
            // Saving a null angle removes the key, so a later restore sees no angle.
            if (angle == null) editor.remove(key);
            else editor.putLong(key, Double.doubleToLongBits(angle.radians));
        }

        /**
         * Handed to getOrCreate; builds an AngleState for its key from SharedPreferences when the
         * engine memory restores one.
         */
        private static class StateFactory implements Memorizable.Factory {
            private final String key;

            StateFactory(String key) {
                this.key = key;
            }

            @Override
            public Memorizable restore(SharedPreferences prefs) {
                return new AngleState(key, prefs);
            }
        }
    }

    private class NotEditableMenuListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int pos) {
            // Item 0 copies the angle to the clipboard, or shows the error toast when there is
            // none.
            switch (pos) {
                case 0:
                    Toast toast;
                    if (hasAngle()) {
                        clipboard.setAngle(state.angle);
                        toast = clipboard.getToasts().copied;
                    } else {
                        toast = clipboard.getToasts().nothingToCopy;
                    }
                    toast.show();
                    break;
            }
        }
    }

    private class EditableMenuListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int pos) {
            Toast toast;
            // Items: 0 opens the angle dialog, 1 copies the angle to the clipboard, 2 takes the
            // clipboard's angle, 3 clears.
            switch (pos) {
                case 0:
                    // Without a title resource the edit dialog gets an empty title string; the
                    // current angle, possibly null, is its starting value and the result arrives
                    // in selectListener.
                    if (dialogTitle == 0)
                        host.getAngleEditDialog().showWithTitle(selectListener, "", state.angle);
                    else
                        host.getAngleEditDialog().showWithTitleRes(selectListener, dialogTitle, state.angle);
                    break;
                case 1:
                    if (hasAngle()) {
                        clipboard.setAngle(state.angle);
                        toast = clipboard.getToasts().copied;
                    } else {
                        toast = clipboard.getToasts().nothingToCopy;
                    }
                    toast.show();
                    break;
                case 2:
                    if (clipboard.hasAngle()) {
                        // Taking the clipboard's angle goes through setAngle, so background, label
                        // and listener update as for any other change.
                        setAngle(clipboard.getAngle());
                    } else {
                        // The clipboard has no angle to take, so a hint is shown and this widget
                        // is left unchanged.
                        toast = clipboard.getToasts().noAngle;
                        toast.show();
                    }
                    break;
                case 3:
                    clearAngle();
                    break;
            }
        }
    }

    /**
     * Receives the edit dialog's result and stores it through setAngle.
     */
    private class AngleSelectListener implements AngleEditDialog.AngleCallback {
        @Override
        public void onAngleSelected(Angle selected) {
            setAngle(selected);
        }
    }
}
