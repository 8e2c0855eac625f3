/*
 * Shows one marks file as a list row: its name, its time in the local time zone, and an icon for
 * its format. bind skips all work when given the same file object again, and replaces the icon
 * only when the format changes.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.format.Formatter;
import isak.geodesist.format.TimeZoneMode;
import isak.geodesist.index.MarksFile;

import isakov.android.isak.geodesist.R;

public class MarksFileItemWidget extends LinearLayout
{
  private MarksFile file = null;
  private ViewHolder holder;

  public MarksFileItemWidget(Context context)
  {
    super(context);
  }

  public MarksFileItemWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void bind(MarksFile newFile, Formatter formatter, Drawable[] formatIcons)
  {
    if(file == newFile)
      return;
    if(holder == null)
      holder = new ViewHolder();

    holder.nameView.setText(newFile.getName());
    holder.timeView.setText(formatter.formatTime(newFile.getTime(), TimeZoneMode.Local));
    if(file == null || file.getFormat() != newFile.getFormat())
      holder.formatView.setImageDrawable(formatIcons[newFile.getFormat().ordinal()]);
    // Stored last so that the format comparison above still sees the previous file.
    file = newFile;
  }

  private class ViewHolder
  {
    ImageView formatView = (ImageView)MarksFileItemWidget.this.findViewById(R.id.formatImageView);
    TextView nameView = (TextView)MarksFileItemWidget.this.findViewById(R.id.nameTextView);
    TextView timeView = (TextView)MarksFileItemWidget.this.findViewById(R.id.timeTextView);

    ViewHolder()
    {
    }
  }
}
