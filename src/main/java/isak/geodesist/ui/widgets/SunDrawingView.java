/*
 * Draws a sky chart for the sun: a fixed-size polar grid of rings, cross lines, diagonals and four
 * compass labels. The sun is placed by azimuth around the circle and by elevation toward the
 * centre. onFinishInflate builds the grid geometry, paints and labels from resources, and onDraw
 * reads all of them. setSunPositions only stores the angles and invalidates. The next onDraw turns
 * the angles into a SunGeometry, clears them, and reuses that result on later redraws until new
 * angles or reset arrive.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import isak.geodesy.Angle;

import isakov.android.isak.geodesist.R;

public class SunDrawingView extends View
{
  private Geometry geometry;
  private Paints paints;
  private CompassLabels labels;
  private SunGeometry sunGeometry;
  /**
   * Pending angles waiting for the next onDraw to convert them; null once converted or after
   * reset.
   */
  private Angle azimuth;
  private Angle elevation;

  public SunDrawingView(Context context)
  {
    super(context);
  }

  public SunDrawingView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void reset()
  {
    sunGeometry = null;
    azimuth = null;
    elevation = null;
    invalidate();
  }

  /**
   * A null azimuth leaves no sun to draw; a null elevation puts the sun on the outer circle.
   */
  public void setSunPositions(Angle azimuth, Angle elevation)
  {
    this.azimuth = azimuth;
    this.elevation = elevation;
    sunGeometry = null;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Converting here rather than in the setter means geometry already exists. Clearing the angles
    // afterwards stops later redraws from rebuilding the same SunGeometry.
    if(azimuth != null)
    {
      sunGeometry = new SunGeometry(geometry, azimuth, elevation);
      elevation = null;
      azimuth = null;
    }

    canvas.drawPaint(paints.backgroundPaint);

    // The solid outer circle is the horizon. Under SunGeometry's mapping, the inner rings at 5/6,
    // 2/3, 1/2, 1/3 and 1/6 of the radius mark elevations of 15, 30, 45, 60 and 75 degrees. The
    // 45-degree ring is drawn solid.
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.radius, paints.horizontalGridPaint);
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.ring5Radius, paints.dashedGridPaint);
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.ring4Radius, paints.dashedGridPaint);
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.ring3Radius, paints.verticalGridPaint);
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.ring2Radius, paints.dashedGridPaint);
    canvas.drawCircle(geometry.centerX, geometry.centerY, geometry.ring1Radius, paints.dashedGridPaint);

    // The cross lines span exactly the outer circle's diameter, e.g. from 10 to 190 for size 200.
    // The two diagonals cross the circle at 45 degrees.
    canvas.drawLine(geometry.northLineX, geometry.northLineStartY, geometry.southLineX, geometry.southLineEndY, paints.horizontalGridPaint);
    canvas.drawLine(geometry.eastLineX, geometry.eastLineStartY, geometry.westLineX, geometry.westLineStartY, paints.horizontalGridPaint);
    canvas.drawLine(geometry.diagonalNEX, geometry.diagonalNEY, geometry.diagonalNWX, geometry.diagonalNWY, paints.verticalGridPaint);
    canvas.drawLine(geometry.diagonalSWX, geometry.diagonalSWY, geometry.diagonalSEX, geometry.diagonalSEY, paints.verticalGridPaint);

    // Labels sit at the ends of the cross lines and are centred horizontally by the paint's CENTER
    // alignment.
    canvas.drawText(labels.northLabel, geometry.northLineX, geometry.northLabelY, paints.labelPaint);
    canvas.drawText(labels.eastLabel, geometry.eastLineX, geometry.eastLabelY, paints.labelPaint);
    canvas.drawText(labels.southLabel, geometry.southLineX, geometry.southLabelY, paints.labelPaint);
    canvas.drawText(labels.westLabel, geometry.westLineX, geometry.westLabelY, paints.labelPaint);

    if(sunGeometry != null)
    {
      Paint solidPaint;
      Paint dashedPaint;
      // Positions below the horizon swap in the negative paints, which differ only in colour.
      if(sunGeometry.belowHorizon)
      {
        solidPaint = paints.negativeSolidPaint;
        dashedPaint = paints.negativeDashedPaint;
      }
      else
      {
        solidPaint = paints.positiveSolidPaint;
        dashedPaint = paints.positiveDashedPaint;
      }
      // Draws a solid line from the centre to the azimuth point on the outer circle, then a dashed
      // circle at the elevation radius, then a small sun circle where the two meet.
      canvas.drawLine(geometry.centerX, geometry.centerY, sunGeometry.startX, sunGeometry.startY, solidPaint);
      canvas.drawCircle(geometry.centerX, geometry.centerY, sunGeometry.radius, dashedPaint);
      canvas.drawCircle(sunGeometry.endX, sunGeometry.endY, geometry.sunRadius, solidPaint);
    }
  }

  private static float[] dashIntervals(float interval)
  {
    // Equal dash and gap lengths, used with DashPathEffect.
    return new float[] { interval, interval };
  }

  @Override
  protected void onFinishInflate()
  {
    // Everything onDraw reads is created here from resources, so the view can only draw once
    // inflation has finished.
    Resources res = getContext().getResources();
    geometry = new Geometry(res);
    paints = new Paints(res, geometry.textSize);
    labels = new CompassLabels(res);
    sunGeometry = null;
    azimuth = null;
    elevation = null;
  }

  /**
   * Layout in pixels, derived only from the size dimension resource and not from the view's
   * measured size. With size 200: centre 100, diameter 180, radius 90, and rings 75, 60, 45, 30
   * and 15.
   */
  private static class Geometry
  {
    float size;
    float sunRadius;
    float textSize;
    float centerX, centerY;
    float diameter, radius;
    float ring1Radius, ring2Radius, ring3Radius, ring4Radius, ring5Radius;
    float northLineX, northLineStartY, northLabelY;
    float eastLineX, eastLineStartY, eastLabelY;
    float southLineX, southLineEndY, southLabelY;
    float westLineX, westLineStartY, westLabelY;
    float diagonalNEX, diagonalNEY;
    float diagonalSEX, diagonalSEY;
    float diagonalNWX, diagonalNWY;
    float diagonalSWX, diagonalSWY;

    Geometry(Resources res)
    {
      size = res.getDimension(R.dimen.sun_drawing_view_size);
      sunRadius = res.getDimension(R.dimen.sun_drawing_view_sun_radius);
      textSize = res.getDimension(R.dimen.sun_drawing_view_textsize_nesw);
      // Moves each label's baseline below its anchor by 0.4 of the text size so the letter
      // straddles the line end, e.g. 8 for textSize 20.
      float textOffset = 0.4f * textSize;        
      centerX = centerY = 0.5f * size;
      diameter =  0.9f * size;
      radius = diameter / 2;
      ring1Radius = diameter * 5 / 12;
      ring2Radius = diameter / 3;
      ring3Radius = diameter / 4;
      ring4Radius = diameter / 6;
      ring5Radius = diameter / 12;
      northLineX = centerX;
      // The 5% margin equals centre minus radius (0.5 - 0.45 of size), so the line ends fall on
      // the outer circle. The east and south ends mirror this at size minus the margin.
      northLineStartY = size * 0.05f;
      northLabelY =  northLineStartY + textOffset;
      eastLineX = size - northLineStartY;
      eastLineStartY = centerY;
      eastLabelY =  eastLineStartY + textOffset;
      southLineX = centerX;
      southLineEndY = eastLineX;
      southLabelY =  southLineEndY + textOffset;
      westLineX = northLineStartY;
      westLineStartY = centerY;
      westLabelY =  westLineStartY + textOffset;
      // Offset of the 45-degree points on the outer circle, e.g. 90 * cos(pi/4) ≈ 63.64 for radius
      // 90. The four points pair up into two diagonals through the centre.
      float diagonalXY = radius * (float)Math.cos(Math.PI / 4);
      diagonalNEX = centerX + diagonalXY;
      diagonalNEY = centerY - diagonalXY;
      diagonalSEX = diagonalNEX;
      diagonalSEY = centerY + diagonalXY;
      diagonalNWX = centerX - diagonalXY;
      diagonalNWY = diagonalSEY;
      diagonalSWX = diagonalNWX;
      diagonalSWY = diagonalNEY;
    }
  }

  private static class CompassLabels
  {
    String northLabel;
    String eastLabel;
    String southLabel;
    String westLabel;
    
    CompassLabels(Resources res)
    {
      northLabel = res.getString(R.string.compass_n);
      eastLabel = res.getString(R.string.compass_e);
      southLabel = res.getString(R.string.compass_s);
      westLabel = res.getString(R.string.compass_w);
    }
  }
  
  /**
   * All stroke paints are anti-aliased. The grid and the sun each get a solid width and a dashed
   * width, and the dashes use a phase of 0.
   */
  private static class Paints
  {
    Paint backgroundPaint = new Paint();
    Paint horizontalGridPaint;
    Paint verticalGridPaint;
    Paint dashedGridPaint;
    Paint positiveSolidPaint;
    Paint positiveDashedPaint;
    Paint negativeSolidPaint;
    Paint negativeDashedPaint;
    Paint labelPaint;

    Paints(Resources res, float textSize)
    {
      backgroundPaint.setColor(res.getColor(R.color.sun_drawing_view_background));
      backgroundPaint.setStyle(Style.FILL);
      
      int gridColor = res.getColor(R.color.sun_drawing_view_grid);
      float gridSolidWidth = res.getDimension(R.dimen.sun_drawing_view_grid_solid_width);
      float gridDashedWidth = res.getDimension(R.dimen.sun_drawing_view_grid_dashed_width);
      float[] gridDashIntervals = dashIntervals(res.getDimension(R.dimen.sun_drawing_view_grid_dash_interval));
      horizontalGridPaint = new Paint();
      horizontalGridPaint.setColor(gridColor);
      horizontalGridPaint.setStyle(Style.STROKE);
      horizontalGridPaint.setStrokeWidth(gridSolidWidth);
      horizontalGridPaint.setAntiAlias(true);
      verticalGridPaint = new Paint();
      verticalGridPaint.setColor(gridColor);
      verticalGridPaint.setStyle(Style.STROKE);
      verticalGridPaint.setStrokeWidth(gridSolidWidth);
      verticalGridPaint.setAntiAlias(true);
      dashedGridPaint = new Paint();
      dashedGridPaint.setColor(gridColor);
      dashedGridPaint.setStyle(Style.STROKE);
      dashedGridPaint.setStrokeWidth(gridDashedWidth);
      dashedGridPaint.setPathEffect(new DashPathEffect(gridDashIntervals, 0));
      dashedGridPaint.setAntiAlias(true);
      
      int positiveColor = res.getColor(R.color.sun_drawing_view_positive);
      float sunSolidWidth = res.getDimension(R.dimen.sun_drawing_view_sun_solid_width);
      float sunDashedWidth = res.getDimension(R.dimen.sun_drawing_view_sun_dashed_width);
      float[] sunDashIntervals = dashIntervals(res.getDimension(R.dimen.sun_drawing_view_sun_dash_interval));
      positiveSolidPaint = new Paint();
      positiveSolidPaint.setColor(positiveColor);
      positiveSolidPaint.setStyle(Style.STROKE);
      positiveSolidPaint.setStrokeWidth(sunSolidWidth);
      positiveSolidPaint.setAntiAlias(true);
      positiveDashedPaint = new Paint();
      positiveDashedPaint.setColor(positiveColor);
      positiveDashedPaint.setStyle(Style.STROKE);
      positiveDashedPaint.setStrokeWidth(sunDashedWidth);
      positiveDashedPaint.setPathEffect(new DashPathEffect(sunDashIntervals, 0));
      positiveDashedPaint.setAntiAlias(true);

      int negativeColor = res.getColor(R.color.sun_drawing_view_negative);
      negativeSolidPaint = new Paint();
      negativeSolidPaint.setColor(negativeColor);
      negativeSolidPaint.setStyle(Style.STROKE);
      negativeSolidPaint.setStrokeWidth(sunSolidWidth);
      negativeSolidPaint.setAntiAlias(true);
      negativeDashedPaint = new Paint();
      negativeDashedPaint.setColor(negativeColor);
      negativeDashedPaint.setStyle(Style.STROKE);
      negativeDashedPaint.setStrokeWidth(sunDashedWidth);
      negativeDashedPaint.setPathEffect(new DashPathEffect(sunDashIntervals, 0));
      negativeDashedPaint.setAntiAlias(true);
      
      labelPaint =  new Paint();
      labelPaint.setColor(res.getColor(R.color.sun_drawing_view_nesw));
      labelPaint.setTextSize(textSize);
      labelPaint.setTextAlign(Align.CENTER);
      labelPaint.setFakeBoldText(true);
      labelPaint.setLinearText(true);
      labelPaint.setAntiAlias(true);
    }
  }

  /**
   * Screen positions for the sun marker, built once per setSunPositions call.
   */
  private static class SunGeometry
  {
    float startX;
    float startY;
    float radius;
    float endX;
    float endY;
    boolean belowHorizon;

    SunGeometry(Geometry base, Angle angle, Angle elevation)
    {
      // Azimuth runs clockwise from up: sin goes to x, and cos is subtracted from y because screen
      // y grows downward. For example, azimuth 90 degrees gives start (centerX + radius, centerY),
      // the east line end.
      float sin = (float)Math.sin(angle.radians);
      float cos = (float)Math.cos(angle.radians);
      startX = base.centerX + base.radius * sin;
      startY = base.centerY - base.radius * cos;
      float radiusScale;
      boolean negative;
      if(elevation != null)
      {
        // Shrinks the circle linearly from the full radius at 0 to nothing at pi/2
        radiusScale = (float)(1 - Math.abs(elevation.radians) * 2 / Math.PI);
        // The absolute value folds negative elevations onto the same rings, so -30 degrees gives
        // scale 2/3 just like +30. Only the flag keeps the sign, and it picks the colour.
        negative = elevation.isNegative();
        radius = base.radius * radiusScale;
      }
      else
      {
        // Without an elevation, the sun sits on the outer circle and counts as above the horizon.
        radius = base.radius;
        negative = false;
      }
      belowHorizon = negative;
      endX = base.centerX + radius * sin;
      endY = base.centerY - radius * cos;
    }
  }
}
