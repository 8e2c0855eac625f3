/*
 * Solves the inverse problem between two user-entered points and shows the answer in the current
 * representation: distance, forward and reverse azimuth and height difference for geodetic, a 3D
 * offset for Gauss-Kruger, and a segment measure for geocentric. Both coordinate widgets report
 * edits through IgpListener, and onSourceChanged clears the IgpCalculator cache and recomputes, or
 * sets pending so that onShow recomputes later. computeResult first asks the cache, which is keyed
 * by datum and representation. On a miss it asks IgpPanel for a point pair, and IgpCalculator
 * solves and stores it. IgpPanel keeps one ResultPanel per representation and shows only the
 * active one.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import isak.geodesist.data.ConversionCache;
import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.AngleWidget;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.DistanceWidget;

import isakov.android.isak.geodesist.R;

import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.SegmentMeasure;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodesicInverse;
import isak.geodesy.CoordinateConverter.Offset3D;

//--------------------------------------------------------------------------------------------------

@SuppressLint("LongLogTag")
public class IgpDisplay extends Page
{
    //==============================================================================================

    private boolean        pending = false;
    /**
     * Cache of solved results keyed by datum and representation. Every entry belongs to the
     * current pair of points, so any edit to either point must clear it.
     */
    private IgpCalculator  cache = new IgpCalculator();
    /**
     * Built in the constructor rather than inline, so it is created after super returns.
     */
    private IgpPanel       panel;
    /**
     * Created lazily by getHelpDialog.
     */
    private IgpHintDialog  hintDialog;

    //==============================================================================================

    public IgpDisplay(UiController host, PageController pages)
    {
        // All coordinate systems pass the filter, and Geodetic is passed as the representation.
        super(host, pages, R.drawable.ic_action_igp,
                new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_igp, R.string.display_calculations_igp_hint),
                CoordinateSystemDialog.CoordinateFilter.All, CoordinateRepresentation.Geodetic);

        // Receives the page's current formats, system and representation, so both input widgets
        // and the active result panel start in step with the page.
        panel = new IgpPanel(host, new IgpListener(),
                getFormats(), getSystem(), getRepresentation());
        hintDialog = null;
    }

    //==============================================================================================

    private Object computeResult(Datum system, CoordinateRepresentation representation)
    {
        // A cache hit returns without touching the widgets. For example, switching from geodetic
        // to Gauss-Kruger and back reuses the geodetic entry, provided neither point changed in
        // between.
        Object result = cache.get(system, representation);
        if (result == null)
        {
            // Null when either point is missing; the method then returns null, and callers clear
            // the active panel.
            Object source = panel.computeResult(system, representation);
            if (source != null)
                return cache.calculate(system, representation, source);
        }
        return result;
    }

    private void onSourceChanged()
    {
        if (isActive())
        {
            Datum system = getSystem();
            CoordinateRepresentation representation = getRepresentation();
            // Every cached entry was derived from the old points, so the whole cache is cleared.
            // Only the current datum and representation are solved now; other combinations are
            // solved when first shown.
            cache.clear();
            Object result = computeResult(system, representation);
            // A null result means at least one point is missing, so the visible fields are emptied
            // instead of keeping a stale answer.
            if (result != null)
                panel.setResult(result);
            else
                panel.clearResult();
        }
        else
        {
            // Deferred while hidden; onShow clears the cache and recomputes on the next show.
            pending = true;
        }
    }

    //==============================================================================================

    @Override
    protected void onRelease()
    {
        // Detaches both input widgets. Every method of this page dereferences panel, so none may
        // run after release.
        panel.clear();
        panel = null;
    }

    @Override
    protected void onFormatChanged(int flags)
    {
        // Reapplies formats to both input widgets and to all three result panels, hidden ones
        // included, so a panel is already formatted when a representation switch makes it visible.
        panel.setFormats(getFormats());
    }

    /**
     * Recomputes only on a system change, a deferred source change or the first show;
     * otherwise the shown result stands. formatFlags of 0 means no format change.
     */
    @Override
    protected void onShow(boolean systemChanged, int formatFlags, boolean isFirst)
    {
        // We need to recalculate the result only if the system has changed, the source has changed
        // or the page is shown for the first time
        if (systemChanged || pending || isFirst)
        {
            // Get the currently selected source system
            Datum system = getSystem();
            // The cache is keyed by both values, so they must be read together for one consistent
            // lookup.
            CoordinateRepresentation representation = getRepresentation();
            // If the input coordinates have changed
            if (pending)
            {
                // A source edit made while hidden invalidates every cached entry, so the cache is
                // cleared before computeResult to force a fresh solve; the flag is then consumed.
                cache.clear();
                pending = false;
            }
            // Calculate the result
            Object result = computeResult(system, representation);
            // If the system has changed, just update it; otherwise clear or update the results
            if (systemChanged)
                panel.updateSystem(system, result);
            else if (result != null)
                panel.setResult(result);
            else
                panel.clearResult();
        }
        // The apply formats
        if (formatFlags != 0) onFormatChanged(formatFlags);
    }

    //==============================================================================================

    @Override public int getTitleRes() { return R.string.display_calculations_igp_title; }

    /**
     * The same inflated view instance is returned on every call.
     */
    @Override public View getView() { return panel.view; }

    @Override public HintDialog getHelpDialog()
    {
        // Created on the first help request and reused afterwards.
        if (hintDialog == null)
            hintDialog = new IgpHintDialog(host.getInflater(), host.getResources(), host.getActivity());
        return hintDialog;
    }

    @Override protected void onSystemChanged()
    {
        Datum system = getSystem();
        CoordinateRepresentation representation = getRepresentation();
        // Goes through the cache, so returning to a datum already solved for the same points skips
        // the calculation; updateSystem also passes the new datum to both input widgets.
        panel.updateSystem(system, computeResult(system, representation));
    }

    @Override public void onRepresentationChanged()
    {
        Datum system = getSystem();
        CoordinateRepresentation representation = getRepresentation();
        // Only the representation changed, so the cache is kept; the new result comes from the
        // cache or a fresh solve, and changeRepresentation swaps the visible result panel.
        panel.changeRepresentation(representation, computeResult(system, representation));
    }

    //==============================================================================================

    private class IgpListener implements CoordinatesWidget.Callback
    {
        @Override public void onChanged(CoordinatesWidget source)
        {
            // An edit to either endpoint comes through here and triggers a full recompute.
            onSourceChanged();
        }
    }

    //==============================================================================================

    private static class IgpPanel
    {
        //==========================================================================================

        View                 view;

        /**
         * Both endpoints share one listener, so the page never knows which point changed and
         * treats every edit as a change of the pair.
         */
        private CoordinatesWidget startWidget;
        private CoordinatesWidget endWidget;

        /**
         * Indexed by CoordinateRepresentation ordinal. All three panels are built up front and
         * switched only by visibility.
         */
        private ResultPanel[]     resultPanels;
        /**
         * Always the entry of resultPanels for the page's representation; its setValues casts to
         * that representation's result type, so it must stay in step with the cache key used.
         */
        private ResultPanel       activePanel;

        //==========================================================================================

        @SuppressLint("InflateParams")
        IgpPanel(UiController host, IgpListener listener, FormatSettings formats,
                 Datum system, CoordinateRepresentation representation)
        {
            // Inflated with no parent; the page hands this view out through getView.
            view = host.getInflater().inflate(R.layout.display_calculations_igp, null);

            startWidget = (CoordinatesWidget)view.findViewById(R.id.startCoordinatesWidget);
            endWidget = (CoordinatesWidget)view.findViewById(R.id.endCoordinatesWidget);

            // Set up the input panels
            startWidget.init(host, CoordinatesWidget.EditMode.Editable, listener, system, representation, formats,
                    "CalculationsDisplayIgp.Views.startCoordinatesWidget");
            // Set up exactly like the start widget, so both points are always entered in the same
            // system and representation.
            endWidget.init(host, CoordinatesWidget.EditMode.Editable, listener, system, representation, formats,
                    "CalculationsDisplayIgp.Views.endCoordinatesWidget");

            // Set up the dialogs titles
            startWidget.setDialogTitle(R.string.display_calculations_igp_start_point);
            endWidget.setDialogTitle(R.string.display_calculations_igp_end_point);

            // Set up the results panels
            resultPanels = new ResultPanel[CoordinateRepresentation.COUNT];
            // Each result panel looks up its own sublayout inside the shared view.
            resultPanels[CoordinateRepresentation.Geodetic.ordinal()] = new GeoResultPanel(host, view, formats);
            resultPanels[CoordinateRepresentation.GaussKruger.ordinal()] = new GkResultPanel(host, view, formats);
            resultPanels[CoordinateRepresentation.Geocentric.ordinal()] = new XyzResultPanel(host, view, formats);

            // Only the panel for the starting representation is shown here; changeRepresentation
            // hides and shows the panels later.
            activePanel = resultPanels[representation.ordinal()];
            activePanel.show();
        }

        //==========================================================================================

        Object computeResult(Datum system, CoordinateRepresentation representation)
        {
            // Once both widgets hold a point, build the point pair in the requested representation
            if (startWidget.hasMark() && endWidget.hasMark())
            {
                // The pair type built for each representation is the type IgpCalculator.calculate
                // casts to for that same representation, so the two switches must stay aligned.
                switch (representation)
                {
                    case Geodetic:
                        return new GeodesicInverse.PointPair(
                                startWidget.getLocation().getCoordinates().geodeticOf(system),
                                endWidget.getLocation().getCoordinates().geodeticOf(system)
                        );
                    case GaussKruger:
                        return new Offset3D.PointPair3D(
                                startWidget.getLocation().getCoordinates().projectedOf(system),
                                endWidget.getLocation().getCoordinates().projectedOf(system)
                        );
                    // The default branch covers Geocentric, the remaining representation, with a
                    // pair of Cartesian points.
                    default:
                        return new SegmentMeasure.Segment(
                                startWidget.getLocation().getCoordinates().cartesianOf(system),
                                endWidget.getLocation().getCoordinates().cartesianOf(system)
                        );
                }
            }
            // At least one point is missing, so there is nothing to solve.
            return null;
        }

        //==========================================================================================

        void clear()
        {
            // Detaches both input widgets; called once, from onRelease.
            startWidget.detach();
            endWidget.detach();
        }

        //==========================================================================================

        void updateSystem(Datum system, Object result)
        {
            startWidget.setSystem(system);
            endWidget.setSystem(system);
            // A null result clears the visible fields, so no answer from the previous datum is
            // left on screen.
            if (result != null)
                activePanel.setValues(result);
            else
                activePanel.clear();
        }

        void setFormats(FormatSettings formats)
        {
            startWidget.setFormats(formats);
            endWidget.setFormats(formats);
            // All panels, not only the active one, so a later switch shows the current format.
            for (ResultPanel panel : resultPanels)
                panel.setAngularFormat(formats);
        }

        void changeRepresentation(CoordinateRepresentation representation, Object result)
        {
            // Hidden before activePanel is reassigned; reassigning first would leave the old panel
            // visible.
            activePanel.hide();
            // The inputs follow the new representation so that entry and result use the same form.
            startWidget.setRepresentation(representation);
            endWidget.setRepresentation(representation);
            // The panel is chosen by ordinal, the same indexing the constructor used to fill
            // resultPanels.
            activePanel = resultPanels[representation.ordinal()];
            if (result != null)
                activePanel.setValues(result);
            else
                activePanel.clear();
            // Made visible only after its values are filled or cleared.
            activePanel.show();
        }

        void setResult(Object result)
        {
            // Callers pass only non-null results computed for the active representation, so the
            // cast inside setValues matches.
            activePanel.setValues(result);
        }

        void clearResult()
        {
            // Clears only the visible panel; hidden panels keep whatever they last showed until
            // they become active and are refilled.
            activePanel.clear();
        }

        //==========================================================================================
    }

    //==============================================================================================

    private static class IgpCalculator extends ConversionCache
    {
        //==========================================================================================

        Object calculate(Datum system, CoordinateRepresentation representation, Object source)
        {
            Object result;

            // Each case casts source to the pair type that IgpPanel.computeResult built for that
            // representation and passes the same last argument to its solver.
            switch (representation)
            {
                case Geodetic:
                    result = CoordinateConverter.GeodesicInverse.inverseGeodesic(system,
                            (GeodesicInverse.PointPair)source, 0.001);
                    break;
                case GaussKruger:
                    result = CoordinateConverter.Offset3D.offsetBetween(system,
                            (Offset3D.PointPair3D)source, 0.001);
                    break;
                case Geocentric:
                    result = CoordinateConverter.SegmentMeasure.measureSegment(
                            (SegmentMeasure.Segment)source, 0.001);
                    break;
                default:
                    // An unknown representation gives null, which is still stored and returned.
                    result = null;
            }
            // Stored under datum and representation, so the next computeResult with the same key
            // is a cache hit until the points change.
            put(system, representation, result);
            return result;
        }

        //==========================================================================================
    }

    //==============================================================================================

    private static abstract class ResultPanel
    {
        // ===========================================================================================

        abstract void show();

        /**
         * Applies the coordinate format to this panel's angle widgets.
         */
        abstract void setAngularFormat(FormatSettings formats);

        /**
         * Receives the solver's output for this panel's representation and casts it to that result
         * type.
         */
        abstract void setValues(Object result);

        /**
         * Hides this panel's sublayout.
         */
        abstract void hide();

        /**
         * Empties every field of this panel.
         */
        abstract void clear();

        // ===========================================================================================
    }

    //==============================================================================================

    private static class GeoResultPanel extends ResultPanel
    {
        // ===========================================================================================

        private View                    view;
        private DistanceWidget          distanceWidget;
        private AngleWidget             azimuthWidget;
        private AngleWidget             reverseAzimuthWidget;
        private DistanceWidget          heightWidget;

        // ===========================================================================================

        GeoResultPanel(UiController host, View parent, FormatSettings formats)
        {
            // Widgets are looked up inside this panel's own sublayout, so ids also used by other
            // panels, such as heightWidget and distanceWidget, resolve to this panel's copies.
            view = parent.findViewById(R.id.geoResLayout);

            distanceWidget = (DistanceWidget)view.findViewById(R.id.distanceWidget);
            azimuthWidget = (AngleWidget)view.findViewById(R.id.azimuthWidget);
            reverseAzimuthWidget = (AngleWidget)view.findViewById(R.id.reverseAzimuthWidget);
            heightWidget = (DistanceWidget)view.findViewById(R.id.heightWidget);

            // Set up the result panel
            distanceWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, false, null, null);
            // Both azimuths are display-only and start in the current coordinate format.
            azimuthWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
            reverseAzimuthWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
            heightWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, true, null, null);

            // Set up the dialogs titles
            distanceWidget.setDialogTitle(R.string.display_calculations_igp_geo_distance);
            azimuthWidget.setDialogTitle(R.string.display_calculations_igp_geo_azimuth);
            reverseAzimuthWidget.setDialogTitle(R.string.display_calculations_igp_geo_reverse_azimuth);
            heightWidget.setDialogTitle(R.string.display_calculations_igp_geo_height);
        }

        // ===========================================================================================

        @Override void show()
        {
            // Shows this panel's sublayout.
            view.setVisibility(View.VISIBLE);
        }

        @Override void setAngularFormat(FormatSettings formats)
        {
            // Only the angle widgets follow the coordinate format; the distance widgets are left
            // unchanged.
            azimuthWidget.setAngularFormat(formats.coordinateFormat);
            reverseAzimuthWidget.setAngularFormat(formats.coordinateFormat);
        }

        // ===========================================================================================

        @Override void setValues(Object result)
        {
            // The inverse geodesic result supplies the distance, the forward and reverse azimuths
            // and the height difference.
            GeodesicInverse.InverseResult measure = (GeodesicInverse.InverseResult)result;
            distanceWidget.setDistance(measure.distance);
            azimuthWidget.setAngle(measure.startAzimuth);
            reverseAzimuthWidget.setAngle(measure.endAzimuth);
            heightWidget.setDistance(measure.heightDelta);
        }

        @Override void hide()
        {
            // GONE rather than INVISIBLE, so a hidden panel takes no space in the layout.
            view.setVisibility(View.GONE);
        }

        @Override void clear()
        {
            // Each widget is emptied, so the panel shows no value when no pair of points exists.
            distanceWidget.clear();
            azimuthWidget.clearAngle();
            reverseAzimuthWidget.clearAngle();
            heightWidget.clear();
        }

        // ===========================================================================================
    }

    //==============================================================================================

    private static class GkResultPanel extends ResultPanel
    {
        // ===========================================================================================

        private View                      view;
        private DistanceWidget            distance3dWidget;
        private DistanceWidget            distance2dWidget;
        private AngleWidget               azimuthWidget;
        private AngleWidget               elevationWidget;
        private DistanceWidget            heightWidget;

        // ===========================================================================================

        GkResultPanel(UiController host, View parent, FormatSettings formats)
        {
            // Widgets are looked up inside this panel's own sublayout, because heightWidget is
            // also an id in the geodetic panel.
            view = parent.findViewById(R.id.gkResLayout);

            distance3dWidget = (DistanceWidget) view.findViewById(R.id.distance3dWidget);
            distance2dWidget = (DistanceWidget) view.findViewById(R.id.distance2dWidget);
            // The azimuth here is the grid azimuth on the Gauss-Kruger plane, bound to its own id.
            azimuthWidget = (AngleWidget) view.findViewById(R.id.gridAzimuthWidget);
            elevationWidget = (AngleWidget) view.findViewById(R.id.elevationWidget);
            heightWidget = (DistanceWidget) view.findViewById(R.id.heightWidget);

            // Set up the result panel
            distance3dWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, false, null, null);
            distance2dWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, false, null, null);
            azimuthWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
            elevationWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
            // Only the height widget takes true as its third argument, as in the geodetic panel.
            heightWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, true, null, null);

            // Set up the dialogs titles
            distance3dWidget.setDialogTitle(R.string.display_calculations_igp_gk_distance3d);
            distance2dWidget.setDialogTitle(R.string.display_calculations_igp_gk_distance2d);
            azimuthWidget.setDialogTitle(R.string.display_calculations_igp_gk_grid_azimuth);
            elevationWidget.setDialogTitle(R.string.display_calculations_igp_gk_elevation);
            heightWidget.setDialogTitle(R.string.display_calculations_igp_gk_height);
        }

        // ===========================================================================================

        @Override void show()
        {
            view.setVisibility(View.VISIBLE);
        }

        @Override void setAngularFormat(FormatSettings formats)
        {
            // Azimuth and elevation follow the coordinate format; the three distances are not
            // affected.
            azimuthWidget.setAngularFormat(formats.coordinateFormat);
            elevationWidget.setAngularFormat(formats.coordinateFormat);
        }

        // ===========================================================================================

        @Override void setValues(Object result)
        {
            // length goes to the 3D distance, horizontal to the 2D distance and vertical to the
            // height difference.
            Offset3D.Offset3DResult measure = (Offset3D.Offset3DResult)result;
            distance3dWidget.setDistance(measure.length);
            distance2dWidget.setDistance(measure.horizontal);
            azimuthWidget.setAngle(measure.azimuth);
            elevationWidget.setAngle(measure.elevation);
            heightWidget.setDistance(measure.vertical);
        }

        @Override void hide()
        {
            // GONE, so a hidden panel takes no layout space.
            view.setVisibility(View.GONE);
        }

        @Override void clear()
        {
            // All five fields are emptied, so no stale offset stays visible.
            distance3dWidget.clear();
            distance2dWidget.clear();
            azimuthWidget.clearAngle();
            elevationWidget.clearAngle();
            heightWidget.clear();
        }

        // ===========================================================================================
    }

    //==============================================================================================

    private static class XyzResultPanel extends ResultPanel
    {
        // ===========================================================================================

        private View                      view;
        private DistanceWidget            distanceWidget;
        private AngleWidget               thetaWidget;
        private AngleWidget               phiWidget;

        // ===========================================================================================

        XyzResultPanel(UiController host, View parent, FormatSettings formats)
        {
            // Widgets are looked up inside this panel's own sublayout, because distanceWidget is
            // also an id in the geodetic panel.
            view = parent.findViewById(R.id.xyzResLayout);

            distanceWidget = (DistanceWidget) view.findViewById(R.id.distanceWidget);
            thetaWidget = (AngleWidget) view.findViewById(R.id.thetaWidget);
            phiWidget = (AngleWidget) view.findViewById(R.id.phiWidget);

            // Set up the result panel
            distanceWidget.bind(host, DistanceWidget.DistanceEditMode.NotEditable, false, null, null);
            thetaWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
            phiWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);

            // Set up the dialogs titles
            distanceWidget.setDialogTitle(R.string.display_calculations_igp_xyz_distance);
            thetaWidget.setDialogTitle(R.string.display_calculations_igp_xyz_theta);
            phiWidget.setDialogTitle(R.string.display_calculations_igp_xyz_phi);
        }

        // ===========================================================================================

        @Override void show()
        {
            view.setVisibility(View.VISIBLE);
        }

        @Override void setAngularFormat(FormatSettings formats)
        {
            // Both angles follow the coordinate format; the distance is not affected.
            thetaWidget.setAngularFormat(formats.coordinateFormat);
            phiWidget.setAngularFormat(formats.coordinateFormat);
        }

        // ===========================================================================================

        @Override void setValues(Object result)
        {
            // theta shows the segment's elevation and phi its azimuth.
            SegmentMeasure.Measure measure = (SegmentMeasure.Measure)result;
            distanceWidget.setDistance(measure.length);
            thetaWidget.setAngle(measure.elevation);
            phiWidget.setAngle(measure.azimuth);
        }

        @Override void hide()
        {
            // GONE, so a hidden panel takes no layout space.
            view.setVisibility(View.GONE);
        }

        @Override void clear()
        {
            // All three fields are emptied, so no stale measure stays visible.
            distanceWidget.clear();
            thetaWidget.clearAngle();
            phiWidget.clearAngle();
        }

        // ===========================================================================================
    }

    //==============================================================================================


    private static class IgpHintDialog extends HintDialog
    {
        IgpHintDialog(LayoutInflater inflater, Resources resources, Activity activity)
        {
            super(inflater, resources, activity);

            // The dialog opens with the page title and icon, an introduction, and a note on the
            // coordinate system.
            addTextResWithIcons(ContentStyle.Title, R.string.display_calculations_igp_title,
                    0, R.drawable.ic_action_igp, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_igp_hint_dialog_text1);

            addTextResWithIcons(ContentStyle.Subtitle, R.string.display_calculations_igp_hint_dialog_system_title,
                    0, R.drawable.ic_action_system, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_igp_hint_dialog_system_text);

            // One item per representation follows, each using that representation's own label and
            // icon and then its explanation.
            addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geodetic.getLabelResId(),
                    CoordinateRepresentation.Geodetic.getIconResId(), 0, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_igp_hint_dialog_geo);

            addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.GaussKruger.getLabelResId(),
                    CoordinateRepresentation.GaussKruger.getIconResId(), 0, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_igp_hint_dialog_gk);

            addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geocentric.getLabelResId(),
                    CoordinateRepresentation.Geocentric.getIconResId(), 0, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_igp_hint_dialog_xyz);
        }
    }

    //==============================================================================================
}
