package com.dravalin.vbookz_pdf.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Screen helpers: pixel to dp conversion, status bar size and position, and the margins that place
 * a copy of a shelf view over it in the overlay below the top bar.
 */
public class UIUtils {

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * The framework's status_bar_height in pixels, or 0 when the platform does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Top of the window's visible frame, which is above 0 when the status bar covers the top of
     * the screen.
     */
    public static int topOrBotStatusBsr(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * The status bar height when the bar sits at the bottom (the visible frame starts at 0 but
     * ends above the display height, as with a tablet system bar), otherwise 0.
     */
    public static int getStatusBarHeightInTablet(Context context, Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (rect.top == 0 && rect.bottom < metrics.heightPixels) ? getStatusBarHeight(context) : 0;
    }

    /**
     * Params of the view's measured size whose margins are its screen position minus the top bar,
     * and minus the status bar when it sits at the top.
     */
    public static RelativeLayout.LayoutParams setPositionRelativeLayout(View view, Context context, RelativeLayout topRelativeLayout, Activity activity) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        layoutParams.leftMargin = position[0];
        layoutParams.topMargin = position[1] - topRelativeLayout.getMeasuredHeight();
        if (topOrBotStatusBsr(activity) > 0) {
            layoutParams.topMargin -= getStatusBarHeight(context);
        }
        return layoutParams;
    }
}
