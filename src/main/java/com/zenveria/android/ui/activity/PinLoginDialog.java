/*
 * Asks for a user's PIN over the channel screen and checks it online through a PinLoginTask, or
 * offline against the user's stored PIN. Outcomes return to ChannelActivity through onAuthChecked
 * or onAuthResult. PINs are saved to or cleared from the media loader's ContentStore. Cancelling
 * the dialog finishes the activity.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.video.escomedytv.R;

class PinLoginDialog extends Dialog implements View.OnClickListener
{
    /**
     * The media loader's ContentStore, where accepted PINs are saved and rejected ones cleared for
     * the user's context.
     */
    final ContentStore session;
    ChannelActivity channel;
    ContentSource account;
    String userName;
    private final EditText pinField;

    public PinLoginDialog(ChannelActivity channel, ContentSource account, String userName)
    {
        super(channel);
        this.session = Zenveria.getInstance().getMediaLoader();
        this.channel = channel;
        this.account = account;
        this.userName = userName;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auth_pin);
        ((TextView) findViewById(R.id.pin_text)).setText("Please enter your PIN for " + userName + " user:");
        setOnCancelListener(new PinDialogCancelListener(this, channel));

        pinField = (EditText) findViewById(R.id.pin);
        View loginButton = findViewById(R.id.btn_login);
        pinField.addTextChangedListener(new PinTextWatcher(this, loginButton));
        pinField.setOnEditorActionListener(new PinEditorActionListener(this));

        loginButton.setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);

        // Touching outside does not cancel, so only an explicit cancel such as back finishes the
        // activity.
        setCanceledOnTouchOutside(false);
    }

    final void submitPin()
    {
        String pin = pinField.getText().toString().trim();
        // The dialog is dismissed, not cancelled, before the check, so the cancel listener does
        // not finish the activity.
        dismiss();
        User user = account.findUser(userName);
        // The online check runs on gcTimerSecondary with no delay. If the app was marked offline,
        // an ONLINE status event is published first.
        if (NetworkManager.isNetworkAvailable(true)) {
            if (Zenveria.isOffline()) {
                Zenveria.getInstance().publishEvent(new StatusEvent(StatusEvent.Status.ONLINE));
            }
            Zenveria.gcTimerSecondary.schedule(new PinLoginTask(this, user, pin), 0);
        } else {
            // Offline, only a user with a stored PIN can be checked. A match saves the PIN and
            // reports success; a mismatch reports failure and clears the PIN.
            if (user.hasPin()) {
                ContextId contextId = ContextId.of(account.slug, user.accountName);
                if (user.authenticateWithPin(pin)) {
                    session.savePin(contextId, pin);
                    channel.onAuthChecked(contextId, true);
                } else {
                    channel.onAuthChecked(contextId, false);
                    session.clearPin(contextId);
                }
            } else {
                // With no stored PIN, no offline check is possible, so the error text is set and
                // code 6 asks the handler to show the credentials dialog.
                channel.errorMessage = channel.getResources().getString(R.string.err_invalid_auth_offline);
                channel.messageHandler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_login:
                submitPin();
                break;
            case R.id.btn_reset:
                channel.showDialogSafely(27);
                break;
            case R.id.btn_settings:
                channel.startActivity(PreferencesActivity.createIntent(channel, true));
                break;
            case R.id.btn_more:
                // Reveals the extra panel and hides the More button, so More can be used only once
                // per dialog.
                findViewById(R.id.more_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_more).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Opens the keyboard on the PIN field each time the dialog starts.
        FragmentUtils.showKeyboard(pinField);
    }
}
