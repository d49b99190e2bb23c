/*
 * Wraps each fullscreen ad view from the SDK in a layout that adds a close button, and finishes
 * the hosting activity when the button is tapped. One static instance is registered with
 * RentavikFullscreenActivity by init and removed by deinit. decorate holds the activity only
 * weakly, so the decorator does not keep it alive between presentations.
 */
package com.cydevan.rentavik;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;

import java.lang.ref.WeakReference;

public class RentavikDecorator implements View.OnClickListener, RentavikFullscreenActivity.IDecorator
{
	
	
	private static RentavikDecorator instance = null;
	
	/**
	 * Each call replaces the static instance and re-registers it under "rentavikImage", the key
	 * deinit() removes.
	 */
	public static void init(Context context) {
		instance = new RentavikDecorator(context);
		
		RentavikFullscreenActivity.addDecorator("rentavikImage", instance);
	}
	
	public static void deinit()
	{
		RentavikFullscreenActivity.removeDecorator("rentavikImage");
		instance = null;
	}
	
	/**
	 * Overwritten on every decorate, so a click finishes only the most recently decorated
	 * activity; cleared after a click.
	 */
	private WeakReference<Activity> activityRef;
	
	/**
	 * The context is not used.
	 */
	private RentavikDecorator(Context context)
	{
		
	}
	
	
	//Done each time presented fullscreen
	@Override
	public View decorate(View contentView, Activity activity) 
	{		
		
		activityRef = new WeakReference<Activity>(activity);
		
		ImageView closeButton = new ImageView(activityRef.get());
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		
		closeButton.setOnClickListener(this);
		
		
		RelativeLayout topLayout = new RelativeLayout(activityRef.get());
	
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						
		// The ad content is centred, and the close button is pinned to the top-right corner above
		// it because it is added later.
		adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
    	topLayout.addView(contentView,adLayoutParams);
    	
    	RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			
    	closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
    	closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
    	
    	topLayout.addView(closeButton,closeParams);
    	
    	
		
		return topLayout;
		
	}
	
	@Override
	public synchronized void onClick(View view) {
		// Returns quietly if nothing was decorated yet, the activity was already collected, or a
		// previous click cleared the reference.
		if (activityRef!=null)
		{
			Activity activity = activityRef.get();
			if (activity!=null)
			{
				activity.finish();
				
				activityRef = null;
			}
		}
	}

}
