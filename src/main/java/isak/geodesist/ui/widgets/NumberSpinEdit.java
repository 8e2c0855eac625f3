/*
 * Integer stepper built from plus and minus buttons and a value text view in an inflated layout.
 * The value is kept within minValue..maxValue. Setters clamp silently and never notify anyone.
 * Button clicks step by one, wrap around when cyclic is set, and notify the listener. The views
 * exist only after onFinishInflate, and setters that change the shown value use them.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import isakov.android.isak.geodesist.R;

public class NumberSpinEdit extends LinearLayout
{
  private int value = 0;
  private int minValue = Integer.MIN_VALUE;
  private int maxValue = Integer.MAX_VALUE;
  private boolean cyclic = false;
  private Views views = null;
  private ValueChangeListener listener = null;

  public NumberSpinEdit(Context context)
  {
    super(context);
  }

  public NumberSpinEdit(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public int getValue()
  {
    return value;
  }

  @Override
  public void onFinishInflate()
  {
    super.onFinishInflate();

    views = new Views();
    views.refresh();
  }

  public void setCyclic(boolean cyclic)
  {
    this.cyclic = cyclic;
  }

  public void setListener(ValueChangeListener listener)
  {
    this.listener = listener;
  }

  /**
   * A maximum below the current minimum is raised to that minimum, which keeps min <= max. If the
   * current value now exceeds the maximum, it is lowered to it and redisplayed without notifying
   * the listener.
   */
  public void setMaxValue(int maxValue)
  {
    if(maxValue < minValue)
      maxValue = minValue;
    if(this.maxValue == maxValue)
      return;
    this.maxValue = maxValue;
    if(value > this.maxValue)
    {
      value = this.maxValue;
      views.refresh();
    }
  }

  /**
   * Mirror of setMaxValue: a minimum above the maximum is lowered to it, and a value below the new
   * minimum is raised to it.
   */
  public void setMinValue(int minValue)
  {
    if(minValue > maxValue)
      minValue = maxValue;
    if(this.minValue == minValue)
      return;
    this.minValue = minValue;
    if(value < this.minValue)
    {
      value = this.minValue;
      views.refresh();
    }
  }

  /**
   * Out-of-range input is clamped; for example, with range 0..59, setValue(75) stores 59. An
   * unchanged result skips the refresh, and the listener is never called from here.
   */
  public void setValue(int value)
  {
    if(value < minValue)
      value = minValue;
    else if(value > maxValue)
      value = maxValue;

    if(this.value == value)
      return;
    this.value = value;
    views.refresh();
  }

  private class Views
  {
    Button plusButton;
    Button minusButton;
    TextView valueView;

    Views()
    {
      plusButton = (Button)NumberSpinEdit.this.findViewById(R.id.plusButton);
      minusButton = (Button)NumberSpinEdit.this.findViewById(R.id.minusButton);
      valueView = (TextView)NumberSpinEdit.this.findViewById(R.id.valueTextView);

      plusButton.setOnClickListener(new IncrementClickListener());
      minusButton.setOnClickListener(new DecrementClickListener());
    }

    void refresh()
    {
      valueView.setText(String.valueOf(value));
    }
  }

  private class IncrementClickListener  implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // The >= test also keeps ++value from overflowing at the default Integer.MAX_VALUE maximum.
      // At the top, a non-cyclic spinner ignores the click and sends no notification. A cyclic one
      // wraps, e.g. from 59 to 0 for range 0..59.
      if(value >= maxValue)
      {
        if(!cyclic)
          return;
        value = minValue;
      }
      else
        ++value;
      views.refresh();
      if(listener != null)
        listener.onValueChanged(NumberSpinEdit.this);
    }
  }

  private class DecrementClickListener  implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      // At the minimum, a cyclic spinner wraps to maxValue; otherwise the click is ignored.
      if(value <= minValue)
      {
        if(!cyclic)
          return;
        value = maxValue;
      }
      else
        --value;
      views.refresh();
      if(listener != null)
        listener.onValueChanged(NumberSpinEdit.this);
    }
  }

  public static interface ValueChangeListener
  {
    void onValueChanged(NumberSpinEdit view);
  }

}
