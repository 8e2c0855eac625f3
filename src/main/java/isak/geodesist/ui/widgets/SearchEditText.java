/*
 * Edit field that, once typing pauses, asks a QueryListener whether the text matches and switches
 * the text between a normal and a no-match colour. Each text change reschedules the delayed query
 * and picks the trailing icon: search while the field is empty, clear otherwise. A touch on the
 * clear icon empties the field, which goes through the same watcher path and turns the icon back
 * to search.
 */
package isak.geodesist.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import isakov.android.isak.geodesist.R;

public class SearchEditText extends EditText
{
  private QueryListener listener = null;
  private SearchRunnable searchRunnable = new SearchRunnable();
  private Drawable clearDrawable = null;
  private Drawable searchDrawable = null;
  private Drawable currentDrawable = null;
  private int normalColor = 0;
  private int noMatchColor = 0;

  public SearchEditText(Context context)
  {
    this(context, null);
  }

  /**
   * Resources are loaded before updateIcon, which needs them. The field starts empty, so the
   * search icon shows first.
   */
  public SearchEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    loadResources();
    updateIcon();
    setOnTouchListener(new ClearTouchListener());
    addTextChangedListener(new SearchTextWatcher());
  }

  private void loadResources()
  {
    Resources res = getResources();
    clearDrawable = res.getDrawable(R.drawable.ic_edit_cancel);
    searchDrawable = res.getDrawable(R.drawable.ic_edit_search);
    normalColor = res.getColor(R.color.black);
    noMatchColor = res.getColor(R.color.red);
  }

  private void updateIcon()
  {
    // The reference comparison with the current drawable avoids resetting the compound drawables
    // on every keystroke.
    Drawable requiredDrawable = getText().length() == 0 ? searchDrawable : clearDrawable;
    if(currentDrawable == requiredDrawable)
      return;
    currentDrawable = requiredDrawable;
    setCompoundDrawablesWithIntrinsicBounds(null, null, currentDrawable, null);
  }

  public void setListener(QueryListener listener)
  {
    this.listener = listener;
  }

  public static interface QueryListener
  {
    boolean matches(String query);
  }

  private class SearchTextWatcher implements TextWatcher
  {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
      searchRunnable.schedule();
      updateIcon();
    }
  }

  // Runs the query once the text has not changed for 500 ms
  private class SearchRunnable implements Runnable
  {
    private String lastText = "";
    private boolean pending = false;

    /**
     * Removes any earlier post before posting again, so only the last change within 500 ms leads
     * to a run.
     */
    void schedule()
    {
      if(pending)
        removeCallbacks(this);
      else
        pending = true;
      postDelayed(this, 500);
    }

    @Override
    public void run()
    {
      pending = false;
      CharSequence text = getText();
      // Skips the listener when the text equals the last text queried, e.g. after a letter is
      // typed and deleted again. lastText starts empty, so an empty field is not queried until
      // some other text has been queried.
      if(lastText.contentEquals(text))
        return;
      lastText = text.toString();
      // Without a listener the text colour never changes.
      if(listener != null)
        setTextColor(listener.matches(lastText) ? normalColor : noMatchColor);
    }
  }

  private class ClearTouchListener implements OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      // Hit test for the icon area at the right edge, active only while the clear icon is shown.
      // With width 400, right padding 16 and an icon 48 wide, touches at x >= 336 count.
      if(currentDrawable == clearDrawable &&
          event.getX() >= v.getWidth() - v.getPaddingRight() - currentDrawable.getIntrinsicWidth())
      {
        // Every event in that area is consumed so the field does not react to it, but the text is
        // cleared only on release.
        if(event.getAction() == MotionEvent.ACTION_UP)
          getText().clear();
        return true;
      }
      return false;
    }
  }
}
