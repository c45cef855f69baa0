/*
 * Lets the user link a content source account to this device, either by typing credentials or by
 * entering a code shown on screen on a site. onCreate reads the "contentsource" and "slug" extras
 * and picks the account, falling back to the default show. It then shows the username, password,
 * PIN and link rows that the account's methods call for, or hands off to an interactive viewer
 * when the account offers "Url". Login and code fetching run as tasks scheduled on
 * Zenveria.gcTimerSecondary, each given this activity. onStart and onStop pair up to start and
 * cancel the code fetch or the once-a-second status poll, and the fetched code survives recreation
 * through the saved instance state.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.video.escomedytv.R;

import java.util.TimerTask;

public class ContentSourcesBindingsActivity extends BasePlayerActivity implements View.OnClickListener
{
    /**
     * Assigned once when the class loads and shared by every instance of this activity.
     */
    static final AppComponents zenveriaService;
    static final ContentStore contextStore;
    static {
        zenveriaService = Zenveria.getInstance();
        contextStore = zenveriaService.getMediaLoader();
    }

    /**
     * The content source being linked; null until onCreate sets it from the extra or the default
     * show.
     */
    ContentSource account;
    String slug;
    /**
     * Read by onPrepareDialog for dialog 19; null there selects the generic credentials message.
     */
    String errorMessage;
    /**
     * The fixed "Could not get code..." text marks a failed fetch: onStart fetches again instead
     * of polling, and startStatusPolling refuses to poll with it.
     */
    String associationCode;
    TextView associationCodeView;
    ScrollView mainScrollView;

    private EditText usernameInput;
    /**
     * Set in onCreate to "UsernamePassword" or "UsernamePasswordPin"; any other value, including
     * null when the account offers neither, makes submitLogin return without doing anything.
     */
    private String loginMethod;
    /**
     * Gates the task start in onStart and the cancellation in onStop.
     */
    private boolean hasAssociationCode;
    private TimerTask statusPollTask;

    /**
     * Non-null while a fetch is scheduled; the synchronized start and cancel methods keep at most
     * one scheduled at a time.
     */
    TimerTask codeFetchTask;
    final Handler handler = new ContentSourceHandler(this);

    public static Intent createIntent(Context context) {
        return createIntent(context, null, null);
    }

    public static Intent createIntent(Context context, String contentSource) {
        return createIntent(context, contentSource, null);
    }

    /**
     * A null content source makes onCreate fall back to the default show; the slug extra is copied
     * into the slug field.
     */
    public static Intent createIntent(Context context, String contentSource, String slug) {
        return new Intent(context, ContentSourcesBindingsActivity.class)
                .putExtra("contentsource", contentSource)
                .putExtra("slug", slug);
    }

    /**
     * Uses the default show when no account was found. If the source offers "Url", it starts the
     * interactive viewer and finishes, and the true result makes onCreate stop before inflating
     * the layout.
     */
    private boolean openUrlViewerIfAvailable() {
        boolean handled = false;
        ContentSource contentSource = account;
        if (contentSource == null) contentSource = Zenveria.contentSources.getDefaultShow();
        if (contentSource.hasMethod("Url")) {
            startActivity(BaseInteractiveViewerActivity.createIntent(this, contentSource));
            finish();
            handled = true;
        }
        return handled;
    }

    // When launched from the splash screen, skip straight to the account chooser or the channel.
    private boolean routeFromSplash() {
        // Acts only when the "startedFromSplash" extra is true and the default show has users;
        // otherwise returns false and onResume does its normal checks.
        boolean handled = false;

        Intent intent = getIntent();
        boolean routeFromSplash = intent.getBooleanExtra("startedFromSplash", false);
        if (routeFromSplash) {
            ContentSource contentSource = Zenveria.contentSources.getDefaultShow();
            if (!contentSource.hasNoUsers()) {
                // The selected user is used directly when the source does not support bindings, or
                // allows unbound users and has no users. In every other case the account chooser
                // opens.
                if (!contentSource.getSupportsUserBindings() ||
                    contentSource.getAllowsUnboundUsers() && contentSource.userCount() <= 0) {
                    UserName userName = contentSource.getSelectedUser();
                    // A selected user with no account name still needs the chooser; otherwise the
                    // context id is stored before the channel opens.
                    if (userName.accountName == null) {
                        startActivity(ChooseAccountActivity.createIntent(this, contentSource.slug));
                    } else {
                        zenveriaService.getStorageManager().setCurrentContextId(ContextId.of(contentSource.slug, userName.accountName));
                        openChannel(this, contentSource.slug, userName.accountName, userName.displayName);
                    }
                } else {
                    startActivity(ChooseAccountActivity.createIntent(this, contentSource.slug));
                }
                // Finishing in every branch keeps this screen out of the back stack after routing.
                finish();
                handled = true;
            }
        }
        return handled;
    }

    final void submitLogin() {
        // True means a PIN is required; it is also passed on to the login task.
        boolean flag = "UsernamePasswordPin".equals(loginMethod);
        if (!flag) {
            if (!"UsernamePassword".equals(loginMethod))
                return;
        }

        String pin = null;
        EditText tmp = (EditText)findViewById(R.id.pin);
        if (tmp != null) pin = tmp.getText().toString().trim();

        // An empty PIN blocks only the PIN method: for example "  " trims to "", a toast is shown
        // and no task is scheduled.
        if (flag && pin.length() == 0) {
            Toast.makeText(this, "PIN must be not empty", Toast.LENGTH_SHORT).show();
        } else {
            String password = ((EditText)findViewById(R.id.password)).getText().toString().trim();
            String username = usernameInput.getText().toString().trim();

            // Message 2 goes to the handler before the login task is scheduled with no delay.
            handler.sendEmptyMessage(2);
            Zenveria.gcTimerSecondary.schedule(new ContentSourceLoginTask(this, username, password, pin, flag), 0);
        }
    }

    /**
     * Portrait is decided by width < height; for example, 720 by 1280 pixels gives isPortrait true
     * and width 720. Any exception is logged and swallowed, so a banner failure does not interrupt
     * onCreate.
     */
    public void loadBanner(String contentSource) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            boolean isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
            View banner = findViewById(R.id.banner);
            banner.setPadding(0, 0, 0, 0);
            ImageView bannerImage = (ImageView)banner.findViewById(R.id.banner_image);
            // Stored in the inherited contentPanel field before the view controller loads it into
            // the banner.
            contentPanel = createContentPanel(contentSource, width, isPortrait, "app_context_system");
            Zenveria.getViewController().loadBanner(banner, bannerImage, contentPanel);
        } catch (Exception localException) {
            Logger.createDefault().logException(localException);
        }
    }

    protected synchronized void startAssociationCodeTask(String slug) {
        // A second call while a fetch is pending does nothing.
        if (codeFetchTask == null) {
            codeFetchTask = new CodeFetchTask(this, slug);
            Zenveria.gcTimerSecondary.schedule(codeFetchTask, 1L);
        }
    }

    protected synchronized void cancelAssociationCodeTask() {
        if (codeFetchTask != null) {
            codeFetchTask.cancel();
            codeFetchTask = null;
        }
    }

    protected synchronized void startStatusPolling() {
        // Polling needs a real code. The first run is after 1000 ms and then every 1000 ms, until
        // stopStatusPolling cancels it.
        if (statusPollTask == null && associationCode != null && !"Could not get code. Please verify your connection and try again.".equals(associationCode)) {
            statusPollTask = new StatusPollTask(this);
            Zenveria.gcTimerSecondary.schedule(statusPollTask, 1000, 1000L);
        }
    }

    /**
     * Clearing the field is what lets startStatusPolling start polling again later.
     */
    protected synchronized void stopStatusPolling() {
        if (statusPollTask != null) {
            statusPollTask.cancel();
            statusPollTask = null;
        }
    }

    @Override
    protected boolean shouldShowSettings() {
        return true;
    }

    @Override
    protected void dismissAllDialogs() {
        // Also closes the four dialog ids that onCreateDialog builds here.
        super.dismissAllDialogs();
        dismissDialog2(20);
        dismissDialog2(19);
        dismissDialog2(17);
        dismissDialog2(18);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_login == id) {
            submitLogin();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        String contentSourceSlug = null;
        super.onCreate(bundle);

        Bundle extras = getIntent().getExtras();
        String contentSource = null;
        if (extras != null) {
            contentSource = extras.getString("contentsource");
            slug = extras.getString("slug");
        }
        // Looked up before the layout is inflated so openUrlViewerIfAvailable can check this
        // account.
        if (contentSource != null) account = Zenveria.contentSources.findShow(contentSource);
        if (openUrlViewerIfAvailable()) return;

        setContentView(R.layout.contentsources_bindings);
        mainScrollView = (ScrollView)findViewById(R.id.main);
        if (contentSource != null)
            account = Zenveria.contentSources.findShow(contentSource);
        // An unknown or absent source falls back to the default show, and the banner is loaded
        // only for an explicitly found source.
        if (account == null) {
            account = Zenveria.contentSources.getDefaultShow();
            contentSourceSlug = account.slug;
        } else {
            loadBanner(contentSource);
        }

        usernameInput = (EditText)findViewById(R.id.username);
        findViewById(R.id.btn_login).setOnClickListener(this);

        View rowUsername = findViewById(R.id.row_username);
        View rowPassword = findViewById(R.id.row_password);
        View rowPin = findViewById(R.id.row_pin);

        TextView welcomeText = (TextView)findViewById(R.id.welcomeText);
        if (welcomeText != null) {
            welcomeText.setText(getString(R.string.welcome_to_content, account.getProvider()));
        }

        TextView manageAccountMsg = (TextView)findViewById(R.id.manage_account_msg);
        if (manageAccountMsg != null) {
            String manageAccountUrl = account.getManageAccountUrl();
            // The link is shown only for a non-empty URL; the '#manageAccount' href is a
            // placeholder, and the click opens the real URL through
            // ContentSourceLinkClickListener.
            if (manageAccountUrl != null && manageAccountUrl.length() > 0) {
                manageAccountMsg.setText(Html.fromHtml(new StringBuilder(200).append("<a href='#manageAccount'>")
                        .append("Manage account").append("</a>").toString()));
                manageAccountMsg.setVisibility(View.VISIBLE);
                manageAccountMsg.setOnClickListener(new ContentSourceLinkClickListener(this, manageAccountUrl));
            } else {
                manageAccountMsg.setVisibility(View.GONE);
            }
        }

        // Checked first, so when both methods are offered the PIN row stays hidden. The editor
        // action is attached to whichever field comes last.
        if (account.hasMethod("UsernamePassword")) {
            loginMethod = "UsernamePassword";
            rowUsername.setVisibility(View.VISIBLE);
            rowPassword.setVisibility(View.VISIBLE);
            rowPin.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.password)).setOnEditorActionListener(new UsernameActionListener(this));
        } else if (account.hasMethod("UsernamePasswordPin")) {
            loginMethod = "UsernamePasswordPin";
            rowUsername.setVisibility(View.VISIBLE);
            rowPassword.setVisibility(View.VISIBLE);
            rowPin.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.pin)).setOnEditorActionListener(new PinActionListener(this));
        }

        hasAssociationCode = account.hasMethod("AssociationCode");
        if (hasAssociationCode) {
            findViewById(R.id.link_block).setVisibility(View.VISIBLE);
            TextView linkMsg = (TextView)findViewById(R.id.link_msg);
            String linkUrl = account.findMethod("AssociationCode").data;
            // The "XXX" placeholder in the string resource is replaced by the method's data.
            String linkMsgText = getString(R.string.link_msg1).replace("XXX", linkUrl);
            linkMsg.setText(linkMsgText);

            associationCodeView = (TextView)findViewById(R.id.tv_associationcode);
            // Restores the code only on recreation; onStart then chooses polling over a new fetch.
            if (bundle != null) {
                associationCode = bundle.getString("associate_code");
                if (associationCode != null)
                    associationCodeView.setText(associationCode);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 20:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("This user is already linked to this device.")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", null)
                        .create();
                break;
            case 18:
                // The username is read when the dialog is first built, so the success text
                // reflects the field at that moment.
                String username = usernameInput.getText().toString().trim();
                String message = username + "'s account was successfully linked with this device.";

                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", null)
                        .create();
                break;
            case 17:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading);
                TextView loading = (TextView)dialog.findViewById(R.id.loadingtext);
                loading.setText("Verifying credentials. Please wait.");
                break;
            case 19:
                // The empty message is filled in by onPrepareDialog before each showing.
                dialog = new AlertDialog.Builder(this).setTitle("Could not log in")
                        .setMessage("")
                        .setPositiveButton("Ok", null)
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed whenever the activity leaves the foreground.
        dismissAllDialogs();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        String message;
        AlertDialog alertDialog;
        switch (id) {
            case 19:
                alertDialog = (AlertDialog)dialog;
                message = this.errorMessage;
                if (message == null) message = "Please verify your credentials and your Internet connection, and try again.";
                alertDialog.setMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When routeFromSplash has routed and finished, the source check and message 6 are
        // skipped.
        if (!routeFromSplash()) {
            if (account != null) {
                checkContentSource("app_context_system", account.slug);
            }

            handler.sendEmptyMessage(6);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only a non-empty code is saved, under the key that onCreate reads back.
        if (associationCode != null && associationCode.length() > 0)
            bundle.putString("associate_code", associationCode);
        dismissAllDialogs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A valid code resumes polling; a missing or failed code starts a new fetch.
        if (hasAssociationCode) {
            if (associationCode != null && !"Could not get code. Please verify your connection and try again.".equals(associationCode))
                startStatusPolling();
            else
                startAssociationCodeTask(account.slug);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both fields are cleared by cancelling, so the next onStart can start either task again.
        if (hasAssociationCode) {
            if (codeFetchTask != null) cancelAssociationCodeTask();
            if (statusPollTask != null) stopStatusPolling();
        }
    }
}
