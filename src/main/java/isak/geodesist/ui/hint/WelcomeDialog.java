/*
 * Builds the first-run help dialog as one long scroll of sections covering the control-panel
 * buttons, the coordinate systems, the coordinate representations, the menu entries and background
 * behaviour. Each entry pairs an Item row, with its button icon on the left, with a Text row
 * explaining it. The control-panel subtitle carries an animated picture above its text. The show
 * and dismiss hooks start and stop that animation, so it runs only while the dialog is up.
 */
package isak.geodesist.ui.hint;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class WelcomeDialog extends HintDialog {

    /**
     * Top drawable of the control-panel subtitle; it is set once in the constructor and used by
     * both hooks.
     */
    private AnimationDrawable animation;

    public WelcomeDialog(LayoutInflater inflater, Resources res, Activity activity) {
        super(inflater, res, activity);

        // Icon ids of 0 leave those sides empty; the second icon id places the application icon
        // above the title.
        addTextResWithIcons(ContentStyle.Title, R.string.hint_dialog_hello_title_geodesist, 0, R.drawable.ic_application, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_text);

        // The returned view is kept only to reach its top drawable below.
        TextView titleView = addTextResWithIcons(ContentStyle.Subtitle, R.string.hint_dialog_hello_control_panel_title, 0, R.drawable.hint_actionbar, 0, 0);
        // Index 1 of getCompoundDrawables is the top slot, where hint_actionbar was placed; the
        // cast requires that resource to inflate as an AnimationDrawable, otherwise a
        // ClassCastException ends construction.
        animation = (AnimationDrawable) titleView.getCompoundDrawables()[1];

        // The control-panel buttons follow, each as an Item row with its icon on the left and a
        // Text row describing it.
        addTextResWithIcons(ContentStyle.Item, R.string.application_exit_button_hint, R.drawable.ic_action_exit, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_exit_text);

        addTextResWithIcons(ContentStyle.Item, R.string.application_menu_button_hint, R.drawable.ic_action_menu, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_menu_text);

        addTextResWithIcons(ContentStyle.Item, R.string.display_satellites_hint, R.drawable.ic_action_satellite_exist, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_satellites_text);

        addTextResWithIcons(ContentStyle.Item, R.string.display_location_hint, R.drawable.ic_action_location_yellow, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_location_text);

        addTextResWithIcons(ContentStyle.Item, R.string.display_marks_hint, R.drawable.ic_action_marks, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_marks_text);

        addTextResWithIcons(ContentStyle.Item, R.string.display_calculations_hint, R.drawable.ic_action_calculations, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_calculations_text);

        addTextResWithIcons(ContentStyle.Item, R.string.display_map_hint, R.drawable.ic_action_map, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_map_text);

        // Last control-panel entry; the system button is described next under its own subtitle.
        addTextResWithIcons(ContentStyle.Item, R.string.application_expand_button_hint, R.drawable.ic_action_expand, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_button_expand_text);



        // Coordinate-system section; its subtitle shows the system button icon above the text.
        addTextResWithIcons(ContentStyle.Subtitle, R.string.application_system_button_hint, 0, R.drawable.ic_action_system, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_text);

        // Names and flags are looked up per Datum through CoordinateSystemResources rather than
        // taken from fixed ids, and the flag goes on the left.
        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.WGS84), CoordinateSystemResources.getFlagResId(Datum.WGS84), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_wgs84_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.PZ90), CoordinateSystemResources.getFlagResId(Datum.PZ90), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_pz90_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.PZ9002), CoordinateSystemResources.getFlagResId(Datum.PZ9002), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_pz9002_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.PZ9011), CoordinateSystemResources.getFlagResId(Datum.PZ9011), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_pz9011_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.SK42), CoordinateSystemResources.getFlagResId(Datum.SK42), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_sk42_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.SK95), CoordinateSystemResources.getFlagResId(Datum.SK95), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_sk95_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateSystemResources.getNameResId(Datum.GSK2011), CoordinateSystemResources.getFlagResId(Datum.GSK2011), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_system_gsk2011_text);


        // Introductory text for the representation list, placed under the system section without a
        // subtitle of its own.
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_representation_text);

        // Each representation supplies its own label and icon ids from its
        // CoordinateRepresentation constant.
        addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geodetic.getLabelResId(), CoordinateRepresentation.Geodetic.getIconResId(), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_representation_geodetic_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.GaussKruger.getLabelResId(), CoordinateRepresentation.GaussKruger.getIconResId(), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_representation_gk_text);

        addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geocentric.getLabelResId(), CoordinateRepresentation.Geocentric.getIconResId(), 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_control_panel_coordinates_representation_geocentric_text);



        // Menu section: a subtitle with the menu icon above it, then one Item and Text pair per
        // menu entry.
        addTextResWithIcons(ContentStyle.Subtitle, R.string.hint_dialog_hello_menu_title, 0, R.drawable.ic_action_menu, 0, 0);

        addTextResWithIcons(ContentStyle.Item, R.string.menu_about, R.drawable.ic_about, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_menu_about_text);

        addTextResWithIcons(ContentStyle.Item, R.string.menu_settings, R.drawable.ic_settings, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_menu_settings_text);

        addTextResWithIcons(ContentStyle.Item, R.string.menu_system_gps_settings, R.drawable.ic_gps_settings, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_menu_system_gps_settings_text);

        addTextResWithIcons(ContentStyle.Item, R.string.menu_hint, R.drawable.ic_toast_hint, 0, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_menu_hint_text);



        // Background section, headed by the grey application icon.
        addTextResWithIcons(ContentStyle.Subtitle, R.string.hint_dialog_hello_background_title, 0, R.drawable.ic_application_gray, 0, 0);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_background_text);
        addTextRes(ContentStyle.Text, R.string.hint_dialog_hello_background_text1);
        // The closing row reuses the exit-button hint string and icon, but in Text style instead
        // of Item.
        addTextResWithIcons(ContentStyle.Text, R.string.application_exit_button_hint, R.drawable.ic_action_exit, 0, 0, 0);
    }

    @Override
    protected void onShown() {
        // Runs on every show through the base class listener, so reopening the dialog starts the
        // animation again.
        animation.start();
    }

    @Override
    protected void onDismissed() {
        // Stops the animation when the dialog closes, so it does not keep running while hidden.
        animation.stop();
    }
}
