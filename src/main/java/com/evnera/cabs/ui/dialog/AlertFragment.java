/*
 * Shows a confirmation dialog with a fixed title, a caller-supplied message and positive-button
 * text, plus a cancel button. newInstance puts the message and button text into the fragment
 * arguments, and onCreateDialog reads them back. The positive-button action is set separately
 * through setRightClick and is held only in a field.
 */
package com.evnera.cabs.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.evnera.cabs.R;

public class AlertFragment extends DialogFragment {
	
	private DialogInterface.OnClickListener mClickListener;
	
	public void setRightClick(DialogInterface.OnClickListener mlistener) {
		this.mClickListener = mlistener;
	}
	
	
	public static AlertFragment newInstance(String message, String buttonText) {
		AlertFragment f = new AlertFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so onCreateDialog can read them back even after the fragment is
        // re-created.
        args.putString("message", message);
        args.putString("button", buttonText);
        f.setArguments(args);
        return f;
	}
	
	  @Override
	    @NonNull
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        String message = getArguments().getString("message");
	        String buttonText = getArguments().getString("button");
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle("提示");
	        builder.setMessage(message);
	        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {          
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	 // With no listener set, clicking the positive button runs no callback.
	            	 if(mClickListener != null) {
	     				mClickListener.onClick(dialog, whichButton);
	     			}
	            }
	        });
	        builder.setNegativeButton(R.string.button_cancle, 
	        		new DialogInterface.OnClickListener() {          
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	dialog.dismiss();
	            }
	        });
	        return builder.create();
	    }
}
