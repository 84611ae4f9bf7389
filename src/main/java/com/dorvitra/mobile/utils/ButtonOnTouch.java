/*
 * Applies a grey LIGHTEN colour filter to the button background on press, and after release waits
 * 300 ms before switching the filter colour to full transparency.
 */
package com.dorvitra.mobile.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

// class made for embedded function to change background of pressed buttons
public class ButtonOnTouch implements Button.OnTouchListener {
	
	final Button mButton;
	
	public ButtonOnTouch(Button button) {
		mButton = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
 
	        final String color = "#99646464";
	        mButton.getBackground().setColorFilter( Color.parseColor(color), PorterDuff.Mode.LIGHTEN);
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
	        mButton.getBackground().setColorFilter( Color.parseColor("#00646464"), PorterDuff.Mode.LIGHTEN);
		}
		
		// Returning false leaves the event unconsumed, so the button's own press and click
		// handling still runs.
		return false;
	}
	
	

}
