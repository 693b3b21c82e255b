/*
 * On creation, puts a zero-size, non-focusable, non-touchable view into a system window that
 * requests landscape orientation, and removes that view on destruction. It also registers a
 * close-system-dialogs receiver for its lifetime. The attached flag links addOverlay and
 * onDestroy, so the view is added once and removed only if it was added. A static, thread-safe
 * counter hands out ids from 1 to 0xFFFFFF.
 */
package com.mitatec.g_link;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ScreenService extends Service {
	private static final AtomicInteger idCounter = new AtomicInteger(1);
	private WindowManager windowManager;
	private View overlayView;
	private WindowManager.LayoutParams layoutParams;
	private boolean attached = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	// Returns the current id and advances the counter, wrapping back to 1 after 0xFFFFFF
	public static int nextId() {
		int next;
		do {
			int current = idCounter.get();
			next = current + 1;
			if (next > 0xFFFFFF) {
				next = 1;
			}
			// compareAndSet fails if another thread moved the counter after the get, and the loop
			// then retries. With current at 0xFFFFFF, the method returns 0xFFFFFF and stores 1.
			if (idCounter.compareAndSet(current, next)) {
				return current;
			}
		} while (true);
	}

	
	public void addOverlay() {
		// 获得WM
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		overlayView = new View(ScreenService.this);
	
		// 设置窗体参数
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.width = 0;
		layoutParams.height =0;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
									
		// 显示View
		if(attached){
		    windowManager.updateViewLayout(overlayView, layoutParams);
	    }else{
	    	windowManager.addView(overlayView, layoutParams);
	    	attached = true;
	    }
		

	}

	@Override
	public void onCreate() {
		addOverlay();		
		
		IntentFilter closeDialogFilter= new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(closeDialogReceiver, closeDialogFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (attached){
			windowManager.removeView(overlayView);
			attached = false;
		}
		
		// Unregistering here pairs with the registration made in onCreate.
		unregisterReceiver(closeDialogReceiver);
	}
	
	BroadcastReceiver closeDialogReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	};
}
