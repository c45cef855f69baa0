/*
 * Dialog fragment that asks for a PIN for the user named in a ContextId. It can be displayed only
 * through the static show factory; direct show calls throw. onCreate resolves the content source
 * from the context id, and onCreateDialog builds a GetPinDialog. When the network is available,
 * that dialog checks the PIN with the server on a timer thread; otherwise it checks the PIN stored
 * for the user. It then stores or clears the PIN, publishes an authentication event on success and
 * reports the outcome to the activity Listener on the handler's thread. Cancelling the dialog also
 * notifies the Listener.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.ContentManager;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.net.response.ContentResult;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;
import com.zenveria.android.video.escomedytv.R;

import java.util.TimerTask;

public class ContextAuthDialog extends ZenveriaDialogFragment {

    /**
     * Implemented by the hosting activity and picked up in onAttach; results are delivered through
     * the handler.
     */
    public static interface Listener {
        void onContextAuthSuccess(ContextAuthDialog f);

        void onContextAuthCancel(ContextAuthDialog f);
    }

    static final Logger LOG = Logger.createNamed(ContextAuthDialog.class.getSimpleName());

    private static final String ARG_CONTEXT_ID = "contextId";

    public static final String FRAGMENT_TAG = "contextAuthDialog";

    static final Zenveria app = Zenveria.getInstance();

    /**
     * Used only in onCreate, to resolve the content source for the context id's slug.
     */
    private final ContentManager contentSourceManager = Zenveria.getContentSources();
    // Only the static show(ContextId, FragmentManager) factory may display this dialog.
    private boolean forbidShowMethod = true;

    /**
     * Static fields are set up when the class is loaded and are shared by every instance.
     */
    static final ContentStore secretManager = ContextAuthDialog.app.getMediaLoader();

    ContextId contextId;
    ContentSource contentSource;

    /**
     * A no-argument Handler binds to the looper of the thread that first loads this class;
     * onAuthResult posts its UI updates through it.
     */
    static final Handler handler = new Handler();

    Listener listener;

    public ContextAuthDialog() {
        super(false);
    }

    private static ContextAuthDialog newInstance(ContextId cid) {
        ContextAuthDialog f = new ContextAuthDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTEXT_ID, cid);
        f.setArguments(args);
        return f;
    }

    /**
     * Reuses any fragment already registered under FRAGMENT_TAG and returns it without showing it
     * again, even if it was created for a different context id.
     */
    public static ContextAuthDialog show(ContextId contextId, FragmentManager fm) {
        ContextAuthDialog f = (ContextAuthDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        if (f==null) {
            f = newInstance(contextId);
            // The guard is lifted only around this one call, so the overridden show methods accept
            // it.
            f.forbidShowMethod = false;
            f.show(fm, FRAGMENT_TAG);
            f.forbidShowMethod = true;
        }
        return f;
    }
    
    public ContextId getContextId() {
        return contextId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement Listener, the field stays null and results reach
        // others only through the published event.
        if (activity instanceof Listener)
            this.listener = (Listener)activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onContextAuthCancel(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments always come from newInstance, so contextId is present here; findShow then
        // maps its slug to the content source used for the user lookup and authentication.
        contextId = args.getParcelable(ARG_CONTEXT_ID);
        this.contentSource = contentSourceManager.findShow(contextId.getContentSourceSlug());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new GetPinDialog(this, getActivity());
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Both show overloads apply the same guard, so neither route bypasses the factory.
        if (forbidShowMethod)
            throw new RuntimeException("Don't call show method directly");
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (forbidShowMethod)
            throw new RuntimeException("Don't call show method directly");
        super.show(manager, tag);
    }

    static class GetPinDialog extends Dialog implements View.OnClickListener {
        final ContextAuthDialog owner;
        final Button loginButton;
        final TextView errorMessageView;
        private final EditText pinEdit;

        public GetPinDialog(final ContextAuthDialog owner, Context context) {
            super(context);
            this.owner = owner;

            // Window features must be requested before setContentView, or the platform rejects the
            // request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.context_auth_dialog);

            TextView pinText = (TextView) findViewById(R.id.pin_text);
            pinText.setText("Please enter your PIN for "+owner.contextId.getUser()+" user:");
            pinEdit = (EditText) findViewById(R.id.pin);
            loginButton = (Button) findViewById(R.id.btn_login);
            // Keeps the login button enabled only while the PIN field is non-empty.
            pinEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    loginButton.setEnabled(s.length() > 0);
                }
            });
            errorMessageView = (TextView) findViewById(R.id.error);
            loginButton.setOnClickListener(this);
            // A touch outside the dialog does not dismiss it, so an accidental tap cannot discard
            // the entered PIN.
            setCanceledOnTouchOutside(false);
        }

        /**
         * Locks the input while a check is running. On re-enable, the non-empty rule still applies
         * to the login button.
         */
        final void setContolsEnabled(boolean enabled) {
            pinEdit.setEnabled(enabled);
            loginButton.setEnabled(enabled && pinEdit.getText().length() > 0);
        }

        /**
         * Offline checks have no server code, so 0 is passed and any failure shows the
         * invalid-auth message.
         */
        protected  void onAuthResult(final boolean success) {
            onAuthResult(success, 0);
        }

        /**
         * The event is published on the calling thread, which may be the timer thread. The
         * dismissal, listener callback and error display are posted through the handler instead.
         */
        protected void onAuthResult(final boolean success, final int code) {
            if (success) {
                app.publishEvent(ContextAuthEvent.authenticated(owner.getContextId()));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        dismiss();
                        if (owner.listener != null) {
                            owner.listener.onContextAuthSuccess(owner);
                        }
                    } else {
                        // Code 306 selects the binding-expired message; any other failure code,
                        // including 0, selects the generic invalid-auth message.
                        if (code == 306) {
                            errorMessageView.setText(R.string.err_binding_expired);
                        } else {
                            errorMessageView.setText(R.string.err_invalid_auth);
                        }
                        errorMessageView.setVisibility(View.VISIBLE);
                        setContolsEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    errorMessageView.setVisibility(View.GONE);
                    setContolsEnabled(false);
                    // Surrounding whitespace is trimmed, so the PIN that is checked and stored may
                    // be shorter than the typed text.
                    final String pin = pinEdit.getText().toString().trim();
                    final User user = owner.contentSource.findUser(owner.contextId.getUser());
                    // Online: verify the PIN with the server; offline: check it against the stored PIN.
                    if (NetworkManager.isNetworkAvailable(true)) {
                        // Runs the server request with zero delay on the timer's own thread,
                        // keeping network work off the click thread.
                        Zenveria.gcTimerSecondary.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final ContentResult result = Zenveria.getConnectionHelper().authenticateUserForSource(owner.contentSource, user.accountName, pin);
                                String accountName = owner.contextId.getUser();
                                // Only the exact status "ok" counts as success; any other status,
                                // including null, is a failure.
                                boolean valid = "ok".equals(result.getStatus());
                                if (valid) {
                                    // The user list is reloaded before the lookup, so the PIN is
                                    // saved on the freshly loaded user.
                                    owner.contentSource.reloadUsers();
                                    // A server success is turned into a failure when the source
                                    // reports that this account needs login without a PIN check.
                                    if (!owner.contentSource.needsLoginWithoutPinCheck(accountName)) {
                                        try {
                                            owner.contentSource.findUser(accountName).setPin(pin);
                                        } catch (AuthException e) {
                                            // A failure to save the PIN hash is only logged; the
                                            // PIN is still stored and success is still reported.
                                            LOG.logWarning("Can't save user pin hash", e);
                                        }
                                        secretManager.storePin(owner.contextId, pin);

                                    } else {
                                        valid = false;
                                    }
                                }
                                if (valid) {
                                    onAuthResult(true, result.getCode());
                                } else {
                                    onAuthResult(false, result.getCode());
                                    // After any failure the stored PIN for this context is
                                    // removed, so it cannot be reused later.
                                    secretManager.clearPin(owner.contextId);
                                }
                            }
                        }, 0L);
                    } else {
                        // Offline, a user without a stored PIN cannot be verified, so the attempt
                        // always fails.
                        if (user.hasPin()) {
                            boolean valid = user.authenticateWithPin(pin);
                            if (valid) {
                                secretManager.storePin(owner.contextId, pin);
                                onAuthResult(true);
                            } else {
                                onAuthResult(false);
                                secretManager.clearPin(owner.contextId);
                            }
                        } else {
                            LOG.logDebug("Can't authenticate. Unfortunately, there are no data in database");
                            onAuthResult(false);
                        }
                    }
                    break;
            }
        }
    }

}
