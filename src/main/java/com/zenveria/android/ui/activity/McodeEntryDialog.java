/*
 * Shows an untitled dialog over the splash screen that collects a code, stores it as the custom
 * code and restarts the splash thread with settings reload and notification both on. The IME Done
 * action submits on the UI thread, while the OK button schedules the same submit on a secondary
 * timer thread. Touching outside does not close it, and cancelling it finishes the splash
 * activity.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.video.escomedytv.R;

class McodeEntryDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener, TextView.OnEditorActionListener
{
	final EditText input;
	final View okButton;
	private SplashActivity activity;
	public McodeEntryDialog(SplashActivity activity)
	{
		super(activity, R.style.Theme_Zenveria_SplashScreen_Dialog);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mcode_entry);
		input = (EditText) findViewById(R.id.mcode);
		okButton = findViewById(R.id.btn_ok);
		// The button starts enabled only if the field already holds text; the attached text
		// watcher sees later edits.
		okButton.setEnabled(input.getText().length() > 0);
		okButton.setOnClickListener(this);
		setOnCancelListener(this);
		input.addTextChangedListener(new McodeTextWatcher(this));
		input.setOnEditorActionListener(this);
		setCanceledOnTouchOutside(false);
	}
	
    /**
     * Returns false with no side effects when the text is empty; otherwise it dismisses the
     * dialog, stores the code, restarts the splash thread with both flags true and returns true.
     * It is called from the IME action and from McodeSubmitTask.
     */
    protected boolean submitCode(Editable text)
    {
        if(text.length() <= 0)
        {
            return false;
        }
        else
        {
            dismiss();
            String code = text.toString();
            Zenveria.getInstance().setCustomMcode(code.length() == 0 ? null : code);
            activity.startSplashThread(true, true);
            return true;
        }
    }

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling the code prompt ends the whole splash activity, not just the dialog.
		activity.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_ok:
			    //submit on the timer thread
			    Zenveria.gcTimerSecondary.schedule(new McodeSubmitTask(this), 0);
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_DONE:
                // A successful Done submit returns false, leaving default handling to the system.
                // An empty field on Done, and any other action, returns true and is consumed.
                if(submitCode(input.getText())) return false;
                break;
        }
        return true;
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        // Focus and the soft keyboard are requested on every start so typing can begin at once.
        input.requestFocus();
        FragmentUtils.showSoftKeyboard(input);
    }
}
