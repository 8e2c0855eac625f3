/*
 * Builds and runs an action bar inside a given LinearLayout. It holds fixed exit and expand
 * buttons, a row of action buttons led by a menu button, and a collapsible action panel with extra
 * buttons and the system widget's toggle. The layout's scroll view reports size changes through
 * ScrollListener, which hands them to ScrollRunner; that runnable, posted through app, scrolls the
 * row so the first active button stays in view. ActionBarViews holds the current view references:
 * setLayout swaps them for another layout and re-adds every button, and destroy releases them.
 * handleBack undoes one open state per back press.
 */
package isak.geodesist.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.BaseDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.ActionButton;
import isak.geodesist.ui.widgets.ActionHorizontalScrollView;
import isak.geodesist.ui.widgets.ActionVerticalScrollView;
import isak.geodesist.ui.widgets.SystemWidget;
import isak.geodesist.ui.widgets.ToggleActionButton;
import isak.geodesist.ui.widgets.LayoutCallbacks.LayoutHost;
import isak.geodesist.ui.widgets.LayoutCallbacks.LayoutListener;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;

public final class ActionBar
{
	// ---------------------------------------------------------------------------
	private Context context = null;
	/**
	 * Source of the context and inflater, and the object through which ScrollRunner posts and
	 * removes itself; MenuButton also reaches the activity through it.
	 */
	private UiController app = null;
	private LayoutInflater inflater = null;
	
	// ---------------------------------------------------------------------------
	private ExitButton exitButton = null;
	private MenuButton menuButton = null;
	private ExpandButton expandButton = null;
	private ActionBarViews views = null;
	/**
	 * Buttons shown in the main row, in order; after setWidgets, menuButton is always the first
	 * entry. ScrollRunner scans this list for the first active button.
	 */
	private ArrayList<ActionButton> widgets = null;
	/**
	 * Buttons shown in the collapsible action panel, kept so setLayout can re-add them to a new
	 * layout.
	 */
	private ArrayList<ActionButton> extraWidgets = null;
	private ScrollListener layoutListener = null;
	private ScrollRunner scrollRunner = null;
	private SystemWidget systemWidget = null;
	
