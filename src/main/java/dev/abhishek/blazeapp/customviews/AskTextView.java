/*
 * A tab cell with an icon or symbol at the top and a small dot at the bottom, both coloured from
 * the shared ColorScheme. init builds both TextViews in code and places them with RelativeLayout
 * rules. applyFont chooses between the bundled icon font with one top padding and a bold default
 * font with another. The icon's colour follows the view's selected state, and refresh re-reads the
 * scheme so a theme change reaches an existing view.
 */
package dev.abhishek.blazeapp.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.ColorScheme;

public class AskTextView extends RelativeLayout {
	TextView icon;
	TextView count;
	Typeface iconFont;

	Float textSize;
	Float countSize;

	boolean applyFont = true;

	public AskTextView(Context context) {
		super(context);
		init(context);
	}

	public AskTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AskTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * applyFont is assigned before init runs, because init reads it. The other constructors keep
	 * the default of true.
	 */
	public AskTextView(Context context, boolean applyFont) {
		super(context);
		this.applyFont = applyFont;
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		setBackgroundColor(0);
		icon = new TextView(context);
		count = new TextView(context);
		iconFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/foundation.ttf");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converting a pixel value as pixels returns it unchanged, so textSize equals the
		// icon_size dimension.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.icon_size), dm);
		// This size is set with the default unit, so 28 is in scaled pixels.
		countSize = 28f;

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int padding;

		if (applyFont) {
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.icon_padding_top), dm);
		} else {
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.icon_padding_top_sec),
					dm);
		}

		// Only the top margin varies; it pushes the icon down from the top edge by the chosen
		// padding.
		lParams.setMargins(0, padding, 0, 0);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		cParams.setMargins(0, 0, 0, 0);
		cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		icon.setLayoutParams(lParams);
		icon.setGravity(Gravity.CENTER);
		icon.setBackgroundColor(0);

		if (applyFont) {
			icon.setTypeface(iconFont);
		}
		icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.icon_size));
		icon.setTextColor(getColorSate());

		if (!applyFont) {
			icon.setTypeface(Typeface.DEFAULT_BOLD);
		}

		count.setLayoutParams(cParams);
		count.setTextSize(countSize);
		// The dot takes the same scheme colour that AskTwitterTabStrip paints behind its tabs.
		// Inside the strip it therefore blends in until toggleColor gives it another colour.
		count.setTextColor(ColorScheme.getInstance()
				.getColorScheme(context).getOverAll());
		count.setText(".");

		addView(icon, 0);
		addView(count, 1);
		invalidate();
	}

	public void refresh() {
		icon.setTextColor(getColorSate());
		count.setTextColor(ColorScheme.getInstance()
				.getColorScheme(MyApp.getContext()).getOverAll());
	}

	private ColorStateList getColorSate() {
		// A ColorStateList uses the first entry whose states match. A selected view gets white,
		// and any other view gets the scheme's sub-button colour.
		int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, // selected
				new int[] { -android.R.attr.state_selected }, // not selected
		};

		int[] colors = new int[] { Color.WHITE,
				ColorScheme.getInstance()
						.getColorScheme(MyApp.getContext()).getSubButtons(), };

		return new ColorStateList(states, colors);
	}

	public void setText(CharSequence sequence) {
		icon.setText(sequence);
	}

	public void setCount(int i) {
	}

	public void toggleColor(int color) {
		count.setTextColor(color);
	}
}
