/*
 * Lists GPS satellites as inflated rows in the container, each showing azimuth and elevation in
 * the current coordinate format, PRN, rounded SNR, and used, almanac and ephemeris flags. Rows are
 * pooled: the rows list only grows, and updateSatellites rebinds existing rows to new satellites,
 * appends missing views and trims surplus views from the end. The container's children are kept as
 * the first rows of that list in order, so container index i matches rows index i.
 * onSettingsChanged reformats the shown rows when the coordinate format object changes.
 */
package isak.geodesist.ui.adapters;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.location.GpsSatellite;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import isak.geodesist.data.SatelliteList;
import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

import isak.geodesy.Angle;

import java.util.ArrayList;

public final class SatelliteView extends BasePanel
{
	// ---------------------------------------------------------------------------
	private Formatter formatter = null;
	private CoordinateFormat coordinateFormat = null;
	/**
	 * Row pool; entries beyond the container's child count are hidden and wait for reuse.
	 */
	private ArrayList<SatelliteRow> rows = null;
	
	// ---------------------------------------------------------------------------
	private String usedText = null;
	private String almanacText = null;
	private String ephemerisText = null;
	
	// ---------------------------------------------------------------------------
	public SatelliteView(UiController host, ViewGroup container)
	{
		super(host, container);
		formatter = host.getFormatter();
		// Strings are loaded once here; each row reads them in updateViews.
		loadStrings();
		rows = new ArrayList<SatelliteRow>();
		coordinateFormat = host.getSettings().getFormats().coordinateFormat;
	}
	// ---------------------------------------------------------------------------
	private void loadStrings()
	{
		Resources resources = host.getResources();
		usedText = resources.getString(R.string.display_satellites_used);
		almanacText = resources.getString(R.string.display_satellites_almanac);
		ephemerisText = resources.getString(R.string.display_satellites_ephemeris);
	}
	// ---------------------------------------------------------------------------
	private void clearStrings()
	{
		usedText = null;
		almanacText = null;
		ephemerisText = null;
	}
	// ---------------------------------------------------------------------------
	public void release()
	{
		// The view cannot be used after this, because rows is nulled and the strings are cleared.
		container.removeAllViews();
		rows.clear();
		rows = null;
		clearStrings();
	}
	// ---------------------------------------------------------------------------
	@Override
	public void onSettingsChanged(FormatSettings settings, int changes)
	{
		CoordinateFormat coordinateFormat = settings.coordinateFormat;
		// Compared by reference, so only a different format object triggers reformatting. Only
		// shown rows are updated here; hidden rows refresh when reused, because setSatellite calls
		// updateViews, which reads the current format.
		if(this.coordinateFormat != coordinateFormat)
		{
			this.coordinateFormat = coordinateFormat;
			int count = container.getChildCount();
			for(int i = 0; i < count; i++)
			{ rows.get(i).updateViews(); }
		}
	}

	// ---------------------------------------------------------------------------
	public void updateSatellites(SatelliteList satellites)
	{
		// An empty list removes every view but keeps the rows for later reuse.
		if(satellites.isEmpty()) container.removeAllViews();
		else
		{
			int oldCount = rows.size();
			int viewCount = container.getChildCount();
			int count = satellites.size();
			int index = 0;
			// Example: with 5 rows and 5 views, 3 satellites rebind rows 0 to 2, which stay shown,
			// and views 3 and 4 are removed. A later list of 6 rebinds rows 0 to 2, rebinds and
			// re-adds rows 3 and 4, and creates and adds row 5.
			for(; index < count; index++)
			{
				SatelliteRow row;
				if(index >= oldCount)
				{
					row = new SatelliteRow(satellites.getSatellite(index));
					rows.add(row);
				}
				else
				{
					row = rows.get(index);
					row.setSatellite(satellites.getSatellite(index));
					// This row is already shown at this index, so only its contents change.
					if(index < viewCount) continue;
				}
				container.addView(row.rootView);
			}
			// Surplus views are removed from the end, so the shown rows remain a prefix of rows.
			if(index < viewCount)
			{ container.removeViews(index, viewCount - index); }
		}
	}
	// ---------------------------------------------------------------------------
	public void setSatellites(SatelliteList satellites,
		FormatSettings settings)
	{
		// The format is set before updating, so every rebound or new row uses it.
		coordinateFormat = settings.coordinateFormat;
		this.updateSatellites(satellites);
	}
	// ---------------------------------------------------------------------------
	private class SatelliteRow
	{
		private View rootView = null;
		private GpsSatellite satellite = null;
		private TextView azimuthView = null;
		private TextView elevationView = null;
		private TextView prnView = null;
		private TextView snrView = null;
		private TextView usedView = null;
		private TextView almanacView = null;
		private TextView ephemerisView = null;
		
		SatelliteRow(GpsSatellite satellite)
		{
			this.satellite = satellite;
			// Views are bound before updateViews writes into them.
			bindViews();
			updateViews();
		}
		
		@SuppressLint("InflateParams")
		private void bindViews()
		{
			rootView = host.getInflater().inflate(R.layout
				.satellite_item, null);
			azimuthView = (TextView)rootView.findViewById(R.id
				.azimuthTextView);
			elevationView = (TextView)rootView.findViewById(R.id
				.elevationTextView);
			prnView = (TextView)rootView.findViewById(R.id
				.prnTextView);
			snrView = (TextView)rootView.findViewById(R.id
				.snrTextView);
			usedView = (TextView)rootView.findViewById(R.id
				.usedTextView);
			almanacView = (TextView)rootView.findViewById(R.id
				.almanacTextView);
			ephemerisView = (TextView)rootView.findViewById(R.id
				.ephemerisTextView);
		}
		
		private void updateViews()
		{
			// Azimuth and elevation are treated as angles in degrees and formatted with the
			// current coordinateFormat.
			azimuthView.setText(formatter.formatCoordinate(Angle
				.fromUnit(satellite.getAzimuth(), Angle.AngleUnit.Degrees),
				coordinateFormat, false));
			elevationView.setText(formatter.formatCoordinate(Angle
				.fromUnit(satellite.getElevation(), Angle.AngleUnit.Degrees),
				coordinateFormat, false));
			prnView.setText(String.valueOf(satellite.getPrn()));
			// Math.round on a float gives an int rounded half up, for example 23.5 becomes 24.
			snrView.setText(String.valueOf(Math.round(satellite.getSnr())));
			// Satellites that usedInFix reports get the blue background and the others get gray.
			// Flag texts are blanked rather than skipped, so a reused row never keeps the previous
			// satellite's values.
			if(satellite.usedInFix())
			{
				rootView.setBackgroundResource(R.drawable.widget_blue);
				usedView.setText(usedText);
			}
			else
			{
				rootView.setBackgroundResource(R.drawable.widget_gray);
				usedView.setText("");
			}
			if(satellite.hasAlmanac()) almanacView.setText(almanacText);
			else almanacView.setText("");
			if(satellite.hasEphemeris()) ephemerisView.setText(ephemerisText);
			else ephemerisView.setText("");
		}

		void setSatellite(GpsSatellite satellite)
		{
			this.satellite = satellite;
			updateViews();
		}
	}
}