	// ---------------------------------------------------------------------------
	public ActionBar(UiController app, LinearLayout layout,
		SystemWidget systemWidget)
	{
		this.app = app;
		this.context = app.getContext();
		this.inflater = app.getInflater();
		// The listener and runner must exist before bindViews, which registers layoutListener on
		// the scroll view; any size change reported after that goes straight to scrollRunner.
		this.layoutListener = new ScrollListener();
		this.scrollRunner = new ScrollRunner();
		this.systemWidget = systemWidget;
		this.views = new ActionBarViews();
		this.views.bindViews(layout);
		this.widgets = new ArrayList<ActionButton>();
		this.extraWidgets = new ArrayList<ActionButton>();
		// Buttons are created only after context and inflater are set, since their constructors
		// build hint toasts from both. menuButton is not placed here; it joins the row only
		// through setWidgets.
		this.exitButton = new ExitButton();
		this.menuButton = new MenuButton();
		this.expandButton = new ExpandButton();
		addExitButton();
		addExpandButton();
		addMenuButton();
		// The action panel starts hidden; only the expand button's callbacks and
		// updateExpandVisibility show it later.
		views.actionLayout.setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------------------
	private void showWidgets()
	{
		// The row is rebuilt from scratch so its order always matches widgets.
		views.displayLayout.removeAllViews();
		for(ActionButton widget: widgets)
		{ views.displayLayout.addView(widget); }
	}

	// ---------------------------------------------------------------------------
	private void showExtraWidgets()
	{
		views.actionButtonsLayout.removeAllViews();
		for(ActionButton widget: extraWidgets)
		{ views.actionButtonsLayout.addView(widget); }
	}

	// ---------------------------------------------------------------------------
	private void addExitButton()
	{ views.exitLayout.addView(exitButton); }
	
	// ---------------------------------------------------------------------------
	private void addExpandButton()
	{ views.expandLayout.addView(expandButton); }
	
	// ---------------------------------------------------------------------------
	private void addMenuButton()
	{ views.systemLayout.addView(systemWidget.getToggleActionButton()); }
	
	// ---------------------------------------------------------------------------
	private void updateExpandVisibility()
	{
		// Panel visibility is derived from the expand button's state, so a newly bound layout
		// shows the panel open or closed as the user left it.
		if(expandButton.isActive())
		{ views.actionLayout.setVisibility(View.VISIBLE); }
		else
		{ views.actionLayout.setVisibility(View.GONE); }
	}

	// ---------------------------------------------------------------------------
	public void destroy()
	{
		// Views are cleared first so the reused buttons lose their parents. Any posted scroll is
		// then cancelled, because run reads views and widgets, which are nulled next. The bar
		// cannot be used after this call, since the other methods dereference these fields.
		views.clearViews();
		scrollRunner.cancel();
		extraWidgets.clear();
		widgets.clear();
		views = null;
		extraWidgets = null;
		widgets = null;
		exitButton = null;
		menuButton = null;
		expandButton = null;
		scrollRunner = null;
		layoutListener = null;
	}

	// ---------------------------------------------------------------------------
	public void setLayout(LinearLayout layout)
	{
		// Old containers are emptied before the new ones are bound, because a view can have only
		// one parent and Android rejects adding it while it still has one. The buttons and both
		// lists are reused as they are, so the expand toggle's state carries over.
		views.clearViews();
		views.bindViews(layout);
		addExitButton();
		addExpandButton();
		addMenuButton();
		showWidgets();
		showExtraWidgets();
		updateExpandVisibility();
	}

	// ---------------------------------------------------------------------------
	public void setWidgets(Collection<ActionButton> widgets)
	{
		// menuButton always goes first. Unlike in setExtraWidgets, the argument must not be null,
		// because addAll would throw. Example: passing [a, b] yields the row menu, a, b.
		this.widgets.clear();
		this.widgets.add(menuButton);
		this.widgets.addAll(widgets);
		showWidgets();
	}

	// ---------------------------------------------------------------------------
	public void setExtraWidgets(Collection<ActionButton> extraWidgets)
	{
		this.extraWidgets.clear();
		// A null collection is treated as empty and just clears the panel.
		if(extraWidgets != null) this.extraWidgets.addAll(extraWidgets);
		showExtraWidgets();
	}
	
	// ---------------------------------------------------------------------------
	public boolean handleBack()
	{
		// Back presses unwind in a fixed order: close the expanded system widget, scroll the
		// action panel back to its start, collapse the panel, then scroll the main row back to its
		// start. The method returns false only when the row is at its start and nothing is open,
		// so the caller handles back itself.
		if(systemWidget.isExpanded())
		{
			systemWidget.setExpanded(false);
			return true;
		}
		else if(expandButton.isActive())
		{
			// Testing both axes lets one check serve either orientation. The panel's scroll view
			// is cast according to the main scroll view's orientation, so both must scroll the
			// same way: a HorizontalScrollView when scrollView is an ActionHorizontalScrollView,
			// otherwise a ScrollView, or the cast throws.
			if((views.actionScrollView.getScrollX() <= 0) && (
				views.actionScrollView.getScrollY() <= 0))
			{
				expandButton.deactivate();
				// onDeactivated is called here as well, so the icon switches back and the panel
				// hides.
				expandButton.onDeactivated();
				return true;
			}
			else if(views.horizontalScroll)
			{
				((HorizontalScrollView)views
					.actionScrollView).smoothScrollTo(0, 0);
				return true;
			}
			else
			{
				((ScrollView)views.actionScrollView).smoothScrollTo(0, 0);
				return true;
			}
		}
		else
		{
			// At the start of the main row nothing is left to undo, so back passes to the caller.
			if((views.scrollView.getScrollX() <= 0) &&
				(views.scrollView.getScrollY() <= 0))
			{ return false; }
			else if(views.horizontalScroll)
			{
				((ActionHorizontalScrollView)views
					.scrollView).smoothScrollTo(0, 0);
				return true;
			}
			else
			{
				((ActionVerticalScrollView)views
					.scrollView).smoothScrollTo(0, 0);
				return true;
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	private class ActionBarViews
	{
		// -----------------------------------------------------------------------
		View scrollView = null;
		FrameLayout exitLayout = null;
		LinearLayout displayLayout = null;
		FrameLayout expandLayout = null;
		RelativeLayout actionLayout = null;
		View actionScrollView = null;
		LinearLayout actionButtonsLayout = null;
		FrameLayout systemLayout = null;
		/**
		 * Set from the main scroll view's class in bindViews and used to pick the cast for both
		 * scroll views.
		 */
		boolean horizontalScroll = false;
		
		// -----------------------------------------------------------------------
		void clearViews()
		{
			((LayoutHost)scrollView).clearLayoutListener();
			// Every container is emptied so the shared buttons can be added elsewhere. scrollView,
			// actionLayout and systemLayout stay referenced until bindViews overwrites them.
			actionButtonsLayout.removeAllViews();
			displayLayout.removeAllViews();
			exitLayout.removeAllViews();
			expandLayout.removeAllViews();
			systemLayout.removeAllViews();
			actionButtonsLayout = null;
			actionScrollView = null;
			displayLayout = null;
			exitLayout = null;
			expandLayout = null;
		}

		// -----------------------------------------------------------------------
		void bindViews(LinearLayout layout)
		{
			// scrollView must implement LayoutHost, because the listener is attached through that
			// cast below. The panel's views are looked up inside actionLayout and actionScrollView
			// rather than in the whole layout.
			scrollView = layout.findViewById(R.id.actionbarScrollView);
			exitLayout = (FrameLayout)layout
				.findViewById(R.id.actionbarExitLayout);
			displayLayout = (LinearLayout)layout
				.findViewById(R.id.actionbarDisplayLayout);
			expandLayout = (FrameLayout)layout
				.findViewById(R.id.actionbarExpandLayout);
			actionLayout = (RelativeLayout)layout
				.findViewById(R.id.actionbarActionLayout);
			actionScrollView = actionLayout
				.findViewById(R.id.actionbarActionScrollView);
			actionButtonsLayout = (LinearLayout)actionScrollView
				.findViewById(R.id.actionbarActionButtonsLayout);
			systemLayout = (FrameLayout)actionLayout
				.findViewById(R.id.actionbarSystemLayout);
			// Orientation comes from the scroll view's class, so a layout chooses horizontal or
			// vertical scrolling by the widget it uses.
			horizontalScroll = (scrollView instanceof
				ActionHorizontalScrollView);
			((LayoutHost)scrollView).setLayoutListener(layoutListener);
		}
	}

	// ---------------------------------------------------------------------------
	private class ScrollListener implements LayoutListener
	{
		// -----------------------------------------------------------------------
		@Override
		public void onMeasured(int widthMeasureSpec, int heightMeasureSpec)
		{}

		// -----------------------------------------------------------------------
		@Override
		public void onBoundsChanged(int width, int height, int oldWidth, int oldHeight)
		{ scrollRunner.schedule(width, height); }

		// -----------------------------------------------------------------------
		@Override
		public void onPositionChanged(boolean changed, int left, int top,
			int right, int bottom)
		{}

		// -----------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------
	private class ExpandButton extends ToggleActionButton
	{
		// -----------------------------------------------------------------------
		ExpandButton()
		{
			super(context, ActionButton.ButtonStyle.Gray, false,
				R.drawable.ic_action_expand,
				new HintToast(context, inflater, R.drawable.ic_action_expand,
				R.string.application_expand_button_hint));
		}
		
		// -----------------------------------------------------------------------
		@Override
		public void onActivated()
		{
			// While the panel is open the icon shows collapse; onDeactivated restores the expand
			// icon.
			setImageResource(R.drawable.ic_action_collapse);
			views.actionLayout.setVisibility(View.VISIBLE);
		}
		
		// -----------------------------------------------------------------------
		@Override
		public void onDeactivated()
		{
			setImageResource(R.drawable.ic_action_expand);
			views.actionLayout.setVisibility(View.GONE);
		}

		// -----------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------
	private class MenuButton extends ActionButton
	{
		// -----------------------------------------------------------------------
		MenuButton()
		{
			super(context, ActionButton.ButtonStyle.Green,
				R.drawable.ic_action_menu,
				new HintToast(context, inflater, R.drawable.ic_action_menu,
				R.string.application_menu_button_hint));
		}
		
		// -----------------------------------------------------------------------
		@Override
		public void onPressed()
		{
			// If the activity is MainActivity, its override of openOptionsMenu shows its menu
			// dialog rather than a system menu.
			app.getActivity().openOptionsMenu();
		}
		
		// -----------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------
	private class ExitButton extends ActionButton
	{
		// -----------------------------------------------------------------------
		private ExitDialog exitDialog = null;
		
		// -----------------------------------------------------------------------
		ExitButton()
		{
			super(context, ActionButton.ButtonStyle.Red,
				R.drawable.ic_action_exit,
				new HintToast(context, inflater, R.drawable.ic_action_exit,
				R.string.application_exit_button_hint));
			// The dialog is built once with the button and reused on every press.
			exitDialog = new ExitDialog();
		}
		
		// -----------------------------------------------------------------------
		@Override
		public void onPressed()
		{ exitDialog.show(); }
		
		// -----------------------------------------------------------------------
		private class ExitDialog extends BaseDialog
		{
			// -------------------------------------------------------------------
			ExitDialog()
			{
				super(app, true, true, true);
				setTitle(R.string.application_exit_dialog_title);
				setMessage(R.string.application_exit_dialog_message);
				setPositiveText(R.string.application_exit_dialog_positive);
				setNegativeText(R.string.application_exit_dialog_negative);
			}
			
			// -------------------------------------------------------------------
			@Override
			protected boolean onPositiveClicked()
			{
				UiController.getInstance().exit();
				return true;
			}

			// -------------------------------------------------------------------
		}
		
		// -----------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------
	private class ScrollRunner implements Runnable
	{
		// -----------------------------------------------------------------------
		private int targetX = 0;
		private int targetY = 0;
		/**
		 * True between posting and running, so repeated size changes post the runnable at most
		 * once.
		 */
		private boolean pending = false;
		
		// -----------------------------------------------------------------------
		void cancel()
		{
			// Removal happens only when a run is pending, since nothing is queued otherwise.
			if(pending)
			{
				app.removeCallbacks(this);
				pending = false;
			}
		}

		// -----------------------------------------------------------------------
		void schedule(int x, int y)
		{
			// Targets are overwritten even when a run is already queued, so a burst of size
			// changes becomes one scroll to the last reported size. Example: widths 200 then 240
			// reported before the run give a single run with targetX 240.
			targetX = x;
			targetY = y;
			if(!pending)
			{
				app.post(this);
				pending = true;
			}
		}

		// -----------------------------------------------------------------------
		@Override
		public void run()
		{
			// Cleared first so a later size change can post again.
			pending = false;
			if(views.horizontalScroll)
			{
				// Finds where the first active button ends: the row's left offset plus the fading
				// edge plus that button's right edge. It then scrolls just far enough for that end
				// to fit in a viewport of width targetX. Example: offset 10, fading edge 20, right
				// edge 300 and targetX 250 give width 330 and scrollTo(80, 0). With no active
				// button, only the offset and edge count.
				int width = views.displayLayout.getLeft() + views.scrollView
					.getHorizontalFadingEdgeLength();
				for(ActionButton widget: widgets)
				{
					if(widget.isActive())
					{
						width += widget.getRight();
						break;
					}
				}
				// When the end already fits, the current scroll position is left unchanged.
				if(width > targetX) views.scrollView.scrollTo(width - targetX,
					0);
			}
			else
			{
				// The same calculation on the vertical axis, using tops, bottoms and targetY.
				int height = views.displayLayout.getTop() + views.scrollView
					.getVerticalFadingEdgeLength();
				for(ActionButton widget: widgets)
				{
					if(widget.isActive())
					{
						height += widget.getBottom();
						break;
					}
				}
				if(height > targetY) views.scrollView.scrollTo(0, height -
					targetY);
			}
		}

		// -----------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------
}
