/*
 * Login dialog for a content source that needs a username, a password or both. applyAccount must
 * run before the dialog shows. It hides the rows the source doesn't require and chooses the field
 * that onStart focuses. Pressing login dismisses the dialog, shows progress dialog 10 on the
 * owner, and checks the credentials. When online, LoginTask does the check on a shared timer
 * thread. When offline, the check runs here against the account's stored login and password hash.
 * Either way the result reaches LoginResultHandler as message 2 for success or 3 for failure.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.video.escomedytv.R;

class LoginDialog extends Dialog implements View.OnClickListener {

    private TextView usernameField = null;
    private TextView passwordField = null;
    /**
     * Built with the dialog, so its messages run on the constructing thread even when LoginTask
     * sends them from the timer thread.
     */
    protected final Handler handler = new LoginResultHandler(this);
    /**
     * owner is the Dialog's context and hosts the progress and error dialogs; activity receives
     * the auth event and is finished on cancel.
     */
    BasePlayerActivity owner;
    private View focusView;
    private final View usernameRow;
    private final View passwordRow;

    ContentSource account;
    final BasePlayerActivity activity;

    public LoginDialog(BasePlayerActivity a, BasePlayerActivity b, int sw, int sh) {
        super(b);
        this.activity = a;
        this.owner = b;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.auth_usernamepassword);
        usernameRow = findViewById(R.id.auth_usernamepassword_login);
        passwordRow = findViewById(R.id.auth_usernamepassword_password);
        // Portrait or square screens get full width. Landscape uses three quarters of the width: a
        // 1920x1080 screen gives 1920*3/4 = 1440.
        if (sw <= sh) {
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int pw = sw * 3 / 4;
            this.getWindow().setLayout(pw, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Button btn = (Button) findViewById(R.id.btn_login);
        btn.setOnClickListener(this);
        // A touch outside must not close the dialog; only the cancel path finishes the activity.
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(new LoginCancelListener(this, activity));
        this.usernameField = (TextView) findViewById(R.id.username);
        this.passwordField = (TextView) findViewById(R.id.password);
    }

    /**
     * Sets focusView to the last required field, so the password wins when both are required.
     * focusView stays null when neither is required, and onStart then dereferences it.
     */
    public void applyAccount(ContentSource cs) {
        this.account = cs;
        if (!cs.getUsernameRequired()) {
            usernameRow.setVisibility(View.GONE);
        } else {
            focusView = usernameField;
        }
        if (!cs.getPasswordRequired()) {
            passwordRow.setVisibility(View.GONE);
        } else {
            focusView = passwordField;
        }
    }

    @Override
    public void onClick(View v) {
        String username;
        String password;

        switch (v.getId()) {
            case R.id.btn_login:
                this.dismiss();
                // Hidden fields are still read. The offline check ignores a field whose source
                // doesn't require it.
                username = (this.usernameField == null) ? null : this.usernameField.getText().toString().trim();
                password = (this.passwordField == null) ? null : this.passwordField.getText().toString().trim();
                // Progress dialog 10 stays up until LoginResultHandler dismisses it on message 2
                // or 3.
                owner.showDialogSafely(10);
                if (NetworkManager.isOnline()) {
                    // The zero delay runs the network check as soon as the timer thread is free,
                    // off the calling thread.
                    Zenveria.gcTimerSecondary.schedule(new LoginTask(this, username, password), 0L);
                } else {
                    // offline: check the credentials against the stored ones
                    boolean usernameOk = !account.getUsernameRequired() || account.matchesLogin(username);
                    boolean passwordOk = !account.getPasswordRequired() || account.matchesPasswordHash(password);
                    if (usernameOk && passwordOk) {
                        // Message 2 only closes the progress dialog; postAuthEvent carries the
                        // accepted credentials on.
                        handler.sendEmptyMessage(2);
                        activity.postAuthEvent(account, username, password);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
                break;
        }
    }

    /**
     * Focus and the keyboard go to the field chosen by applyAccount each time the dialog starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        focusView.requestFocus();
        FragmentUtils.showKeyboard(focusView);
    }
}
