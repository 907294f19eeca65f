/*
 * An EditText that shows its right compound drawable, captured at construction, only while the
 * text is empty. It gives the hosting AppListUI the first chance to handle keys before the input
 * method.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchField extends EditText
{
    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable.
     */
    private static final int SEARCH_ICON_POS = 2;

    private boolean mShowingIcon = true;
    private Drawable mSearchIcon;
    private AppListUI mAppListUI;

    public SearchField(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mSearchIcon = getCompoundDrawables()[SEARCH_ICON_POS];
        // The context must be an AppListUI; any other context fails this cast.
        mAppListUI = (AppListUI) context;
    }

    @Override
    public boolean onPreDraw()
    {
        boolean isEmpty = TextUtils.isEmpty(this.getText());
        
        boolean dontCallSuper = false;
        // The drawables change only when emptiness flips. Then super is skipped and false is
        // returned, which cancels this draw pass so the next pass uses the new drawable.
        if (isEmpty != this.mShowingIcon) {
            this.mShowingIcon = isEmpty;
            Drawable right = null;
            if (isEmpty) {
                right = this.mSearchIcon;
            }
            this.setCompoundDrawables(null, null, right, null);
            dontCallSuper = true;
        }

        boolean shouldDraw = false;
        if (!dontCallSuper)
            shouldDraw = super.onPreDraw();

        return shouldDraw;
    }
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // True means AppListUI consumed the key, so the input method never sees it.
        if (mAppListUI.ReflectedKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
