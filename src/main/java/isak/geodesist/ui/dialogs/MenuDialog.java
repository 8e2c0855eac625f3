/*
 * Builds the app menu as an AlertDialog around a custom view with four rows: About, Settings,
 * system GPS settings and Hint. One click handler maps the tapped row's view id to a MenuItem and
 * reports it to the listener. The dialog closes on every tap, even after detach has removed the
 * listener. The dialog and its view are created once in the constructor.
 */
package isak.geodesist.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import isakov.android.isak.geodesist.R;

public class MenuDialog {
    public enum MenuItem { About, Settings, SystemGpsSettings, Hint}

    public interface MenuListener {
        void onMenuItemSelected(MenuItem item);
    }

    private MenuListener listener;

    private AlertDialog dialog;

    public MenuDialog(Activity activity, LayoutInflater inflater, MenuListener listener) {
        this.listener = listener;
        this.dialog = new AlertDialog.Builder(activity).setView(this.createView(inflater)).create();
        this.dialog.setOnShowListener(new DialogUtils.OnShowListener());
    }

    private View createView(LayoutInflater inflater) {
        // Inflated without a parent because the view is handed to the dialog builder, which
        // attaches it.
        View mainView = inflater.inflate(R.layout.dialog_menu, null);

        View itemAbout = mainView.findViewById(R.id.menuItemAbout);
        View itemSettings = mainView.findViewById(R.id.menuItemSettings);
        View itemSystemGpsSettings = mainView.findViewById(R.id.menuItemSystemGpsSettings);
        View itemHint = mainView.findViewById(R.id.menuItemHint);


        // One shared handler serves all four rows; it tells them apart by view id.
        MenuItemClickListener miClickListener = new MenuItemClickListener();
        itemAbout.setOnClickListener(miClickListener);
        itemSettings.setOnClickListener(miClickListener);
        itemSystemGpsSettings.setOnClickListener(miClickListener);
        itemHint.setOnClickListener(miClickListener);

        return mainView;
    }

    public void detach() {
        // After this, taps only close the dialog and nothing is reported.
        this.listener = null;
    }

    public void show() {
        // Prevents showing the dialog a second time while it is already open.
        if (!this.dialog.isShowing()) this.dialog.show();
    }

    private class MenuItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (MenuDialog.this.listener != null) {
                MenuItem item = null;

                // An id that is not in this switch leaves item null, and nothing is reported.
                switch (view.getId()) {
                    case R.id.menuItemAbout:
                        item = MenuItem.About;
                        break;
                    case R.id.menuItemSettings:
                        item = MenuItem.Settings;
                        break;
                    case R.id.menuItemSystemGpsSettings:
                        item = MenuItem.SystemGpsSettings;
                        break;
                    case R.id.menuItemHint:
                        item = MenuItem.Hint;
                        break;
                }

                if (item != null)
                    MenuDialog.this.listener.onMenuItemSelected(item);
            }

            // Dismissed whether or not a listener was set or an item matched.
            MenuDialog.this.dialog.dismiss();
        }
    }
}
