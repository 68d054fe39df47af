/*
 * Base for small anchored popups: setup makes the window focusable, dismissable by an outside
 * touch and transparent-backed, and records the screen size once. show computes the sender's
 * screen rectangle, lets the subclass measure the content and report a y through setDialogSpecs,
 * then chooses x and aligns the arrow view before displaying.
 */
package com.dravalin.vbookz_pdf.ui.book.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dravalin.vbookz_pdf.R;

public abstract class PopupDialog extends PopupWindow{
	private final static String LOG_TAG = PopupDialog.class.getSimpleName();

	/**
	 * Reused buffers; rect keeps the last sender bounds for showArrow.
	 */
	private final int []location = new int[2];
	private final Rect rect = new Rect();
	
	private Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	protected int contentViewWidth = 0;
	protected int contentViewHeight = 0;

	private int popupY = 0;
	
	public PopupDialog(Context context) {
		super(context);
		this.context = context;
		setup();
	}
	
	private void setup() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );

		// Read once here; later calls to getScreenWidth and getScreenHeight return these values.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	protected Context getContext(){
		return context;
	}
	
	public void show(View sender) {	
		sender.getLocationOnScreen(location);
		rect.set(location[0], location[1], location[0] + sender.getWidth(), location[1] + sender.getHeight());
		onMeasureAndLayout(rect, getContentView());
		int x = 0;
		// Senders past the screen's midpoint get the popup right-aligned at screenWidth minus
		// contentViewWidth; others start at x 0.
		if(sender.getX() > screenWidth/2)
			x = screenWidth-contentViewWidth;
		
		showArrow(x);
		showAtLocation(sender, Gravity.NO_GRAVITY, x, popupY);
	}

	protected void showArrow(int requiredX){
		final View contentView = getContentView();
		final View arrow = contentView.findViewById(R.id.arrow);
		final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Centres the arrow under the sender, so each subclass layout needs a view with id arrow:
		// with sender centre 900, x 480 and a 40-pixel arrow, the left margin is 900 - 480 - 20 =
		// 400.
		marginLayoutParams.leftMargin = rect.centerX() - requiredX - (arrow.getMeasuredWidth()/2);
	}
	
	protected void setDialogSpecs(int popupY, boolean onTop) {
		this.popupY = popupY;
	}
	
	protected abstract void onMeasureAndLayout(Rect senderRect, View contentView);
}
