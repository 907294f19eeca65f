package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;

/**
 * A LinearLayout whose handle child toggles the content child's height, with animation, between
 * the collapsed height and the content's full measured height; the handle is hidden when there is
 * nothing more to show.
 */
public class ad_ExpandablePanel extends LinearLayout {
	private final int mHandleId;
	private final int mContentId;

	private View mHandle;
	private View mContent;

	private boolean mExpanded = false;
	
	/**
	 * true means that a request to expand this panel has been received but not yet acted upon
	 * <br><br>
	 * when onSizeChanged() is next called, the handle is clicked to expand this control.
	 * this ensures that we don't expand before the control has a height and width
	 */
	private boolean mRequestExpand = false;
	
	
	private int mCollapsedHeight = 0;
	
	/**
	 * this holds the current collapsed height.  
	 * this is slightly different to mCollapsedHeight when the TextView is very small
	 * for example 2 lines of text in a panel designed for 4+ lines
	 */
	private int mCurrentCollapsedHeight = 0;
	
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;
	private String m_szHeaderText = "";
	private String m_szBodyText = "";
	
	/**
	 * if a gap of more than this number of pixels exists below the content of this text view when collapsed,
	 * then it will be reduced in size to fix this gap
	 */
	private final int mLineSpacingOffset;

	private OnExpandListener mListener = new DefaultOnExpandListener();

	public interface OnExpandListener {
		public void onExpand(View handle, View content);

		public void onCollapse(View handle, View content);
	}

	private class DefaultOnExpandListener implements OnExpandListener {

		public void onCollapse(View handle, View content) {
		}

		public void onExpand(View handle, View content) {
		}
	}

	/**
	 * Rewrites the content's layout height every frame: animating from 100 to 300 gives 200 at
	 * interpolated time 0.5.
	 */
	private class ExpandAnimation extends Animation {
		private final int mStartHeight;
		private final int mDeltaHeight;

		public ExpandAnimation(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * The listener is told before the animation runs, and mExpanded flips only after it starts.
	 * The animation spans mCollapsedHeight, not mCurrentCollapsedHeight.
	 */
	private class PanelToggler implements OnClickListener {
		public void onClick(View v) {
			Animation a = null;
			if (mExpanded) {
				a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);
			} else {
				a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
			}
			a.setDuration(mAnimationDuration);
			mContent.startAnimation(a);
			mExpanded = !mExpanded;
		}
	}

	public ad_ExpandablePanel(Context context) {
		this(context, null);
	}

	public ad_ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Both the handle and content attributes are required; the collapsed height defaults to 0
		// and the duration to 500 ms.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ad_ExpandablePanel, 0, 0);

		// styleable indices: 0 = handle, 1 = content, 2 = collapsed height, 3 = animation duration
		mCollapsedHeight = (int) a.getDimension(2, 0.0f);
		mCurrentCollapsedHeight = mCollapsedHeight;

		mAnimationDuration = a.getInteger(3, 500);

		int handleId = a.getResourceId(0, 0);
		if (handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
		}

		int contentId = a.getResourceId(1, 0);
		if (contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
		}

		mHandleId = handleId;
		mContentId = contentId;
		
		// The cast applies before the division, so 85.5 px becomes 85, and 85 / 8 gives 10.
		mLineSpacingOffset = (int) context.getResources().getDimension(R.dimen.exp_panel_collapsed_height) / 8;

		a.recycle();
	}
	
	public void SetHeaderText(String szText)
	{
		m_szHeaderText = szText;
		ApplyTextChange();
	}
	
	public String getHeaderText() {
		return m_szHeaderText;
	}	
	
	public void SetBodyText(String szText)
	{
		
		m_szBodyText = szText;
		ApplyTextChange();
	}
	
	public String GetBodyText() {
		return m_szBodyText;
	}

	/**
	 * Does nothing until onFinishInflate has found the content; text set earlier is stored and
	 * shown only on the next set call. A non-null header is bolded and followed by a newline; a
	 * null header leaves the body unstyled.
	 */
	private void ApplyTextChange()
	{
		if (mContent == null)
			return;
		TextView tv = (TextView) mContent;
		StyleSpan sp = new StyleSpan(Typeface.BOLD);
		String szText = "";

		if (m_szHeaderText != null)
			szText = m_szHeaderText + "\n";
		if (m_szBodyText != null)
			szText += m_szBodyText;
		if (m_szHeaderText != null)
		{
			SpannableStringBuilder ssb = new SpannableStringBuilder(szText);
			ssb.setSpan(sp, 0, m_szHeaderText.length(), 0);
	
			tv.setText(ssb);
		} else
		{
			tv.setText(szText);
		}
		// Must run after setText, because it adds link spans to the text currently held by the
		// view.
		Linkify.addLinks(tv, Linkify.WEB_URLS);
		tv.invalidate();
		// Re-measuring lets onMeasure recompute the content height and the handle's visibility for
		// the new text.
		requestLayout();
	}


	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	public void setCollapsedHeight(int collapsedHeight) {
		mCollapsedHeight = collapsedHeight;
		mCurrentCollapsedHeight = mCollapsedHeight;
		applyCollapsedHeight();
	}
	
	/**
	 * a helper method to apply the mCurrentCollapsedHeight to the content object
	 */
	private void applyCollapsedHeight()
	{
		// Requires mContent, so this must only be reached after onFinishInflate.
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCurrentCollapsedHeight;
		mContent.setLayoutParams(lp);
	}

	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute is must refer to an" + " existing child.");
		}

		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute must refer to an" + " existing child.");
		}

		// The content always starts collapsed, matching mExpanded = false.
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);

		mHandle.setOnClickListener(new PanelToggler());
	}

	/**
	 * leave the panel in a collapsed state and request the panel to be expanded
	 */
	public void requestExpansion()
	{
		mRequestExpand = true;
	}
	
	/**
	 * return true if this panel is in an expanded state
	 */
	public boolean isExpanded()
	{
		return mExpanded;
	}
	
	@Override
	protected void onSizeChanged(int xNew,int yNew,int xOld,int yOld)
	{
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// The flag is cleared after the click, so later size changes do not toggle the panel
		// again.
		if(mRequestExpand)
		{
			mHandle.performClick();		
			mRequestExpand = false;
		}
	}	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A spec of 0 is UNSPECIFIED mode with size 0, so the content reports its full natural
		// height.
		mContent.measure(widthMeasureSpec, 0);
		mContentHeight = mContent.getMeasuredHeight();

		// Content shorter than the collapsed height: trim the gap to at most mLineSpacingOffset,
		// and stay below the design height. With collapsed 120 and offset 10, content 60 gives 70,
		// and content 115 gives 125, capped to 119.
		if (mContentHeight < mCollapsedHeight) 
		{
			int iAllowedSize = mContentHeight + mLineSpacingOffset;
			if(iAllowedSize >= mCollapsedHeight)
				iAllowedSize = mCollapsedHeight - 1;
				
			if(mCurrentCollapsedHeight != iAllowedSize)
			{
				mCurrentCollapsedHeight = iAllowedSize;
				applyCollapsedHeight();
			}
			mHandle.setVisibility(View.GONE);
		} else 
		{
			// This only raises a trimmed height back up, to mCollapsedHeight - 1; it never lowers
			// it.
			if(mCurrentCollapsedHeight < mCollapsedHeight - 1)
			{
				mCurrentCollapsedHeight = mCollapsedHeight - 1;
				applyCollapsedHeight();				
			}				
			
			mHandle.setVisibility(View.VISIBLE);
		}

		// Child layout params are adjusted first so that this measure pass uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
