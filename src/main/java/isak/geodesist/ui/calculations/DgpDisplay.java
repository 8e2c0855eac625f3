/*
 * Computes the point reached from a source point given a distance and direction, in one of three
 * coordinate representations. Geodetic mode uses distance, azimuth and an optional start height
 * with GeodesicDirect. Gauss-Kruger mode uses distance, grid azimuth and an optional elevation
 * with Destination. Geocentric mode uses distance, theta and phi with Displacement. One inflated
 * layout holds the source and result coordinate widgets plus the inputs of all three modes, and
 * only the current mode's layouts are visible. Widget edits call refreshData, which invalidates
 * the result cache and recomputes, or defers the work to onShow while the page is inactive.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import isak.geodesist.data.ConversionCache;
import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.AngleWidget;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.DistanceWidget;
import isak.geodesist.ui.widgets.GkView;

import isakov.android.isak.geodesist.R;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.Destination;
import isak.geodesy.CoordinateConverter.Displacement;
import isak.geodesy.CoordinateConverter.GeodesicDirect;
import isak.geodesy.CoordinateConverter.ProjectedPoint;
import isak.geodesy.Distance;

/**
 * This lint check concerns log tags longer than 23 characters; the widget tag strings below are
 * longer than that.
 */
@SuppressLint("LongLogTag")
public class DgpDisplay extends Page {
    /**
     * Help content: a title, an intro, a subtitle about the coordinate system, then one labelled
     * item and one text for each of the three representations, in the same order as the mode
     * views.
     */
    private static class DgpHintContent extends HintDialog {
        DgpHintContent(LayoutInflater inflater, Resources resources, Activity activity) {
            super(inflater, resources, activity);

            this.addTextResWithIcons(ContentStyle.Title, R.string.display_calculations_dgp_title, 0, R.drawable.ic_action_dgp, 0, 0);
            this.addTextRes(ContentStyle.Text, R.string.display_calculations_dgp_hint_dialog_text1);
            this.addTextResWithIcons(ContentStyle.Subtitle, R.string.display_calculations_dgp_hint_dialog_system_title, 0, R.drawable.ic_action_system, 0, 0);
            this.addTextRes(ContentStyle.Text, R.string.display_calculations_dgp_hint_dialog_system_text);
            this.addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geodetic.getLabelResId(), CoordinateRepresentation.Geodetic.getIconResId(), 0, 0, 0);
            this.addTextRes(ContentStyle.Text, R.string.display_calculations_dgp_hint_dialog_geo);
            this.addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.GaussKruger.getLabelResId(), CoordinateRepresentation.GaussKruger.getIconResId(), 0, 0, 0);
            this.addTextRes(ContentStyle.Text, R.string.display_calculations_dgp_hint_dialog_gk);
            this.addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geocentric.getLabelResId(), CoordinateRepresentation.Geocentric.getIconResId(), 0, 0, 0);
            this.addTextRes(ContentStyle.Text, R.string.display_calculations_dgp_hint_dialog_xyz);
        }
    }

    /**
     * One mode view per representation. computeResult builds the library input from the source
     * widget and the mode's own inputs, or returns null while a required value is missing.
     * restoreResult receives the raw result object that ResultCalculator produced for the same
     * representation, and clear blanks only the displayed result.
     */
    private abstract static class CoordinateModeView {
        abstract void show();
        abstract Object computeResult(CoordinatesWidget srcWidget, Datum system);
        abstract void applyFormat(FormatSettings formats);
        abstract void restoreResult(Object result);
        abstract void hide();
        abstract void clear();
    }

    private static class GeodeticView extends CoordinateModeView {
        private View srcLayout;
        private View resLayout;

        private DistanceWidget distanceWidget;
        private AngleWidget azimuthWidget;
        private DistanceWidget heightWidget;
        private AngleWidget reverseAzimuthWidget;

        GeodeticView(UiController host, View mainView, WidgetChangeListener dataListener, FormatSettings formats) {
            super();

            this.srcLayout = mainView.findViewById(R.id.geoSrcLayout);
            this.resLayout = mainView.findViewById(R.id.geoResLayout);

            this.distanceWidget = srcLayout.findViewById(R.id.distanceWidget);
            this.azimuthWidget = srcLayout.findViewById(R.id.azimuthWidget);
            this.heightWidget = srcLayout.findViewById(R.id.heightWidget);

            this.reverseAzimuthWidget = resLayout.findViewById(R.id.reverseAzimuthWidget);

            this.distanceWidget.bind(host, DistanceWidget.DistanceEditMode.Editable, false, dataListener, "CalculationsDisplayDgp.GeoRView.distanceWidget");
            this.azimuthWidget.setup(host, AngleWidget.EditMode.Editable, dataListener, formats.coordinateFormat, "CalculationsDisplayDgp.GeoRView.azimuthWidget");
            this.heightWidget.bind(host, DistanceWidget.DistanceEditMode.Editable, true, dataListener, "CalculationsDisplayDgp.GeoRView.heightWidget");

            // Output-only widget: it is not editable, and it has no listener and no tag.
            this.reverseAzimuthWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);

            this.distanceWidget.setDialogTitle(R.string.display_calculations_dgp_geo_distance);
            this.azimuthWidget.setDialogTitle(R.string.display_calculations_dgp_geo_azimuth);
            this.heightWidget.setDialogTitle(R.string.display_calculations_dgp_geo_height);

            this.reverseAzimuthWidget.setDialogTitle(R.string.display_calculations_dgp_geo_reverse_azimuth);
        }

        @Override
        Object computeResult(CoordinatesWidget srcWidget, Datum system) {
            // Source point, distance and azimuth are required; any one missing yields null, and
            // DgpDisplay then hides the result.
            if (!srcWidget.hasMark()) return null;
            if (!this.distanceWidget.hasDistance()) return null;
            if (!this.azimuthWidget.hasAngle()) return null;

            // Height is optional and defaults to zero.
            Distance startHeight = this.heightWidget.hasDistance() ? this.heightWidget.getDistance() : Distance.ZERO;

            // The source is converted to geodetic coordinates on the datum passed in, so the same
            // marked point gives different inputs on different datums.
            return new GeodesicDirect.DirectInput(srcWidget.getLocation().getCoordinates().geodeticOf(system),
                    this.distanceWidget.getDistance(), this.azimuthWidget.getAngle(), startHeight);
        }

        @Override
        void show() {
            this.srcLayout.setVisibility(View.VISIBLE);
            this.resLayout.setVisibility(View.VISIBLE);
        }

        @Override
        void applyFormat(FormatSettings formats) {
            this.azimuthWidget.setAngularFormat(formats.coordinateFormat);
            this.reverseAzimuthWidget.setAngularFormat(formats.coordinateFormat);
        }

        @Override
        void restoreResult(Object result) {
            // The cast holds because ResultCalculator stores a DirectResult for Geodetic. Only the
            // azimuth is shown here; the point itself goes to the result coordinates widget.
            GeodesicDirect.DirectResult r = (GeodesicDirect.DirectResult)result;
            this.reverseAzimuthWidget.setAngle(r.azimuth);
        }

        @Override
        void hide() {
            this.srcLayout.setVisibility(View.GONE);
            this.resLayout.setVisibility(View.GONE);
        }

        @Override
        void clear() {
            // Clears only the output; the user's distance, azimuth and height stay.
            this.reverseAzimuthWidget.clearAngle();
        }
    }

    private static class GaussKrugerView extends CoordinateModeView {
        private View srcLayout;
        private View resLayout;

        private DistanceWidget distanceWidget;
        private AngleWidget gridAzimuthWidget;
        private AngleWidget elevationWidget;
        private GkView gkView;

        /**
         * Compact setting last applied, compared in applyFormat to detect a change.
         */
        private boolean compact;
        private Formatter formatter;
        /**
         * Last point shown in gkView, null after clear; it is kept so a compact change can redraw
         * without recomputing.
         */
        private ProjectedPoint result;

        GaussKrugerView(UiController host, View mainView, WidgetChangeListener dataListener, FormatSettings formats) {
            super();

            this.formatter = host.getFormatter();

            this.compact = formats.compact;
            this.result = null;

            this.srcLayout = mainView.findViewById(R.id.gkSrcLayout);
            this.resLayout = mainView.findViewById(R.id.gkResLayout);

            this.distanceWidget = srcLayout.findViewById(R.id.distanceWidget);
            this.gridAzimuthWidget = srcLayout.findViewById(R.id.gridAzimuthWidget);
            this.elevationWidget = srcLayout.findViewById(R.id.elevationWidget);

            this.gkView = resLayout.findViewById(R.id.gkszView);

            this.distanceWidget.bind(host, DistanceWidget.DistanceEditMode.Editable, false, dataListener, "CalculationsDisplayDgp.GkRView.distanceWidget");
            this.gridAzimuthWidget.setup(host, AngleWidget.EditMode.Editable, dataListener, formats.coordinateFormat, "CalculationsDisplayDgp.GkRView.gridAzimuthWidget");
            this.elevationWidget.setup(host, AngleWidget.EditMode.Editable, dataListener, formats.coordinateFormat, "CalculationsDisplayDgp.GkRView.elevationWidget");

            this.distanceWidget.setDialogTitle(R.string.display_calculations_dgp_gk_distance);
            this.gridAzimuthWidget.setDialogTitle(R.string.display_calculations_dgp_gk_grid_azimuth);
            this.elevationWidget.setDialogTitle(R.string.display_calculations_dgp_gk_elevation);

            this.gkView.hideTitle();
        }

        @Override
        Object computeResult(CoordinatesWidget srcWidget, Datum system) {
            if (!srcWidget.hasMark()) return null;
            if (!this.distanceWidget.hasDistance()) return null;
            // Elevation is not checked here: an unset elevation comes back from getAngle as null
            // and is replaced with zero below.
            if (!this.gridAzimuthWidget.hasAngle()) return null;

            Angle elevation = this.elevationWidget.getAngle();

            // The source is taken in projected coordinates on the given datum.
            return new Destination.DestinationInput(srcWidget.getLocation().getCoordinates().projectedOf(system),
                    this.distanceWidget.getDistance(), this.gridAzimuthWidget.getAngle(),
                    elevation == null ? Angle.ZERO : elevation);
        }

        @Override
        void show() {
            this.srcLayout.setVisibility(View.VISIBLE);
            this.resLayout.setVisibility(View.VISIBLE);
        }

        @Override
        void applyFormat(FormatSettings formats) {
            this.gridAzimuthWidget.setAngularFormat(formats.coordinateFormat);
            this.elevationWidget.setAngularFormat(formats.coordinateFormat);

            // Redraws only when the compact flag actually changed and a result is on screen; the
            // angle formats apply to the widgets in any case.
            if (this.compact != formats.compact) {
                this.compact = formats.compact;
                if (this.result != null) this.gkView.showResult(this.result, this.formatter, this.compact);
            }
        }

        @Override
        void restoreResult(Object result) {
            // This view shows the destination in the origin's zone (the field named origin). The
            // result coordinates widget shows it in its own zone, through the LocationFix built in
            // ResultCalculator.
            this.result = ((Destination.DestinationPoints)result).origin;
            this.gkView.showResult(this.result, this.formatter, this.compact);
        }

        @Override
        void hide() {
            this.srcLayout.setVisibility(View.GONE);
            this.resLayout.setVisibility(View.GONE);
        }

        @Override
        void clear() {
            // gkView.clear runs only when something is shown, which also makes repeated clears
            // cheap.
            if (this.result != null) {
                this.result = null;
                this.gkView.clear();
            }
        }
    }

    /**
     * This mode has no result layout, so restoreResult and clear do nothing and the result appears
     * only in the result coordinates widget.
     */
    private static class GeocentricView extends CoordinateModeView {
        private View srcLayout;

        private DistanceWidget distanceWidget;
        private AngleWidget thetaWidget;
        private AngleWidget phiWidget;

        GeocentricView(UiController host, View mainView, WidgetChangeListener dataListener, FormatSettings formats) {
            super();

            this.srcLayout = mainView.findViewById(R.id.xyzSrcLayout);

            this.distanceWidget = srcLayout.findViewById(R.id.distanceWidget);
            this.thetaWidget = srcLayout.findViewById(R.id.thetaWidget);
            this.phiWidget = srcLayout.findViewById(R.id.phiWidget);

            this.distanceWidget.bind(host, DistanceWidget.DistanceEditMode.Editable, false, dataListener, "CalculationsDisplayDgp.XyzRView.distanceWidget");
            this.thetaWidget.setup(host, AngleWidget.EditMode.Editable, dataListener, formats.coordinateFormat, "CalculationsDisplayDgp.XyzRView.thetaWidget");
            this.phiWidget.setup(host, AngleWidget.EditMode.Editable, dataListener, formats.coordinateFormat, "CalculationsDisplayDgp.XyzRView.phiWidget");

            this.distanceWidget.setDialogTitle(R.string.display_calculations_dgp_xyz_distance);
            this.thetaWidget.setDialogTitle(R.string.display_calculations_dgp_xyz_theta);
            this.phiWidget.setDialogTitle(R.string.display_calculations_dgp_xyz_phi);
        }

        @Override
        Object computeResult(CoordinatesWidget srcWidget, Datum system) {
            // All four inputs are required here; this mode has no optional value.
            if (!srcWidget.hasMark()) return null;
            if (!this.distanceWidget.hasDistance()) return null;
            if (!this.thetaWidget.hasAngle()) return null;
            if (!this.phiWidget.hasAngle()) return null;

            return new Displacement.DisplacementInput(srcWidget.getLocation().getCoordinates().cartesianOf(system),
                    this.distanceWidget.getDistance(), this.thetaWidget.getAngle(), this.phiWidget.getAngle());
        }

        @Override
        void show() {
            this.srcLayout.setVisibility(View.VISIBLE);
        }

        @Override
        void applyFormat(FormatSettings formats) {
            this.thetaWidget.setAngularFormat(formats.coordinateFormat);
            this.phiWidget.setAngularFormat(formats.coordinateFormat);
        }

        @Override
        void restoreResult(Object result) {
        }

        @Override
        void hide() {
            this.srcLayout.setVisibility(View.GONE);
        }

        @Override
        void clear() {

        }
    }

    /**
     * Routes every edit to refreshData. A distance or angle edit passes false, so only the current
     * representation's cache entry is dropped. A source-point change passes true, so the whole
     * cache is cleared, because the source feeds every representation.
     */
    private class WidgetChangeListener implements AngleWidget.Listener, CoordinatesWidget.Callback,
            DistanceWidget.OnDistanceChangedListener {

        @Override
        public void onDistanceChanged(DistanceWidget widget) {
            DgpDisplay.this.refreshData(false);
        }

        @Override
        public void onChanged(AngleWidget widget) {
            DgpDisplay.this.refreshData(false);
        }

        @Override
        public void onChanged(CoordinatesWidget widget) {
            DgpDisplay.this.refreshData(true);
        }
    }

    private static class CoordinatesPanel {
        View view;

        private CoordinatesWidget srcWidget;
        private CoordinatesWidget resWidget;

        private CoordinateModeView[] modeViews;
        private CoordinateModeView currentMode;

        @SuppressLint("InflateParams")
        CoordinatesPanel(UiController host, WidgetChangeListener dataListener, FormatSettings formats, Datum system,
                         CoordinateRepresentation representation) {
            // Inflated without a parent because the page hands this view out through getView, and
            // the host attaches it.
            this.view = host.getInflater().inflate(R.layout.display_calculations_dgp, null);

            this.srcWidget = this.view.findViewById(R.id.srcCoordinatesWidget);
            this.resWidget = this.view.findViewById(R.id.resCoordinatesWidget);

            this.srcWidget.init(host, CoordinatesWidget.EditMode.Editable, dataListener, system, representation, formats,
                    "CalculationsDisplayDgp.Views.srcCoordinatesWidget");
            // The result widget is output-only: it has no listener and no tag.
            this.resWidget.init(host, CoordinatesWidget.EditMode.NotEditable, null, system, representation, formats, null);

            this.srcWidget.setDialogTitle(R.string.display_calculations_dgp_source_point);
            this.resWidget.setDialogTitle(R.string.display_calculations_dgp_result_point);

            // Indexed by representation ordinal, so modeViews[r.ordinal()] is r's view.
            this.modeViews = new CoordinateModeView[CoordinateRepresentation.COUNT];
            this.modeViews[CoordinateRepresentation.Geodetic.ordinal()] = new GeodeticView(host, this.view, dataListener, formats);
            this.modeViews[CoordinateRepresentation.GaussKruger.ordinal()] = new GaussKrugerView(host, this.view, dataListener, formats);
            this.modeViews[CoordinateRepresentation.Geocentric.ordinal()] = new GeocentricView(host, this.view, dataListener, formats);

            // All three views start hidden in the layout handling here; only the initial
            // representation's view is shown.
            this.currentMode = this.modeViews[representation.ordinal()];
            this.currentMode.show();
        }

        Object computeResult(Datum system, CoordinateRepresentation representation) {
            // Chooses the view by the representation passed in, not by currentMode.
            return this.modeViews[representation.ordinal()].computeResult(this.srcWidget, system);
        }

        void clear() {
            // Called on release to unhook both widgets.
            this.srcWidget.detach();
            this.resWidget.detach();
        }

        void setSystem(Datum datum, Object result) {
            this.srcWidget.setSystem(datum);

            // The old selection is cleared before the datum switch. The result, a ResultHolder or
            // null from DgpDisplay.computeResult, is then shown or the mode output is cleared.
            this.resWidget.clearSelection();
            this.resWidget.setSystem(datum);

            if (result == null) this.currentMode.clear();
            else this.showResult((ResultHolder)result);
        }

        void applyFormats(FormatSettings formats) {
            this.srcWidget.setFormats(formats);
            this.resWidget.setFormats(formats);

            // Hidden modes get the formats too, so they are current when the user switches to
            // them.
            for (CoordinateModeView mode : this.modeViews) mode.applyFormat(formats);
        }

        void setRepresentation(CoordinateRepresentation representation, Object result) {
            // The old mode is hidden first, then currentMode is swapped and the result restored
            // before the new mode is made visible.
            this.currentMode.hide();

            this.srcWidget.setRepresentation(representation);

            this.resWidget.clearSelection();
            this.resWidget.setRepresentation(representation);

            this.currentMode = this.modeViews[representation.ordinal()];
            if (result == null) this.currentMode.clear();
            else this.showResult((ResultHolder)result);

            this.currentMode.show();
        }

        void showResult(ResultHolder result) {
            // The location goes to the result coordinates widget and the raw value goes to the
            // current mode's own display.
            this.resWidget.setLocation(result.info);
            this.currentMode.restoreResult(result.value);
        }

        void hideResult() {
            this.resWidget.clearSelection();
            this.currentMode.clear();
        }
    }

    /**
     * Pairs the raw library result, read by the mode views, with a LocationFix for the result
     * coordinates widget; the two are cached as one unit.
     */
    private static class ResultHolder {
        ResultHolder(Object value, LocationFix info) {
            this.value = value;
            this.info = info;
        }

        final Object value;
        final LocationFix info;
    }

    private static class ResultCalculator extends ConversionCache {
        /**
         * Runs the library call matching the representation, casting the input built by that
         * representation's mode view. A null library result leaves result null.
         */
        ResultHolder createResult(Datum system, CoordinateRepresentation type, Object source) {
            ResultHolder result = null;

            switch (type) {
                case Geodetic: {
                    GeodesicDirect.DirectResult r = GeodesicDirect.directGeodesic(system, (GeodesicDirect.DirectInput)source);
                    if (r != null) {
                        // The converted point is wrapped as a user-sourced fix stamped with the
                        // current time.
                        LocationFix location = new LocationFix(CoordinateConverter.ofGeodetic(system, r.point), 0, Angle.ZERO,
                                Distance.ZERO, LocationFix.FixSource.User, System.currentTimeMillis());
                        result = new ResultHolder(r, location);
                    }
                    break;
                }
                case GaussKruger: {
                    Destination.DestinationPoints r = Destination.destinationPoint(system, (Destination.DestinationInput)source);
                    if (r != null) {
                        // The result widget shows the destination in its own zone, while
                        // GaussKrugerView shows it in the origin's zone.
                        LocationFix location = new LocationFix(CoordinateConverter.ofProjected(system, r.destination), 0, Angle.ZERO,
                                Distance.ZERO, LocationFix.FixSource.User, System.currentTimeMillis());
                        result = new ResultHolder(r, location);
                    }
                    break;
                }
                case Geocentric: {
                    // Displace takes no datum; the datum is used only to convert the displaced
                    // cartesian point back into coordinates.
                    Displacement.DisplacedPoint r = Displacement.displace((Displacement.DisplacementInput)source);
                    if (r != null) {
                        LocationFix location = new LocationFix(CoordinateConverter.ofCartesian(system, r.point), 0, Angle.ZERO,
                                Distance.ZERO, LocationFix.FixSource.User, System.currentTimeMillis());
                        result = new ResultHolder(r, location);
                    }
                    break;
                }
            }

            // A null result is stored as well; DgpDisplay.computeResult treats null from get as a
            // miss, so a failed computation is attempted again on the next call.
            this.put(system, type, result);

            return result;
        }
    }

    /**
     * Set when an edit arrives while the page is inactive; onShow then clears the whole cache and
     * resets the flag.
     */
    private boolean pendingRefresh;
    private ResultCalculator cache;

    private CoordinatesPanel presenter;
    private DgpHintContent hintContent;

    public DgpDisplay(UiController host, PageController parent) {
        super(host,
                parent,
                R.drawable.ic_action_dgp,
                new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_dgp, R.string.display_calculations_dgp_hint),
                CoordinateSystemDialog.CoordinateFilter.All,
                CoordinateRepresentation.Geodetic);

        this.pendingRefresh = false;
        this.cache = new ResultCalculator();

        Datum system = this.getSystem();
        CoordinateRepresentation representation = this.getRepresentation();
        this.presenter = new CoordinatesPanel(this.host, new WidgetChangeListener(), this.getFormats(), system, representation);
        this.hintContent = null;
    }

    /**
     * Returns the cached ResultHolder for this datum and representation or computes it. If the
     * inputs are incomplete, the mode view returns null and nothing is cached. For example, in
     * Geodetic mode with a source and a distance but no azimuth the input is null, so the result
     * is null and refreshData hides it.
     */
    private Object computeResult(Datum system, CoordinateRepresentation type) {
        Object result = this.cache.get(system, type);
        if (result == null) {
            Object input = this.presenter.computeResult(system, type);
            if (input != null) result = this.cache.createResult(system, type, input);
        }

        return result;
    }

    private void refreshData(boolean systemChanged) {
        if (this.isActive()) {
            Datum system = this.getSystem();
            CoordinateRepresentation type = this.getRepresentation();

            // The datum is the cache key, so a source change must drop entries for all
            // representations. A field edit affects only the visible representation's inputs.
            if (systemChanged) this.cache.clear();
            else this.cache.clearRepresentation(type);

            Object r = this.computeResult(system, type);

            // Cache was just invalidated above, so this always recomputes from current widget
            // values.
            if (r == null) this.presenter.hideResult();
            else this.presenter.showResult((ResultHolder)r);
        } else this.pendingRefresh = true; // recomputed when the page is shown again
    }

    @Override
    protected void onRelease() {
        // Detaches the widgets; the page cannot be used after this because presenter is null.
        this.presenter.clear();
        this.presenter = null;
    }

    @Override
    protected void onFormatChanged(int changedFormats) {
        this.presenter.applyFormats(this.getFormats());
    }

    @Override
    protected void onShow(boolean systemChanged, int changedFormats, boolean isFirst) {
        // Recomputes only on a datum change, the first show or pending edits.
        if (systemChanged || this.pendingRefresh || isFirst) {
            Datum system = this.getSystem();
            CoordinateRepresentation type = this.getRepresentation();

            // Deferred edits may have come from the source point, which affects every
            // representation, so the whole cache is dropped rather than one entry.
            if (this.pendingRefresh) {
                this.cache.clear();
                this.pendingRefresh = false;
            }

            Object r = this.computeResult(system, type);
            // On a datum change the widgets must also move to the new datum, which setSystem does
            // together with showing the result.
            if (systemChanged) this.presenter.setSystem(system, r);
            else if (r != null) this.presenter.showResult((ResultHolder)r);
            else this.presenter.hideResult();
        }

        // Formats are applied whether or not anything was recomputed above.
        if (changedFormats != 0) this.onFormatChanged(changedFormats);
    }

    @Override
    public int getTitleRes() {
        return R.string.display_calculations_dgp_title;
    }

    @Override
    public View getView() {
        return this.presenter.view;
    }

    @Override
    public HintDialog getHelpDialog() {
        // Built on first request and reused afterward.
        if (this.hintContent == null) this.hintContent = new DgpHintContent(this.host.getInflater(),
                this.host.getResources(), this.host.getActivity());

        return this.hintContent;
    }

    @Override
    protected void onSystemChanged() {
        Datum system = this.getSystem();
        CoordinateRepresentation representation = this.getRepresentation();
        // The cache is not cleared here; entries are keyed by datum, so a result computed earlier
        // on this datum is reused.
        this.presenter.setSystem(system, this.computeResult(system, representation));
    }

    @Override
    public void onRepresentationChanged() {
        Datum system = this.getSystem();
        CoordinateRepresentation representation = this.getRepresentation();
        // Uses the cache entry for the new representation if one exists; otherwise it computes
        // from that mode's inputs.
        this.presenter.setRepresentation(representation, this.computeResult(system, representation));
    }
}
