/*
 * Custom view that draws a close icon inside a touch margin and reports a click when a press is
 * released inside its bounds. Its size comes from setBitmap and setTouchPadding, which call
 * setMeasuredDimension directly. onMeasure then keeps that size and ignores the parent's
 * constraints. While pressed, the icon is drawn through a dimming color filter.
 */
package ru.pelraro.android.mytarget.core.ui.views.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.android.mytarget.core.resources.MyTargetResources;

public class CloseButton extends View {
	
	private static final int PADDING = 10;
	
	private Bitmap closeIcon;
	private int paddingDP;
	private int iconHeight;
	private int iconWidth;
	private Paint paint = new Paint();
	/**
	 * Scales each color channel by 0xCC/0xFF, about 0.8, which darkens the icon while it is
	 * pressed.
	 */
	private ColorFilter colorFilter = new LightingColorFilter(0xFFCCCCCC, 1);
	private float density;

	public CloseButton(Context context) {
		super(context);
		paint.setFilterBitmap(true);
		density = this.getContext().getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels, rounding to nearest: at density 2.75, 27.5 + 0.5 gives 28.
		paddingDP = (int) (PADDING * density + 0.5f);
		setBitmap(MyTargetResources.getCloseIcon(density > 1));
	}
	
	/**
	 * Above density 1, the bitmap size is halved before scaling by density. A 48 px tall icon at
	 * density 3 gives 48 / 2 * 3 = 72 px, while at density 1 it stays 48. The padding is then
	 * added on both sides.
	 */
	public void setBitmap(Bitmap icon) {
		float shrinkCoeff = 1f;
		if(density > 1)
			shrinkCoeff = 2f;
		
		this.closeIcon = icon;
		
		iconHeight = (int) (this.closeIcon.getHeight() / shrinkCoeff * density);
		iconWidth = (int) (this.closeIcon.getWidth() / shrinkCoeff * density);
		
		setMeasuredDimension(iconWidth + paddingDP * 2, iconHeight + paddingDP * 2);
		requestLayout();
	}
	
	/**
	 * The padding is given in dp and replaces the default of 10, and the size is recomputed around
	 * the current icon.
	 */
	public void setTouchPadding(int padding) {
		paddingDP = (int) (padding * density + 0.5f);
		setMeasuredDimension(iconWidth + paddingDP * 2, iconHeight + paddingDP * 2);
		requestLayout();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction())
	    {
	        case MotionEvent.ACTION_DOWN:
	        	paint.setColorFilter(colorFilter);
	        	invalidate();
	            return true;
	        case MotionEvent.ACTION_CANCEL:
	        	paint.setColorFilter(null);
	        	invalidate();
	            return true;
	        case MotionEvent.ACTION_UP:
	        	// The click fires only if the finger lifts within the measured bounds. Releasing
	        	// outside skips it, but the highlight still clears.
	        	if(event.getX() >= 0 
	        			&& event.getX() <= this.getMeasuredWidth() 
	        			&& event.getY() >= 0 
	        			&& event.getY() <= this.getMeasuredHeight())
	        	{
	        		performClick();
	        	}
	        	paint.setColorFilter(null);
	        	invalidate();
	            return true;
	        // Actions such as ACTION_MOVE fall back to View's default handling.
	        default:
	        	return super.onTouchEvent(event);
        }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the size set by setBitmap or setTouchPadding, so layout params cannot resize the
		// view.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scales the bitmap into an iconWidth by iconHeight rectangle, offset by the padding from
		// the top-left corner.
		canvas.drawBitmap(closeIcon, null, new Rect(paddingDP, paddingDP, iconWidth + paddingDP, iconHeight + paddingDP), paint);
	}
}
