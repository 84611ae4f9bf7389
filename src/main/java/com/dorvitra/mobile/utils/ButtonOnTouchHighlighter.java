/*
 * Tints the image button grey while pressed and clears the tint 300 ms after release.
 */
package com.dorvitra.mobile.utils;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ButtonOnTouchHighlighter implements ImageButton.OnTouchListener {
	
	final ImageButton imageButton;
	
	public ButtonOnTouchHighlighter(ImageButton button) {
		imageButton = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Only down and up change the tint; other actions pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
 
        	imageButton.setColorFilter(Color.argb(150, 100, 100, 100)); // Grey tint
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
	        imageButton.setColorFilter(Color.argb(0, 100, 100, 100)); // Clear tint
		}
		
		// Returning false keeps the event unconsumed, so click handling still runs.
		return false;
	}
	
	

}
