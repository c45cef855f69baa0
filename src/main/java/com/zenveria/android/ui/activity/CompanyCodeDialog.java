/*
 * Dialog with one text field for a company code. The OK button starts the submission on the
 * application's secondary timer, and editor actions go to an EditorActionListener. resultMessage
 * maps a submission result number to the text for the user. The typed text survives a state save
 * and restore under the "TEXT" key.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.video.escomedytv.R;

/**
 * Asks for a company code and submits it in the background.
 */
public class CompanyCodeDialog extends Dialog implements View.OnClickListener {

    EditText        codeInput;
    Runnable     onDone;
    BasePlayerActivity activity;
    ContentSource   source;

    Handler   handler = new PlayerMessageHandler(this);

    public CompanyCodeDialog(BasePlayerActivity activity, Runnable onDone) {
        super(activity);
        this.activity = activity;
        this.onDone = onDone;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mcode_entry);
        codeInput = (EditText) findViewById(R.id.mcode);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        codeInput.setOnEditorActionListener(new EditorActionListener(this));
    }

    final void submitCode() {
        Zenveria app = Zenveria.getInstance();
        // A zero delay runs SubmitCodeTask as soon as the timer thread is free, keeping the
        // submission off the UI thread.
        app.gcTimerSecondary.schedule(new SubmitCodeTask(this, app), 0);
    }

    /**
     * Results 1 and 2 share the success prefix, with "Content source" used when src is null; 3
     * gives the failure text and any other value returns null. Example: result 2 with a null src
     * gives "Content source has been successfully added. Note: ..." with the restart notice.
     */
    static String resultMessage(int result, ContentSource src) {
        String message = null;
        if (result == 1 || result == 2) {
            message = (src == null ? "Content source" : src.getTitle()) + " has been successfully ";
            if (result == 1) {
               message += "added. Please navigate to the Zenveria Dashboard to see it.";
            } else if (result == 2) {
               message += "added. Note: we could not get all of the details from the server; you will have to restart Zenveria.";
            }
        } else if (result == 3) {
            message = "The company code you entered can not be added.";
        }
        return message;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            submitCode();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the text onSaveInstanceState stored under "TEXT"; if the key is missing,
        // getString yields null.
        codeInput.setText(savedInstanceState.getString("TEXT"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putString("TEXT", codeInput.getText().toString());
        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus is moved to the code field before the keyboard is shown, so the keyboard opens for
        // that field.
        codeInput.requestFocus();
        FragmentUtils.showKeyboard(codeInput);
    }
       
}
