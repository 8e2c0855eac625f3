/*
 * Shows the parameters of one location fix and, for every datum in Datum.VALUES, its geodetic,
 * projected and cartesian coordinates. The constructor inflates a parameters view and one row per
 * datum into the container. After that, setPoint and onSettingsChanged redraw everything through
 * LocationPanel.update, which reads the outer formatter, settings and selected point. Nothing is
 * shown until a point is set.
 */
package isak.geodesist.ui.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.widgets.GeoView;
import isak.geodesist.ui.widgets.GkView;
import isak.geodesist.ui.widgets.LocationParamsView;
import isak.geodesist.ui.widgets.XyzView;

import isak.geodesy.CoordinateConverter;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;

public final class LocationParamsAdapter extends BasePanel {

    /**
     * Binds one datum to its row: it titles the row from the datum and keeps the three coordinate
     * widgets that update fills.
     */
    private static class SystemRow {
        final CoordinateConverter.Datum system;
        final GeoView geoView;
        final GkView gkView;
        final XyzView xyzView;

        @SuppressLint("InflateParams")
        SystemRow(CoordinateConverter.Datum system, LinearLayout row) {
            this.system = system;

            TextView systemNameTextView = (TextView) row.findViewById(R.id.locationSystemTextView);
            systemNameTextView.setText(CoordinateSystemResources.getNameResId(system));
            geoView = (GeoView) row.findViewById(R.id.geoView);
            gkView = (GkView) row.findViewById(R.id.gkView);
            xyzView = (XyzView) row.findViewById(R.id.xyzView);
        }
    }

    private class LocationPanel {
        final LocationParamsView paramsView;
        final ArrayList<SystemRow> systems;

        /**
         * Rows are appended after the parameters view in Datum.VALUES order, so the on-screen
         * order follows that array.
         */
        LocationPanel() {
            LayoutInflater inflater = host.getInflater();

            paramsView = (LocationParamsView) inflater.inflate(R.layout.view_location_params, null);
            container.addView(paramsView);

            systems = new ArrayList<>();

            for (CoordinateConverter.Datum system : CoordinateConverter.Datum.VALUES) {
                LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.location_system, null);

                systems.add(new SystemRow(system, rowView));
                container.addView(rowView);
            }
        }

        void update() {
            // With no point, every widget is cleared, so nothing from an earlier fix stays on
            // screen.
            if (selectedPoint == null) {
                paramsView.clear();

                for (SystemRow system : systems) {
                    system.geoView.clear();
                    system.gkView.clear();
                    system.xyzView.clear();
                }

            } else {
                paramsView.showParams(selectedPoint,
                        formatter,
                        paramsState.coordinateFormat,
                        paramsState.speedUnit,
                        paramsState.timeZoneMode);

                // One converter taken from the fix supplies all three forms for every datum; each
                // row's datum picks which values it gets.
                CoordinateConverter coordinates = selectedPoint.getCoordinates();
                for (SystemRow row : systems) {
                    row.geoView.showCoordinates(
                            coordinates.geodeticOf(row.system),
                            formatter,
                            paramsState.angleFormat,
                            paramsState.signStyle,
                            paramsState.signMode);

                    row.gkView.showResult(
                            coordinates.projectedOf(row.system),
                            formatter,
                            paramsState.compact);

                    row.xyzView.setValues(coordinates.cartesianOf(row.system), formatter);
                }
            }
        }
    }

    private Formatter formatter;
    private LocationFix selectedPoint = null;
    private FormatSettings paramsState;
    private LocationPanel panel;


    public LocationParamsAdapter(UiController host, ViewGroup container) {
        super(host, container);

        // Settings are read once here; after this, only onSettingsChanged replaces them.
        formatter = host.getFormatter();
        paramsState = host.getSettings().getFormats();

        panel = new LocationPanel();
    }

    @Override
    public void onSettingsChanged(FormatSettings settings, int changedFields) {
        // changedFields is not consulted: any change stores the new settings and redraws
        // everything when a point is shown. With no point the views are already clear and don't
        // depend on settings.
        paramsState = settings;

        if (selectedPoint != null) {
            panel.update();
        }
    }

    public void setPoint(LocationFix point) {
        // The check is by reference: passing the same fix object again skips the redraw even if
        // its values changed, and passing null clears the views.
        if (selectedPoint != point) {
            selectedPoint = point;
            panel.update();
        }
    }
}
