/*
 * Provides the text-mode colour popup: the constructor inflates its layout and sets the width that
 * PopupDialog.show uses for horizontal placement, and onMeasureAndLayout picks the vertical
 * position.
 */
package com.dravalin.vbookz_pdf.ui.book.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravalin.vbookz_pdf.R;

public class ColorPopupDialog extends PopupDialog {
	private final static String LOG_TAG = ColorPopupDialog.class.getSimpleName();
	
	public ColorPopupDialog(Context context) {
		super(context);
		Resources resources = context.getResources();
		setContentView(LayoutInflater.from(context).inflate(R.layout.layout_text_mode_color_dialog, null));
		contentViewWidth = (int) resources.getDimension(R.dimen.color_dialog_width);
		setAnimationStyle(R.anim.fade_in);
	}
	
	@Override
	protected void onMeasureAndLayout(Rect senderRect, View contentView) {
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		int rootHeight = contentView.getMeasuredHeight();
		int spacing = 0;
		int dyTop = senderRect.top;
		int dyBottom = getScreenHeight() - senderRect.bottom;
		// The popup goes on whichever side of the sender has more room; with a 1920-pixel screen,
		// a sender spanning 1500 to 1600 and a 300-pixel popup, 1500 beats 320, so it sits above
		// at y 1200. Ties go below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		int popupY = onTop ? (senderRect.top - rootHeight - spacing) : (senderRect.bottom + spacing);

		setDialogSpecs(popupY, onTop);
	}
	

}
