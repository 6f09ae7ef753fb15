/*
 * Draws a square crop frame over whatever lies beneath this view, with its side equal to the view
 * width and centred vertically. Each draw translucently dims the four bands around the square,
 * then outlines it in white. The outline and the side bands are inset horizontally by SX on the
 * left and EX on the right.
 */
package com.evrovex.we_linked.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	
	/**
	 * Horizontal insets in pixels of the frame's left edge (SX) and right edge (EX) from the
	 * view's sides.
	 */
	public static final int SX = 5;
	public static final int EX = 5;
	
	public ClipView(Context context) {
		super(context);
	}
	public ClipView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
    public ClipView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
    @SuppressLint("DrawAllocation")
	@Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        int pickerWidth = this.getWidth();  
        int pickerHeight =this.getHeight();  
        // dim everything outside the centred square crop area
        Paint pt = new Paint(); 
        pt.setColor(0xAA000000);  
        // The square's top is (height - width) / 2 and its bottom is (height + width) / 2; for a
        // 600x1000 view the top band covers y 0..200 and the square spans y 200..800.
        canvas.drawRect(0, 0, pickerWidth, (pickerHeight-pickerWidth)/2, pt);  
        canvas.drawRect(0, (pickerHeight-pickerWidth)/2, SX, (pickerHeight+pickerWidth)/2, pt);  
        canvas.drawRect(pickerWidth - EX, (pickerHeight-pickerWidth)/2, pickerWidth, (pickerHeight+pickerWidth)/2, pt);  
        canvas.drawRect(0, (pickerHeight+pickerWidth)/2, pickerWidth, pickerHeight, pt);  
          
        Paint paint = new Paint();  
        paint.setColor(Color.WHITE);  
          
        canvas.drawLine(SX, (pickerHeight-pickerWidth)/2, pickerWidth -EX, (pickerHeight-pickerWidth)/2, paint);  
        canvas.drawLine(SX, (pickerHeight-pickerWidth)/2, SX, (pickerHeight+pickerWidth)/2, paint);  
        canvas.drawLine(SX, (pickerHeight+pickerWidth)/2, pickerWidth-EX, (pickerHeight+pickerWidth)/2, paint);  
        canvas.drawLine(pickerWidth-EX, (pickerHeight-pickerWidth)/2, pickerWidth-EX, (pickerHeight+pickerWidth)/2, paint);  
          
  
    }  
}
