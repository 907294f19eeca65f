/*
 * Builds a horizontal bar of views placed by RelativeLayout rules. The constructor sets size,
 * colour and the optional overflow button, the public add methods place items, and every placement
 * goes through add, which assigns ids and margins. mLastLeft, mLastRight and mOverflow hold the
 * anchors the next item is placed against, so items must be added in the order they should appear.
 */
package com.jalmelio.client.samsung2client.actionbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;

import java.util.List;

/**
 * The app's own action bar: a dark strip that each screen inserts at the top of its root layout.
 * Left items run left to right in call order. Right items chain leftwards: the first sits at the
 * right edge (or left of the overflow button, shown when the device has no menu key), and each
 * later one left of the previous. Every item gets a generated view id for the layout rules.
 */
public class ActionBar extends RelativeLayout {

	// Icon height in dp, as the screens use it
	private static final int ICON_SIZE = 32;

	// Vertical padding around the icons, in px
	public int vpadding_size;

	private Activity mActivity;
	/**
	 * Most recent left item; the next left item or edit field is placed RIGHT_OF it.
	 */
	private View mLastLeft;
	/**
	 * Most recent right item; the next right item and the edit field's right edge are placed
	 * LEFT_OF it, falling back to mOverflow.
	 */
	private View mLastRight;
	private View mOverflow;

	public ActionBar(Activity activity) {
		super(activity);
		mActivity = activity;
		// Must be set before getSize, which adds it twice to the icon height: at density 2, 8 dp
		// gives 16 px and the bar is 64 + 32 = 96 px tall.
		vpadding_size = scale(8);
		setBackgroundColor(Color.rgb(32, 32, 32));
		// Half the padding here plus the half margin add gives each item puts a full padding
		// between the outer items and the edges.
		setPadding(vpadding_size / 2, 0, vpadding_size / 2, 0);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSize()));

		// Without a menu key the options menu is reached through the overflow button
		if (!ViewConfiguration.get(activity).hasPermanentMenuKey()) {
			ImageView overflow = new ImageView(activity);
			overflow.setImageResource(R.drawable.ic_action_overflow);
			overflow.setContentDescription(activity.getString(R.string.options_menu));
			overflow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.openOptionsMenu();
				}
			});
			// Placed first so that right items added later chain to the left of it.
			mOverflow = add(overflow, ALIGN_PARENT_RIGHT, TRUE);
		}
	}

	/** Converts dp to px. */
	public int scale(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 8 dp at density 1.33 is
		// 10.64, plus 0.5 gives 11.14, so 11 where plain truncation would give 10.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The bar's height in px, known before layout. */
	public int getSize() {
		return scale(ICON_SIZE) + 2 * vpadding_size;
	}

	public boolean hasOverflowMenu() {
		return mOverflow != null;
	}

	public void addActionBarItemToLeft(View item) {
		mLastLeft = addLeft(item);
	}

	public void addActionBarItemToRight(View item) {
		mLastRight = addRight(item);
	}

	/** Places the field between the left and right items, filling the width left over. */
	public void addEditTextActionBarItem(EditText item) {
		item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The field is not recorded in mLastLeft, so left items added later still chain from the
		// previous left item.
		addLeft(item);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
		// The right anchor is read at this moment, so right items must be added before the field
		// for it to stop at them.
		View anchor = (mLastRight != null) ? mLastRight : mOverflow;
		if (anchor == null)
			lp.addRule(ALIGN_PARENT_RIGHT);
		else
			lp.addRule(LEFT_OF, anchor.getId());
	}

	/**
	 * Sizes the drop-down list to its longest title: the hidden field of the drop_down_menu
	 * layout gets that title, so measuring the popup gives the width it needs.
	 */
	public void setPopupWidth(View popupContent, List<String> titles) {
		TextView field = (TextView) popupContent.findViewById(R.id.options_max_length_field);
		if (field == null)
			return;
		Paint paint = field.getPaint();
		String longest = "";
		// Ties keep the earlier title; an empty list leaves the field with the empty string.
		for (String title : titles) {
			if (paint.measureText(title) > paint.measureText(longest))
				longest = title;
		}
		field.setText(longest);
	}

	private View addLeft(View item) {
		return (mLastLeft == null) ? add(item, ALIGN_PARENT_LEFT, TRUE) : add(item, RIGHT_OF, mLastLeft.getId());
	}

	private View addRight(View item) {
		View anchor = (mLastRight != null) ? mLastRight : mOverflow;
		return (anchor == null) ? add(item, ALIGN_PARENT_RIGHT, TRUE) : add(item, LEFT_OF, anchor.getId());
	}

	private View add(View item, int rule, int anchorId) {
		// Existing ids are kept. Only views without one get a generated id, which the LEFT_OF and
		// RIGHT_OF rules of later items refer to.
		if (item.getId() == View.NO_ID)
			item.setId(View.generateViewId());
		ViewGroup.LayoutParams old = item.getLayoutParams();
		// A size the caller already set is carried into the new params; otherwise the item wraps
		// its content.
		RelativeLayout.LayoutParams lp = (old == null)
				? new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
				: new RelativeLayout.LayoutParams(old);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(rule, anchorId);
		lp.leftMargin = lp.rightMargin = vpadding_size / 2;
		addView(item, lp);
		return item;
	}
}
