/*
 * Shows one waypoint as a checkable list row: its name, fix time, fix source and accuracy, and its
 * coordinates in one of three representations for a chosen datum. bind copies the waypoint's data
 * into child views held by ViewHolder. ViewHolder finds the shared text views when it is created,
 * and finds each coordinate block only when that block is first shown. The show methods make one
 * block visible and hide the other blocks already looked up. The checked flag feeds the drawable
 * state, so a state_checked selector in the background can reflect selection.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.index.Waypoint;
import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

import isakov.android.isak.geodesist.R;

public class MarkItemWidget extends LinearLayout implements Checkable
{
  /**
   * Single-entry state list merged into the drawable state while the row is checked.
   */
  private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

  private boolean checked = false;
  private ViewHolder views = null;
  /**
   * The last bound arguments, kept only so bind can skip work when it is called again with the
   * same objects.
   */
  private Waypoint mark = null;
  private Datum datum = null;
  private CoordinateRepresentation representation = null;
  private FormatSettings formatSettings = null;

  public MarkItemWidget(Context context)
  {
    super(context);
  }

  public MarkItemWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Compares waypoint, datum, representation and settings by reference and ignores the formatter.
   * A changed formatter alone, or a settings object mutated in place, therefore leaves the texts
   * as they were. The ViewHolder is created here rather than in a constructor because its field
   * initialisers call findViewById, which needs the children to be inflated already.
   */
  public void bind(Waypoint newMark, Datum newDatum, CoordinateRepresentation newRepresentation, Formatter formatter, FormatSettings formatSettings)
  {
    if(mark == newMark && datum == newDatum && representation == newRepresentation && this.formatSettings == formatSettings)
      return;
    mark = newMark;
    datum = newDatum;
    representation = newRepresentation;
    this.formatSettings = formatSettings;

    if(views == null)
      views = new ViewHolder();

    LocationFix location = newMark.getLocation();
    views.markNameView.setText(newMark.getName());
    views.timeView.setText(formatter.formatTime(location.getTime(), formatSettings.timeZoneMode));
    // Fixes entered by the user show no source text; every other source is formatted.
    views.locationProviderView.setText(location.getSource() == LocationFix.FixSource.User ? "" : formatter.formatSource(location.getSource()));
    // An accuracy of exactly 0 is shown blank rather than as a number.
    views.locationAccuracyView.setText(location.getAccuracy() == 0 ? "" : formatter.formatDecimal(location.getAccuracy()));
    // Each case calls its show method before writing text, because that call also performs the
    // block's lazy lookup; on first use the block's fields are still null before it.
    switch (newRepresentation)
    {
    case Geodetic:
      views.showGeodetic();
      GeodeticPoint geo = newMark.getLocation().getCoordinates().geodeticOf(newDatum);
      views.geoLatitudeView.setText(formatter.formatLatitude(geo.latitude, formatSettings.signStyle, formatSettings.angleFormat));
      views.geoLongitudeView.setText(formatter.formatLongitude(geo.longitude, formatSettings.signMode, formatSettings.angleFormat));
      views.geoAltitudeView.setText(formatter.formatDecimal(geo.height));
      break;
    case Geocentric:
      views.showGeocentric();
      CartesianPoint xyz = newMark.getLocation().getCoordinates().cartesianOf(newDatum);
      views.xyzXView.setText(formatter.formatDecimal(xyz.x));
      views.xyzYView.setText(formatter.formatDecimal(xyz.y));
      views.xyzZView.setText(formatter.formatDecimal(xyz.z));
      break;
    // Any representation other than Geodetic and Geocentric lands here and is shown as a projected
    // point. It shows the zone, the northing, the easting from withFalseEasting with the compact
    // setting, and the height.
    default:
      views.showGaussKruger();
      ProjectedPoint gk = newMark.getLocation().getCoordinates().projectedOf(newDatum);
      views.gkZoneView.setText(String.valueOf(gk.zone));
      views.gkXView.setText(formatter.formatDecimal(gk.northing));
      views.gkYView.setText(formatter.formatDecimal(gk.withFalseEasting(formatSettings.compact)));
      views.gkHView.setText(formatter.formatDecimal(gk.height));
      break;
    }
  }

  @Override
  public boolean isChecked()
  {
    return checked;
  }

  /**
   * The view's own states (pressed, enabled, focused, window) plus checked, with room for
   * extraSpace more.
   */
  @Override
  protected int[] onCreateDrawableState(int extraSpace)
  {
    // Asks the parent for one slot more than the caller wanted, so that mergeDrawableStates has a
    // free slot for state_checked.
    int[] state = super.onCreateDrawableState(extraSpace + 1);
    if(checked)
      mergeDrawableStates(state, CHECKED_STATE_SET);
    return state;
  }

  @Override
  public void setChecked(boolean checked)
  {
    // An unchanged value skips the drawable refresh.
    if(this.checked == checked)
      return;
    this.checked = checked;
    refreshDrawableState();
  }

  @Override
  public void toggle()
  {
    // Unlike setChecked, this always flips the flag and refreshes.
    checked = !checked;
    refreshDrawableState();
  }

  /**
   * The four shared text views are found when the holder is constructed. Each coordinate block's
   * views stay null until its show method first runs.
   */
  private class ViewHolder
  {
    TextView markNameView = (TextView)MarkItemWidget.this.findViewById(R.id.markNameTextView);
    TextView timeView = (TextView)MarkItemWidget.this.findViewById(R.id.timeTextView);
    TextView locationProviderView = (TextView)MarkItemWidget.this.findViewById(R.id.locationProviderTextView);
    TextView locationAccuracyView = (TextView)MarkItemWidget.this.findViewById(R.id.locationAccuracyTextView);

    View geoLayout;
    TextView geoLatitudeView;
    TextView geoLongitudeView;
    TextView geoAltitudeView;

    View xyzLayout;
    TextView xyzXView;
    TextView xyzYView;
    TextView xyzZView;

    View gkLayout;
    TextView gkZoneView;
    TextView gkXView;
    TextView gkYView;
    TextView gkHView;

    /**
     * Looks up the block on the first call and returns early if it is already visible. Otherwise
     * it shows the block and hides the other blocks that have been looked up; a block that is
     * still null was never looked up here and is left alone. showGeocentric and showGaussKruger
     * follow the same steps for their own blocks.
     */
    void showGeodetic()
    {
      if(geoLayout == null)
      {
        geoLayout = MarkItemWidget.this.findViewById(R.id.geoLayout);
        geoLatitudeView = (TextView)MarkItemWidget.this.findViewById(R.id.geoLatitudeTextView);
        geoLongitudeView = (TextView)MarkItemWidget.this.findViewById(R.id.geoLongitudeTextView);
        geoAltitudeView = (TextView)MarkItemWidget.this.findViewById(R.id.geoAltitudeTextView);
      }
      if(geoLayout.getVisibility() == View.VISIBLE)
        return;
      geoLayout.setVisibility(View.VISIBLE);
      if(xyzLayout != null)
        xyzLayout.setVisibility(View.GONE);
      if(gkLayout != null)
        gkLayout.setVisibility(View.GONE);
    }

    void showGeocentric()
    {
      if(xyzLayout == null)
      {
        xyzLayout = MarkItemWidget.this.findViewById(R.id.xyzLayout);
        xyzXView = (TextView)MarkItemWidget.this.findViewById(R.id.xyzXTextView);
        xyzYView = (TextView)MarkItemWidget.this.findViewById(R.id.xyzYTextView);
        xyzZView = (TextView)MarkItemWidget.this.findViewById(R.id.xyzZTextView);
      }
      if(xyzLayout.getVisibility() == View.VISIBLE)
        return;
      xyzLayout.setVisibility(View.VISIBLE);
      if(geoLayout != null)
        geoLayout.setVisibility(View.GONE);
      if(gkLayout != null)
        gkLayout.setVisibility(View.GONE);
    }

    void showGaussKruger()
    {
      if(gkLayout == null)
      {
        gkLayout = MarkItemWidget.this.findViewById(R.id.gkLayout);
        gkZoneView = (TextView)MarkItemWidget.this.findViewById(R.id.gkZoneTextView);
        gkXView = (TextView)MarkItemWidget.this.findViewById(R.id.gkXTextView);
        gkYView = (TextView)MarkItemWidget.this.findViewById(R.id.gkYTextView);
        gkHView = (TextView)MarkItemWidget.this.findViewById(R.id.gkHTextView);
      }
      if(gkLayout.getVisibility() == View.VISIBLE)
        return;
      gkLayout.setVisibility(View.VISIBLE);
      if(geoLayout != null)
        geoLayout.setVisibility(View.GONE);
      if(xyzLayout != null)
        xyzLayout.setVisibility(View.GONE);
    }
  }
}
