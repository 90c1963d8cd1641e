/*
 * Asks for one line of text in a dialog whose hint and starting text come from the fragment
 * arguments set by newInstance. onCreateDialog builds the edit field and marks the fragment as
 * created. On confirm, the field's current content goes to the listener. onHiddenChanged resets
 * the field each time the fragment is shown again.
 */
package com.evnera.cabs.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.evnera.cabs.R;

public class MyInputDialog extends DialogFragment {

    private EditDialogInterface mlistener;
    private EditText editText;
    private boolean created = false;

    public static MyInputDialog newInstance(String hint, String def) {
    	MyInputDialog f = new MyInputDialog();
        Bundle args = new Bundle();
        args.putString("hint", hint);
        args.putString("default", def);
        f.setArguments(args);
        return f;
    }

    public void setOnEditDialogListener(EditDialogInterface mlistener) {
        this.mlistener = mlistener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       builder.setTitle("请输入");
       
       editText = new EditText(getActivity());
       editText.setHint(getArguments().getString("hint", ""));
       editText.setText(getArguments().getString("default", ""));
       builder.setView(editText);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if(mlistener != null) {
 					// The listener receives the field's Editable as returned by getText, not a
 					// String, so callers must convert it themselves.
 					mlistener.onFinishEdit(MyInputDialog.this.editText.getText());
 				}
            }
        });
        builder.setNegativeButton(R.string.button_cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        created = true;
        return builder.create();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// The hint and default are applied again when the fragment becomes visible through
    	// hide/show. A missing argument falls back to "".
    	if (!hidden) {
    		// created becomes true only in onCreateDialog, so the field exists before it is
    		// touched; any text typed before the fragment was hidden is replaced.
    		if(created) {
	    		Bundle args = getArguments();
	    		editText.setHint(args.getString("hint", ""));
	    		editText.setText(args.getString("default", ""));
	    	}
    	}
    }
}
