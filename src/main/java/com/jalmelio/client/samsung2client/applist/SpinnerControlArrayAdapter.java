/*
 * An ArrayAdapter that shows its items in the platform's simple spinner row layout. getView takes
 * the row the superclass builds, pads its text with two trailing spaces, ellipsizes it at the end,
 * and colours it through a ColorStateList made from the four colour fields.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerControlArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * All four colour fields start with the same value, so each state draws in one colour until a
	 * field is changed.
	 */
	int mSpinnerTextColor_notfocused_notenabled = Color.parseColor("#ff999999");
	int mSpinnerTextColor_notfocused_enabled = Color.parseColor("#ff999999");
	int mSpinnerTextColor_pressed = Color.parseColor("#ff999999");
	int mSpinnerTextColor_focused_enabled = Color.parseColor("#ff999999");	

	public SpinnerControlArrayAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	public SpinnerControlArrayAdapter(Context context, List<T> objects, String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	public SpinnerControlArrayAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	public SpinnerControlArrayAdapter(Context context, T[] objects, String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		View origView = super.getView(position, convertView, parent);
		// The cast holds because simple_spinner_item is a single TextView, which ArrayAdapter
		// fills with the item's text.
		TextView tv = (TextView) origView;
		CharSequence s = tv.getText();
		// Text that already ends in a space is left alone: "TV" becomes "TV  " and "TV " stays as
		// it is, while empty text becomes two spaces.
		if (s.length() == 0 || s.charAt(s.length() - 1) != ' ') {
			tv.setText(s + "  "); // hack in the extra trailing spaces
		}
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(setTextColorStates());
		return origView;
	}
	
    ColorStateList setTextColorStates()
    {
	    ColorStateList csl;
	    int[][] stateArray;
	    int[] colorArray;
	        int[] notEnabled = new int[] {-android.R.attr.state_enabled};
	        int[] notWindowFocused = new int[] {-android.R.attr.state_window_focused};
	        int[] pressed = new int[] {android.R.attr.state_pressed};
	        int[] selected = new int[] {android.R.attr.state_selected};
	        int[] focused = new int[] {android.R.attr.state_focused};
	        int[] defColor = new int[] {};
	        
	        // ColorStateList uses the first state set that matches, so this order matters:
	        // disabled beats pressed, and the empty set at the end matches every state and acts as
	        // the default.
	        stateArray = new int[][] {notEnabled, notWindowFocused, pressed, selected, focused, defColor};

	        colorArray = new int[] {
	        		mSpinnerTextColor_notfocused_notenabled, 
	        		mSpinnerTextColor_notfocused_enabled, 
	        		mSpinnerTextColor_pressed,
	        		mSpinnerTextColor_focused_enabled, 
	        		mSpinnerTextColor_focused_enabled, 
	        		mSpinnerTextColor_notfocused_notenabled 
	        };

	        // A new list is built on every getView call.
	        csl = new ColorStateList(stateArray, colorArray);			
			
		return csl;		
    }	
}
