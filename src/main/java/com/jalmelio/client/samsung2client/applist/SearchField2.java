/*
 * An EditText that shows its right compound drawable only while the text is empty, and gives the
 * hosting SearchListUI the first chance to handle keys before the input method. The icon state
 * starts false, so the first pre-draw on empty text installs the icon.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchField2 extends EditText
{
    private static final int SEARCH_ICON_POS = 2;

    /**
     * Starting false makes the first pre-draw on empty text apply the drawables at once.
     */
    private boolean mShowingIcon = false;
    private Drawable mSearchIcon;
    private SearchListUI mSearchListUI;

    public SearchField2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mSearchIcon = getCompoundDrawables()[SEARCH_ICON_POS];
        // The context must be a SearchListUI; any other context fails this cast.
        mSearchListUI = (SearchListUI) context;
        
        // Raw pixels, not density-scaled: 10 on the left and right, 0 on the top and bottom.
        setPadding(10, 0, 10, 0);
    }

    @Override
    public boolean onPreDraw()
    {
        boolean isEmpty = TextUtils.isEmpty(this.getText());
        
        boolean dontCallSuper = false;
        if (isEmpty != this.mShowingIcon) {
            this.mShowingIcon = isEmpty;
            // If no icon was captured at construction, the current right drawable is read again
            // when it is first shown.
            if (mShowingIcon && (mSearchIcon == null)) {
                mSearchIcon = getCompoundDrawables()[SEARCH_ICON_POS];
            }
            Drawable right = null;
            if (isEmpty) {
                right = this.mSearchIcon;
            }
            this.setCompoundDrawables(null, null, right, null);
            // Skipping super and returning false cancels this draw pass, so the next pass uses the
            // new drawable.
            dontCallSuper = true;
        }

        boolean shouldDraw = false;
        if (!dontCallSuper)
            shouldDraw = super.onPreDraw();

        return shouldDraw;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // True means SearchListUI consumed the key, so the input method never sees it.
        if (mSearchListUI.ReflectedKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
