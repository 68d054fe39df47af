/*
 * Shows a dialog fragment with a language flag, a title and agreement text in a font loaded from
 * assets, where the confirm button stays visible only while the checkbox is ticked. The hosting
 * activity must implement OnCompleteListenerBuyDialog; onAttach captures it, and the confirm click
 * notifies it before dismissing. The flag and title ids come through the three-argument
 * constructor, are saved in onSaveInstanceState and read back in onCreate, so an instance
 * recreated through the empty constructor still has them.
 */
package com.dravalin.vbookz_pdf.ui.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalin.vbookz_pdf.R;

public class AgreementDialog extends DialogFragment{

	private static final String LOG_TAG = AgreementDialog.class.getSimpleName();
	
	public Context context = null;
	private TextView title = null;
	private TextView text = null;
	private CheckBox checkBox = null;
	private Button buttonAgreement = null;
	private ImageView flagImageView = null;
	private int flagId =0;
	private int titleText = 0;
	
	public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);
	}
	
	public AgreementDialog() {}
	
	/**
	 * Both ints are resource ids: flagId a drawable for the flag image and titleText a string
	 * spliced into the title.
	 */
	public AgreementDialog(Context context, int flagId, int titleText){
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.search_dialog_style);
	    this.titleText  = titleText;
	    this.context = context;
	    this.flagId = flagId;
	}
	
	public void onSaveInstanceState(Bundle instanceState) {
	      super.onSaveInstanceState(instanceState);
	      instanceState.putInt("flagId", flagId);
	      instanceState.putInt("titleText", titleText);
	   }
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces the context given to the constructor, so onCreateView loads its font from the
		// attached activity's assets.
		context = activity;
		try{
			mListener = (OnCompleteListenerBuyDialog)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+" must implement OnCompleteListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_buy_agreement, null);
		//Important !
		//Not to destroy this view (dialog) when the application orientation changes
		this.setRetainInstance(true); 
		Typeface face = Typeface.createFromAsset(context.getAssets(), "times_new_roman_psmt.ttf");
		flagImageView = (ImageView)v.findViewById(R.id.flagImageView);
		title = (TextView)v.findViewById(R.id.titleAgreement);
		text = (TextView)v.findViewById(R.id.textAgreement);
		checkBox = (CheckBox)v.findViewById(R.id.checkBoxAgreement);
		buttonAgreement = (Button)v.findViewById(R.id.buttonAgreement);
		
		flagImageView.setImageResource(flagId);
		// The %n placeholder in the title template is replaced with the language name string; a
		// template without %n is shown unchanged.
		title.setText(getString(R.string.title_buy_language).replace("%n", getString(titleText)));
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking hides the button with GONE, so it takes no space and cannot be clicked
				// until the box is ticked again.
				if(isChecked)
					buttonAgreement.setVisibility(View.VISIBLE);
				else
					buttonAgreement.setVisibility(View.GONE);
			}
		});

		buttonAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports acceptance to the host activity captured in onAttach, then closes the
				// dialog.
				mListener.onCompleteBuyDialog();
				dismiss();
			}
		});
		
		checkBox.setTypeface(face);
		text.setTypeface(face);
		title.setTypeface(face);

		return v;
	}
	
	private OnCompleteListenerBuyDialog mListener;
	
	public interface OnCompleteListenerBuyDialog{
		public void onCompleteBuyDialog();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on first creation; on recreation the saved ids replace the zero defaults left by
		// the empty constructor.
		if (savedInstanceState != null) {
			flagId = savedInstanceState.getInt("flagId");
			titleText = savedInstanceState.getInt("titleText");
		}
	}
	
	@Override
	public void onStart() {
	      super.onStart();
	}
	
	@Override
	public void onDestroyView()
	{
	    Dialog dialog = getDialog();
	    //keep the retained dialog from being dismissed when its view is destroyed
	    if ((dialog != null) && getRetainInstance())
	        dialog.setDismissMessage(null);
	    super.onDestroyView();
	}
}
