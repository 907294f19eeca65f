/*
 * Draws a Spinner with its own background: a small filled triangle in the bottom-right corner,
 * plus an optional fill, whose colours depend on the pressed, focused and enabled state. The
 * constructor installs a StateListDrawable of SpinnerShape instances and works out a maximum width
 * from the screen size. onMeasure then caps the width the parent offers to that maximum. Each
 * SpinnerShape draws with its own triangle and fill colours.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;

public class SpinnerControl extends Spinner 
{
	public final static int POSITION_CONTENT = 0;
	public final static int POSITION_TITLE_BAR = 1;
	
    private final int mWidth_notfocused_enabled = 1;
    private final boolean mFill_notfocused_enabled = false;
	private final int mWidth_focused_enabled = 2;
	private final boolean mFill_focused_enabled = false;
	private final int mWidth_pressed = 2;
    private final boolean mFill_pressed = true;
	private final int mWidth_notfocused_notenabled = 1;
    private final boolean mFill_notfocused_notenabled = true;
	private final int mWidth_focused_notenabled = 2;
	private final boolean mFill_focused_notenabled = false;
    
	/**
	 * Maximum width in pixels. It is left at 0 only if the constructor has not set it, and
	 * onMeasure treats 0 as no limit.
	 */
	private int mBoundedWidth = 0;
	
	int mSpinnerColor_pressed = Color.parseColor("#ff0062a9");
	int mSpinnerTriangleColor_pressed = Color.parseColor("#FFFFFF");
	int mSpinnerFillColor_pressed = Color.parseColor("#ff0062a9");
	
	int mSpinnerColor_notfocused_enabled = Color.parseColor("#ff999999");
	int mSpinnerTriangleColor_notfocused_enabled = Color.parseColor("#ff666666");
	int mSpinnerFillColor_notfocused_enabled = Color.parseColor("#000000");

	int mSpinnerColor_notfocused_notenabled = Color.parseColor("#80000000");
	int mSpinnerTriangleColor_notfocused_notenabled = Color.parseColor("#80000000");
	int mSpinnerFillColor_notfocused_notenabled = Color.parseColor("#000000");

	int mSpinnerColor_focused_enabled = Color.parseColor("#ff0062a9");
	int mSpinnerTriangleColor_focused_enabled = Color.parseColor("#ff0062a9");
	int mSpinnerFillColor_focused_enabled = Color.parseColor("#000000");

	int mSpinnerColor_focused_notenabled = Color.parseColor("#80000000");
	int mSpinnerTriangleColor_focused_notenabled = Color.parseColor("#80000000");
	int mSpinnerFillColor_focused_notenabled = Color.parseColor("#F0F0F0");

	public SpinnerControl(Context context) 
    {
        super(context);
        
        setBackgroundDrawableStates();
        
        final float pixel_density = this.getResources().getDisplayMetrics().density;
        
        int displaywidth = getResources().getDisplayMetrics().widthPixels;
        // make the spinner less than a total screen wide
        if (displaywidth/pixel_density >= 600)
        	mBoundedWidth = (int) (displaywidth - (300 * pixel_density)  );
        else
        	mBoundedWidth = (int) (displaywidth - (200 * pixel_density));
    }

    private void setBackgroundDrawableStates() 
    {   
        StateListDrawable ssld = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so the four pressed entries come
        // first and cover every focus and enabled combination. If they came later, the non-pressed
        // entries would match first and the pressed look would never show.
        ssld.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_pressed }, 
            new SpinnerShape(mSpinnerColor_pressed, mSpinnerTriangleColor_pressed, mWidth_pressed, mFill_pressed, mSpinnerFillColor_pressed));
        
        ssld.addState(new int[] {-android.R.attr.state_focused, android.R.attr.state_enabled, android.R.attr.state_pressed }, 
            new SpinnerShape(mSpinnerColor_pressed, mSpinnerTriangleColor_pressed, mWidth_pressed, mFill_pressed, mSpinnerFillColor_pressed));
        
        ssld.addState(new int[] {android.R.attr.state_focused, -android.R.attr.state_enabled, android.R.attr.state_pressed }, 
            new SpinnerShape(mSpinnerColor_pressed, mSpinnerTriangleColor_pressed, mWidth_pressed, mFill_pressed, mSpinnerFillColor_pressed));
        
        ssld.addState(new int[] {-android.R.attr.state_focused, -android.R.attr.state_enabled, android.R.attr.state_pressed }, 
            new SpinnerShape(mSpinnerColor_pressed, mSpinnerTriangleColor_pressed, mWidth_pressed, mFill_pressed, mSpinnerFillColor_pressed));
        
        ssld.addState(new int[] {-android.R.attr.state_focused, android.R.attr.state_enabled}, 
            new SpinnerShape(mSpinnerColor_notfocused_enabled, mSpinnerTriangleColor_notfocused_enabled, mWidth_notfocused_enabled, mFill_notfocused_enabled, mSpinnerFillColor_notfocused_enabled));
        
        ssld.addState(new int[] {-android.R.attr.state_focused, -android.R.attr.state_enabled}, 
            new SpinnerShape(mSpinnerColor_notfocused_notenabled, mSpinnerTriangleColor_notfocused_notenabled, mWidth_notfocused_notenabled, mFill_notfocused_notenabled, mSpinnerFillColor_notfocused_notenabled));
         
        ssld.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, 
            new SpinnerShape(mSpinnerColor_focused_enabled, mSpinnerTriangleColor_focused_enabled, mWidth_focused_enabled, mFill_focused_enabled, mSpinnerFillColor_focused_enabled));

        ssld.addState(new int[] {android.R.attr.state_focused, -android.R.attr.state_enabled}, 
            new SpinnerShape(mSpinnerColor_focused_notenabled, mSpinnerTriangleColor_focused_notenabled, mWidth_focused_notenabled, mFill_focused_notenabled, mSpinnerFillColor_focused_notenabled));
         
        this.setBackgroundDrawable(ssld);       
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	// test width
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        
        // Only narrows the width: if the parent offers 1000 px and the bound is 480 px, it is
        // measured at 480 px in the same mode. An offer below the bound is passed on unchanged.
        if(mBoundedWidth > 0 && mBoundedWidth < measuredWidth) {
        	// fix the mode
            int measureMode = View.MeasureSpec.getMode(widthMeasureSpec);    
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mBoundedWidth, measureMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
}
 
    private class SpinnerShape extends ShapeDrawable 
    {
        private final int mTriangleColor;
        private final boolean mFill;
      	private final int mFillColor;

      	
      	/**
      	 * Only the triangle colour, the fill flag and the fill colour are kept for drawing.
      	 */
      	public SpinnerShape(int baseLineColor, int triangleColor, int baseLineWidth, boolean fill, int fillColor) 
        {
            super(new RectShape());
            mTriangleColor = triangleColor;
            mFill = fill;
          	mFillColor = fillColor;
        }
        
        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) 
        {
            // Fill the background
            final float w = shape.getWidth();
            final float h = shape.getHeight();
          
            if (mFill)
          	{
          		// Fills the whole canvas the drawable draws on, under the triangle.
          		canvas.drawColor(mFillColor);          		
          	}

            // Draw the triangle
            final float triangleSideDIP = h/3;             
            // Inset of 1 dp converted to pixels at the screen density, so the triangle keeps clear
            // of the edges.
            final float paddingDIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                1,
                                                                SpinnerControl.this.getResources().getDisplayMetrics());

            paint.setStyle(Paint.Style.FILL);              
            paint.setColor(mTriangleColor);           
            paint.setAntiAlias(true);
            	
            Path p = new Path();
            // The filled area is the right-angled triangle with corners (w−side−pad, h−pad),
            // (w−pad, h−side−pad) and (w−pad, h−pad). The opening segment along the bottom edge
            // encloses no area.
            p.moveTo(paddingDIP, h - paddingDIP);
            p.lineTo(w - triangleSideDIP - paddingDIP, h - paddingDIP);
            p.lineTo(w - paddingDIP, h - triangleSideDIP - paddingDIP);
            p.lineTo(w - paddingDIP, h - paddingDIP);
            p.lineTo(w - triangleSideDIP - paddingDIP, h - paddingDIP);
            p.close();
            canvas.drawPath(p, paint);
        }
    }
}
