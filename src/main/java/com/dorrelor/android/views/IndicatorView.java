/*
 * Draws a bar marking the selected tab across a width split into count equal segments.
 * foregroundWidth comes from the view width, which is 0 before layout, so the rectangle is built
 * lazily on draw or when the window gains focus. setSelection moves the bar by whole segments, and
 * update moves it by a fractional offset while scrolling.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dorrelor.android.R;

public class IndicatorView extends Indicator {
	private int foregroundWidth;

	private int backgroundColor;

	private int foregroundColor;

	private int offset = 0;

	/**
	 * Views inflated from XML keep 3 until setCount is called. The count must be nonzero because
	 * the width is divided by it.
	 */
	private int count = 3;
	private int selection;

	private RectF foregroundRect;

	private Rect backgroundRect;

	private Paint backgroundPaint;

	private Paint foregroundPaint;

	public IndicatorView(Context context ,int count) {
		super(context);
		init(context);
		this.count = count;

	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		foregroundColor = context.getResources().getColor(R.color.blue);
		backgroundColor = context.getResources().getColor(R.color.touming);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		foregroundPaint = new Paint();
		foregroundPaint.setAntiAlias(true);
		foregroundPaint.setColor(foregroundColor);

	}

	public void setSelection(int selection) {
		this.selection = selection;
		if (foregroundRect != null) {
			// Example: width 300 and count 3 give a foregroundWidth of 100; selection 1 then puts
			// the bar at 100..200.
			foregroundRect.left = (float) (foregroundWidth * selection);
			foregroundRect.right = (float) (foregroundWidth * (selection + 1));
		}
	}

	public void setCount(int count) {
		this.count = count;
		foregroundWidth = this.getWidth() / count;
	}

	public void update(float x, int index) {
		if (foregroundRect != null) {
			// x is the fraction of the way to the next tab: index 0 with x 0.5 gives 50..150.
			foregroundRect.left = foregroundWidth * (index + x);
			foregroundRect.right = foregroundWidth * (index + 1 + x);
		}
		invalidate();
	}

	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		
		// Width is 0 before layout, so the rect is built lazily once the view has a size, or on
		// the first draw when setCount came after layout.
		if(foregroundWidth<=0 || foregroundRect==null){
			init();
		}

		canvas.drawRect(foregroundRect, foregroundPaint);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	
		if(hasWindowFocus&&foregroundWidth<=0){
			init();
			invalidate();
		}
			
	super.onWindowFocusChanged(hasWindowFocus);
	}

	private void init(){
		foregroundWidth = this.getWidth() / count;
		// setSelection right after this overwrites left and right, so only the top and bottom from
		// this constructor remain.
		foregroundRect = new RectF(15, 0, foregroundWidth / 2,
				this.getHeight());
		setSelection(selection);
	}
}
