/*
 * Provides a popup with a seek bar that sets the speech rate in words per minute on the TTS engine
 * passed in, showing the value in a label and keeping it in the public speed field. Placement
 * follows the same scheme as the colour popup: measure at full screen width, then open above or
 * below the sender, whichever side has more room.
 */
package com.dravalin.vbookz_pdf.ui.book.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acapelagroup.android.tts.acattsandroid;
import com.dravalin.vbookz_pdf.R;

public class SpeedPopupDialog extends PopupDialog {
	private final static String LOG_TAG = SpeedPopupDialog.class.getSimpleName();
	public float speed;

	private SeekBar speedSeekBar = null;
	private TextView wpmTextView = null;
	
	public SpeedPopupDialog(Context context, float speed, final acattsandroid TTS) {
		super(context);
		Resources resources = context.getResources();
		setContentView(LayoutInflater.from(context).inflate(R.layout.layout_speed_dialog, null));
		contentViewWidth = (int) resources.getDimension(R.dimen.speed_dialog_width);
		speedSeekBar = (SeekBar)getContentView().findViewById(R.id.speedSeekBar);
		wpmTextView = (TextView)getContentView().findViewById(R.id.wpmTextView);
		// The bar is offset by 50, so progress 0 means 50 wpm; a starting speed of 180 puts the
		// thumb at 130. Fractional speeds are truncated.
		speedSeekBar.setProgress((int)speed-50);
		wpmTextView.setText((int)speed+" wpm");		
		
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Applies every change to the engine immediately while dragging, not only on
				// release.
				setSpeed(progress+50);
				wpmTextView.setText((progress+50)+" wpm");
				TTS.setSpeechRate((float)(progress+50));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		setAnimationStyle(R.anim.fade_in);
	}
	
	public void setSpeed(float newSpeed){
		speed=newSpeed;
	}
	
	@Override
	protected void onMeasureAndLayout(Rect senderRect, View contentView) {
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		int rootHeight = contentView.getMeasuredHeight();
		int spacing = 0;
		int dyTop = senderRect.top;
		int dyBottom = getScreenHeight() - senderRect.bottom;
		// Ties, where the sender is centred vertically, place the popup below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		int popupY = onTop ? (senderRect.top - rootHeight - spacing) : (senderRect.bottom + spacing);

		setDialogSpecs(popupY, onTop);
	}
	
}
