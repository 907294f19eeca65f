/*
 * Renders each IconTextItem as a row inflated from the layout resource passed to the constructor,
 * filling its iconItem image and textItem text. getView reuses a recycled row when the list
 * supplies one, and otherwise inflates the layout into a new LinearLayout wrapper.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class IconTextAdapter extends ArrayAdapter<IconTextItem>
{
	/**
	 * Row layout id; it must contain views with the ids iconItem and textItem.
	 */
	private int mnResource;
	
	public IconTextAdapter(Context context, int nResource, List<IconTextItem> itItems) 
	{
		super(context, nResource, itItems);
		
		mnResource = nResource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout itView;
		
		IconTextItem item = getItem(position);
		int nIconID = item.getIconID();
		String sText = item.getText();
		
		// New rows are built by inflating the layout inside a new LinearLayout, which is why a
		// recycled convertView can be cast back to LinearLayout.
		if (convertView == null) 
		{
			itView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			vi.inflate(mnResource, itView, true);
		} 
		else
			itView = (LinearLayout)convertView;

		// An id of zero counts as no icon, and then the image view is left unchanged.
		if(nIconID != 0)
		{
			ImageView iconView = (ImageView) itView.findViewById(R.id.iconItem);	
			iconView.setScaleType(ImageView.ScaleType.CENTER);
			iconView.setImageResource(nIconID);
		}
		
		TextView textView = (TextView) itView.findViewById(R.id.textItem);
		textView.setText(sText);
		// The text is always set to black, whatever colour the theme uses.
		textView.setTextColor(Color.BLACK);		
		
		return itView;
	}
}
