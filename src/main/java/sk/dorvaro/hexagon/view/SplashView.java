/*
 * Each time its size changes, this view reads the window's visible frame and asks the hosting
 * splash activity to generate an image for the new width, height and top inset.
 */
package sk.dorvaro.hexagon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import sk.dorvaro.hexagon.SplashScreen;

public class SplashView extends View {
	private Context context;
	
	public SplashView(Context context) {
		super(context);
		this.context = context;
	}
	
	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the top of the visible frame is the status bar height
		Rect rect = new Rect();
		// Precondition: the view's context must be the splash activity, or this cast throws
		// ClassCastException.
		Window window = ((SplashScreen)context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		((SplashScreen)context).startImageGeneration(w, h, statusBarHeight);
	}
}
