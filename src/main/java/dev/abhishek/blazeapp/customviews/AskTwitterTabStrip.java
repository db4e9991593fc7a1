/*
 * A horizontal bar of five AskTextView tabs that keeps exactly one selected and tells a Listener
 * which tab the user tapped. The constructor builds the container and tabs, marks home selected
 * and wires the clicks. On a tap, the handler first checks the tab's current selection to choose
 * between a selected and a reselected callback, then moves the selection. select changes the
 * highlight without calling the listener, and refresh repaints every tab from the current
 * ColorScheme.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.ColorScheme;

public class AskTwitterTabStrip extends HorizontalScrollView {

	/**
	 * Holds the tabs in display order: home, mentions, DMessage, lists, favorites.
	 */
	private LinearLayout tabsContainer;
	AskTextView home, mentions, DMessage, favorites, lists;

	Typeface iconFont;

	ColorStateList textColor;

	Listener listener;

	public AskTwitterTabStrip(Context context) {
		this(context, null);
	}

	public AskTwitterTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AskTwitterTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		iconFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/foundation.ttf");

		textColor = getResources().getColorStateList(R.color.stripcolor);

		// Fill-viewport stretches the container to the strip's width, so the equally weighted tabs
		// share that width instead of shrinking to their content.
		setFillViewport(true);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setBackgroundColor(ColorScheme
				.getInstance().getColorScheme(context)
				.getOverAll());
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Must run before the two steps below, which use the tab fields it creates.
		addViewToTabContainer(context);

		home.setSelected(true);

		setOnClicks();

		invalidate();
		requestLayout();
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * Re-reads the scheme for the container background and for each tab's colours. Call it after
	 * the app's colour scheme changes.
	 */
	public void refresh() {
		tabsContainer.setBackgroundColor(ColorScheme
				.getInstance().getColorScheme(MyApp.getContext())
				.getOverAll());
		home.refresh();
		mentions.refresh();
		DMessage.refresh();
		favorites.refresh();
		lists.refresh();
	}

	/**
	 * Positions follow display order, so 3 highlights lists and 4 highlights favorites. Any other
	 * value leaves the selection unchanged, and no listener callback is made.
	 */
	public void select(int position) {
		switch (position) {
		case 0:
			home.setSelected(true);
			mentions.setSelected(false);
			DMessage.setSelected(false);
			favorites.setSelected(false);
			lists.setSelected(false);
			break;
		case 1:
			mentions.setSelected(true);
			home.setSelected(false);
			DMessage.setSelected(false);
			favorites.setSelected(false);
			lists.setSelected(false);
			break;
		case 2:
			DMessage.setSelected(true);
			mentions.setSelected(false);
			home.setSelected(false);
			favorites.setSelected(false);
			lists.setSelected(false);
			break;
		case 3:
			favorites.setSelected(false);
			mentions.setSelected(false);
			home.setSelected(false);
			lists.setSelected(true);
			DMessage.setSelected(false);
			break;
		case 4:
			favorites.setSelected(true);
			mentions.setSelected(false);
			home.setSelected(false);
			lists.setSelected(false);
			DMessage.setSelected(false);
			break;
		}
	}

	/**
	 * Here id 3 addresses favorites and id 4 addresses lists; other ids are ignored.
	 */
	public void toggleColor(int id, int color) {
		switch (id) {
		case 0:
			home.toggleColor(color);
			break;
		case 1:
			mentions.toggleColor(color);
			break;
		case 2:
			DMessage.toggleColor(color);
			break;
		case 3:
			favorites.toggleColor(color);
			break;
		case 4:
			lists.toggleColor(color);
			break;
		}
	}

	/**
	 * Uses the same id mapping as toggleColor and passes the number on to that tab's setCount.
	 */
	public void setCount(int id, int count) {
		switch (id) {
		case 0:
			home.setCount(count);
			break;
		case 1:
			mentions.setCount(count);
			break;
		case 2:
			DMessage.setCount(count);
			break;
		case 3:
			favorites.setCount(count);
			break;
		case 4:
			lists.setCount(count);
			break;
		}
	}

	private void setOnClicks() {

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// This check must come before the selection updates below; if the selection were
				// set first, every tap would look like a reselect. For example, with mentions
				// showing, tapping home calls homeSelected, and a second tap calls homeReselected.
				if (!home.isSelected()) {
					// The listener is read at tap time, so setListener must have been called
					// before the user can tap a tab.
					listener.homeSelected();
				} else {
					listener.homeReselected();
				}
				home.setSelected(true);
				mentions.setSelected(false);
				DMessage.setSelected(false);
				favorites.setSelected(false);
				lists.setSelected(false);
			}
		});

		mentions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!mentions.isSelected()) {
					listener.mentionsSelected();
				} else {
					listener.mentionReselected();
				}
				mentions.setSelected(true);
				home.setSelected(false);
				DMessage.setSelected(false);
				favorites.setSelected(false);
				lists.setSelected(false);
			}
		});

		DMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!DMessage.isSelected()) {
					listener.DMSelected();
				} else {
					listener.dmReselected();
				}
				DMessage.setSelected(true);
				mentions.setSelected(false);
				home.setSelected(false);
				favorites.setSelected(false);
				lists.setSelected(false);
			}
		});

		favorites.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Favorites and lists have no reselect callback, so tapping the tab that is
				// already selected only re-applies the selection.
				if (!favorites.isSelected()) {
					listener.favoritesSelected();
				}
				DMessage.setSelected(false);
				mentions.setSelected(false);
				home.setSelected(false);
				favorites.setSelected(true);
				lists.setSelected(false);
			}
		});

		lists.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!lists.isSelected()) {
					listener.listsSelected();
				}
				DMessage.setSelected(false);
				mentions.setSelected(false);
				home.setSelected(false);
				favorites.setSelected(false);
				lists.setSelected(true);
			}
		});
	}

	private void addViewToTabContainer(Context context) {

		home = new AskTextView(context);
		// mentions and favorites skip the icon font, so their @ and # are drawn bold in the
		// default typeface. The other three show glyphs from the bundled icon font.
		mentions = new AskTextView(context, false);
		DMessage = new AskTextView(context);
		favorites = new AskTextView(context, false);
		lists = new AskTextView(context);

		home.setBackgroundColor(0);
		mentions.setBackgroundColor(0);
		DMessage.setBackgroundColor(0);
		favorites.setBackgroundColor(0);
		lists.setBackgroundColor(0);

		// An equal weight of 1 gives the five tabs equal widths.
		home.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		mentions.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		DMessage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		favorites.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		lists.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		home.setText("\uf15a");
		mentions.setText("@");
		DMessage.setText("\uf16d");
		favorites.setText("#");
		lists.setText("\uf167");

		tabsContainer.addView(home, 0);
		tabsContainer.addView(mentions, 1);
		tabsContainer.addView(DMessage, 2);
		// lists is inserted before favorites, which is why select maps position 3 to lists.
		tabsContainer.addView(lists, 3);
		tabsContainer.addView(favorites, 4);

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Eight callbacks: a first selection for each of the five tabs, plus reselection for home,
	 * mentions and DMessage only.
	 */
	public static interface Listener {
		public void homeSelected();

		public void homeReselected();

		public void mentionsSelected();

		public void mentionReselected();

		public void DMSelected();

		public void dmReselected();

		public void favoritesSelected();

		public void listsSelected();
	}

}
