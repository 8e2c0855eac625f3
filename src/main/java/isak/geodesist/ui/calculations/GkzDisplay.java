/*
 * Shows one point's Gauss-Kruger coordinates and meridian convergence, and lets the user
 * re-project it into any of the 60 zones. Edits to the source widget and to the zone spinner
 * arrive through GkzListener. A source change rebuilds GkzCache from the point's converter, while
 * a zone or system change only looks up one cached entry, computing it on a miss. If a source
 * change arrives while the page is inactive, pending is set and onShow does the rebuild on the
 * next show. GkzPanel owns the widgets and redraws only when it receives a different result
 * object.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.AngleWidget;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.GkView;
import isak.geodesist.ui.widgets.NumberSpinEdit;

import isakov.android.isak.geodesist.R;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

//--------------------------------------------------------------------------------------------------

@SuppressLint("LongLogTag")
public class GkzDisplay extends Page
{
    //==============================================================================================

    private boolean    pending = false;
    /**
     * Holds the results for the current source point, indexed by datum and zone; it is emptied and
     * refilled as a whole whenever the source point changes.
     */
    private GkzCache   cache = new GkzCache();
    /**
     * Field initializers run after the Page constructor returns, so host, getFormats and getSystem
     * are already usable here. The panel inflates its layout at once, so the view exists before
     * the first getView call.
     */
    private GkzPanel   panel = new GkzPanel(host, new GkzListener(), getFormats(), getSystem());
    /**
     * Built on the first help request and reused after that.
     */
    private GkzHintDialog hintDialog  = null;

    //==============================================================================================

    public GkzDisplay(UiController host, PageController pages)
    {
        // The representation is fixed to GaussKruger, which matches the source widget set up in
        // GkzPanel.
        super(host, pages, R.drawable.ic_action_gkz,
                new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_gkz, R.string.display_calculations_gkz_hint),
                null, CoordinateRepresentation.GaussKruger);
    }

    //==============================================================================================
    // Cache management.

    private void updateFromSource()
    {
        // While the page is hidden nothing is computed; the flag makes onShow rebuild once on the
        // next show, however many edits arrived in between.
        if (isActive())
        {
            // initialize wipes every cached datum and zone, then computes the point's natural
            // zone; with no point it returns null, and the panel clears its result fields.
            panel.setResult(cache.initialize(getSystem(), panel.getSourceConverter()));
        }
        else
        {
            pending = true;
        }
    }

    private void updateFromZone()
    {
        // The cache is keyed by datum ordinal and zone, so revisiting a zone reuses its object.
        // Example: choosing zone 8 for a point whose natural zone is 7 computes a changeZone
        // projection once and stores it at index 7.
        panel.setResult(cache.getResult(getSystem(), panel.getZone()));
    }

    //==============================================================================================

    @Override
    protected void onRelease()
    {
        // Every method of this page dereferences panel, so none may run after release.
        panel.clearSource();
        panel = null;
    }

    @Override
    protected void onFormatChanged(int flags)
    {
        // The flags are not inspected; all formats are reapplied, and GkzPanel redraws the point
        // only if the compact flag changed.
        panel.setFormats(getFormats());
    }

    /**
     * A deferred source change or the first show rebuilds the whole cache, which also covers
     * a system change. A system change alone keeps the cache and looks up the current zone.
     * formatFlags of 0 means no format change.
     */
    @Override
    protected void onShow(boolean systemChanged, int formatFlags, boolean isFirst)
    {
        // First make sure the result is up-to-date
        if (pending || isFirst)
        {
            // Update system first
            if (systemChanged)
                panel.setSystem(getSystem());
            // Clear and re-initialize the cache using the source converter of the panel
            panel.setResult(cache.initialize(getSystem(), panel.getSourceConverter()));
            // The deferred source change is now applied, so a later show with no new edits skips
            // the rebuild.
            pending = false;
        }
        else
            // Check whether one of the coordinate system has changed
            if (systemChanged) onSystemChanged();
        // The apply formats
        if (formatFlags != 0) onFormatChanged(formatFlags);
    }

    //==============================================================================================

    @Override public int getTitleRes() { return R.string.display_calculations_gkz_title; }

    /**
     * The same inflated view instance is returned on every call.
     */
    @Override public View getView() { return panel.view; }

    @Override public HintDialog getHelpDialog()
    {
        // Created lazily on the first request.
        if (hintDialog == null)
            hintDialog = new GkzHintDialog(host.getInflater(), host.getResources(), host.getActivity());
        return hintDialog;
    }

    /**
     * Keeps the zone number currently in the spinner and fetches that zone's result for the new
     * datum, computing it on a miss; the source point is unchanged, so the cache is not cleared.
     */
    @Override protected void onSystemChanged()
    {
        panel.setSystem(getSystem());
        panel.setResult(cache.getResult(getSystem(), panel.getZone()));
    }

    //==============================================================================================

    private class GkzListener
            implements CoordinatesWidget.Callback, NumberSpinEdit.ValueChangeListener
    {
        @Override public void onChanged(CoordinatesWidget source)
        {
            updateFromSource();
        }

        @Override public void onValueChanged(NumberSpinEdit source)
        {
            // A zone change needs only a lookup, not a rebuild of the cache.
            updateFromZone();
        }
    }

    //==============================================================================================

    private static class GkzPanel
    {
        //==========================================================================================

        View                       view;
        /**
         * Shared formatter from the host, used whenever the projected point is drawn.
         */
        private Formatter          formatter;

        private CoordinatesWidget  sourceWidget;
        private NumberSpinEdit     zoneEdit;
        private GkView resultView;
        private AngleWidget        convergenceWidget;

        /**
         * Last result shown. setResult compares by identity, so a repeated lookup that returns the
         * same cached object skips the redraw.
         */
        private GkzResult          result;
        private boolean            compact;

        //==========================================================================================

        @SuppressLint("InflateParams")
        GkzPanel(UiController host, GkzListener listener, FormatSettings formats, Datum system)
        {
            // compact starts as a copy of formats.compact and is kept in step by setFormats.
            formatter = host.getFormatter();
            // compact mirrors formats.compact, so setFormats can redraw only when that flag flips.
            compact = formats.compact;

            // Inflated with no parent; the page hands this view out through getView.
            view = host.getInflater().inflate(R.layout.display_calculations_gkz, null);

            sourceWidget = (CoordinatesWidget)view.findViewById(R.id.sourceCoordinatesWidget);
            zoneEdit = (NumberSpinEdit)view.findViewById(R.id.zoneNumberEdit);
            resultView = (GkView)view.findViewById(R.id.resultGkView);
            convergenceWidget = (AngleWidget)view.findViewById(R.id.resultConvergenceWidget);

            // Setup the source panel
            sourceWidget.init(host, CoordinatesWidget.EditMode.Editable, listener, system,
                    CoordinateRepresentation.GaussKruger, formats,
                    "CalculationsDisplayGkz.Views.sourceCoordinatesWidget");
            // Set up the result panel
            convergenceWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);

            // Set up the dialogs titles
            sourceWidget.setDialogTitle(R.string.display_calculations_gkz_source_coordinates);
            convergenceWidget.setDialogTitle(R.string.display_calculations_gkz_result_convergence);

            resultView.hideTitle();
            // Zones run from 1 to 60 and wrap around, which matches the 60 columns per datum in
            // GkzCache and lets getZone narrow the value to a byte.
            zoneEdit.setMinValue(1);
            zoneEdit.setMaxValue(60);
            zoneEdit.setCyclic(true);
            zoneEdit.setListener(listener);

            // No result yet, so the first setResult with a non-null value always draws.
            result = null;
        }

        //==========================================================================================

        void clearSource()
        {
            sourceWidget.detach();
        }

        //==========================================================================================

        void setSystem(Datum system)
        {
            sourceWidget.setSystem(system);
        }

        void setFormats(FormatSettings formats)
        {
            sourceWidget.setFormats(formats);
            convergenceWidget.setAngularFormat(formats.coordinateFormat);
            // Widget formats are always reapplied, but the projected point is redrawn only when
            // the compact flag flips, since showResult takes only that flag from the settings.
            if (compact != formats.compact)
            {
                compact = formats.compact;
                if (result != null)
                    resultView.showResult(result.point, formatter, compact);
            }
        }

        void setResult(GkzResult result)
        {
            // GkzCache returns the same object for a zone it already holds, so an unchanged lookup
            // does nothing here.
            if (this.result != result)
            {
                this.result = result;
                if (this.result == null)
                {
                    resultView.clear();
                    convergenceWidget.clearAngle();
                }
                else
                {
                    convergenceWidget.setAngle(this.result.convergence);
                    resultView.showResult(this.result.point, formatter, compact);
                    // Moves the spinner to the shown point's zone, which right after initialize is
                    // the point's natural zone.
                    zoneEdit.setValue(this.result.point.zone);
                }
            }
        }

        //==========================================================================================

        CoordinateConverter getSourceConverter()
        {
            // Returns null when the widget holds no point; GkzCache.initialize then clears itself
            // and returns null.
            return sourceWidget.hasMark() ? sourceWidget.getLocation().getCoordinates() : null;
        }

        byte getZone()
        {
            // The spinner limits keep the value between 1 and 60, so the cast to byte cannot wrap.
            return (byte)zoneEdit.getValue();
        }

        //==========================================================================================
    }

    //==============================================================================================

    private static class GkzCache
    {
        //==========================================================================================

        private GkzResult[][]    results = new GkzResult[Datum.COUNT][60];
        /**
         * Converter of the current source point. While it is null no entries exist and getResult
         * returns null.
         */
        private CoordinateConverter converter;

        //==========================================================================================

        private static GkzResult compute(Datum system, byte zone, CoordinateConverter converter)
        {
            ProjectedPoint point = converter.projectedOf(system);
            GeodeticPoint  gp =  converter.geodeticOf(system);
            // Zone 0 is the marker initialize uses for the point's own zone, with convergence
            // computed against point.zone; any other zone is re-projected with changeZone and
            // convergence is computed for that zone.
            if (zone == 0)
                return new GkzResult(point, Angle.fromRadians(CoordinateConverter.meridianConvergence(gp.latitude, gp.longitude, point.zone)));
            else
                return new GkzResult(CoordinateConverter.changeZone(system, point, zone),
                        Angle.fromRadians(CoordinateConverter.meridianConvergence(gp.latitude, gp.longitude, zone)));
        }

        //==========================================================================================

        GkzResult getResult(Datum system, byte zone)
        {
            if (converter != null)
            {
                // Zones are 1-based, so zone 1 sits at index 0 and zone 60 at index 59.
                GkzResult result = results[system.ordinal()][zone - 1];
                if (result == null)
                {
                    result = compute(system, zone, converter);
                    results[system.ordinal()][zone - 1] = result;
                }
                return result;
            }
            return null;
        }

        GkzResult initialize(Datum system, CoordinateConverter converter)
        {
            clear();
            if (converter != null)
            {
                this.converter = converter;
                GkzResult result = compute(system, (byte)0, this.converter);
                // Stored under its natural zone, for example zone 7 at index 6, so a later
                // getResult for that zone returns this same object and the panel's identity check
                // skips the redraw.
                results[system.ordinal()][result.point.zone - 1] = result;
                return result;
            }
            return null;
        }

        void clear()
        {
            // Entries exist only while a converter is set, so a null converter means there is
            // nothing to wipe.
            if (converter != null)
            {
                converter = null;
                // All datums are wiped, because every entry was derived from the point being
                // replaced.
                for (int i = 0; i < Datum.COUNT; i++)
                    for (int j = 0; j < 60; j++)
                        results[i][j] = null;
            }
        }

        //==========================================================================================
    }

    //==============================================================================================

    private static class GkzResult
    {
        // ===========================================================================================

        final ProjectedPoint   point;
        /**
         * Both fields are final, so a cached result never changes after it is built and identity
         * comparison is enough to detect a new value.
         */
        final Angle            convergence;

        // ===========================================================================================

        GkzResult(ProjectedPoint point, Angle convergence)
        {
            this.point = point;
            this.convergence = convergence;
        }

        // ===========================================================================================
    }

    //==============================================================================================

    private static class GkzHintDialog extends HintDialog
    {
        GkzHintDialog(LayoutInflater inflater, Resources resources, Activity activity)
        {
            super(inflater, resources, activity);

            // The dialog shows the page title with its icon and an introduction, then a subtitle
            // with the system icon and its explanation.
            addTextResWithIcons(ContentStyle.Title, R.string.display_calculations_gkz_title,
                    0, R.drawable.ic_action_gkz, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_gkz_hint_dialog_text1);

            addTextResWithIcons(ContentStyle.Subtitle, R.string.display_calculations_gkz_hint_dialog_system_title,
                    0, R.drawable.ic_action_system, 0, 0);
            addTextRes(ContentStyle.Text, R.string.display_calculations_gkz_hint_dialog_system_text);
        }
    }

    //==============================================================================================
}
