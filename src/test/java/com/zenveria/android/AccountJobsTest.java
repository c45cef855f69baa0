/*
 * Robolectric tests that drive the app's account screens end to end and check the resulting
 * bindings through the connection helper. Each test first creates any binding it needs with
 * bindEarlier. It then calls start, which sets the company code, launches the app and follows each
 * activity it starts until one starts nothing more. The view helpers type into and click views
 * found by id in either an Activity or a Dialog. They also search view trees for lists and read
 * each row's texts through the list adapter. Alert checks rely on ShadowAlertDialog's latest
 * dialog, so tests reset it before expecting a new alert or none.
 */
package com.zenveria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.preferences.AccountsActivity;
import com.zenveria.android.preferences.ActivationActivity;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.activity.SplashActivity;
import com.zenveria.android.ui.activity.WebViewActivity;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: choose, link, log in, log out, linked accounts and services. */
public class AccountJobsTest extends AppTestCase {

    // ---- choose an account

    @Test
    public void chooseAccountOpensThatUsersChannel() throws Exception {
        // Two bindings exist before launch, so the app shows the chooser instead of going straight
        // to a channel, unlike the single-user case in the next test.
        bindEarlier("pinco", "anna", "anna-pass", "1111");
        bindEarlier("pinco", "ben", "ben-pass", "2222");
        Activity chooser = start("PINCO");

        assertTrue(chooser instanceof ChooseAccountActivity);
        // list searches the decor view depth-first and returns the first AbsListView it finds.
        AbsListView list = list(chooser.getWindow().getDecorView());
        assertTrue(rowTexts(list).containsAll(java.util.Arrays.asList("Anna", "Ben", "Add user")));
        // row gives the adapter position of the first row whose texts include "Ben". The click
        // passes that position as both position and id, with a row view freshly built by the
        // adapter.
        int ben = row(list, "Ben");
        list.performItemClick(list.getAdapter().getView(ben, null, list), ben, ben);

        // settle gives the next activity intent the app starts within the given milliseconds;
        // start relies on the same behaviour.
        Intent channel = settle(3000);
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        // The extra carries the lower-case account name, while the row shows the display name
        // "Ben".
        assertEquals("ben", channel.getStringExtra("activeusername"));
    }

    @Test
    public void singleUserGoesStraightOnAndAddRowOnlyOnline() throws Exception {
        // With a single binding and no PIN, start goes straight on to the channel.
        bindEarlier("linked", "viewer", "viewer-pass", null);
        Activity channel = start("LINKED");
        assertTrue(channel instanceof ChannelActivity);
        assertEquals("viewer", channel.getIntent().getStringExtra("activeusername"));

        // Zenveria.launchBrowser (e.g. after unlinking) lets the chooser show a single user.
        Intent intent = ChooseAccountActivity.createIntent(app(), "linked").putExtra("singleStartAllowed", true);
        // singleStartAllowed makes the chooser list the single user rather than skipping ahead to
        // the channel.
        Activity chooser = launch(intent);
        idle(200);
        // names keeps only the first text of each row whose adapter item is not null.
        assertEquals(java.util.Arrays.asList("Living Room", "Add user"), names(list(chooser.getWindow().getDecorView())));

        // After an OFFLINE status event, a freshly launched chooser must drop the "Add user" row.
        Zenveria.getInstance().publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
        chooser = launch(intent);
        idle(200);
        assertEquals(java.util.Arrays.asList("Living Room"), names(list(chooser.getWindow().getDecorView())));
    }

    // ---- link an account

    @Test
    public void linkAccountWithPassword() throws Exception {
        // Nothing is bound for ACME, so start ends on the bindings screen.
        Activity bindings = start("ACME");
        assertTrue(bindings instanceof ContentSourcesBindingsActivity);

        type(bindings, R.id.username, "jdoe");
        type(bindings, R.id.password, "wrong");
        click(bindings, R.id.btn_login);
        idle(2000);
        // The wrong password must produce an alert with exactly this message.
        assertEquals("Invalid account name or password", alertText());

        type(bindings, R.id.password, "acme-pass");
        click(bindings, R.id.btn_login);
        Intent channel = settle(5000);
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("jdoe", channel.getStringExtra("activeusername"));
        // boundUsers joins account names with commas, so "jdoe" means exactly one binding for
        // acme.
        assertEquals("jdoe", boundUsers("acme"));
    }

    @Test
    public void linkFormAsksForThePinOfAPinSource() throws Exception {
        // A PIN source shows the PIN row on the link form.
        Activity bindings = start("PINCO");
        assertEquals(View.VISIBLE, bindings.findViewById(R.id.row_pin).getVisibility());
        type(bindings, R.id.username, "anna");
        type(bindings, R.id.password, "anna-pass");
        click(bindings, R.id.btn_login);
        idle(1000);
        // No PIN was typed, so the login is refused with a toast. The empty result below shows no
        // binding was made.
        assertEquals("PIN must be not empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", boundUsers("pinco"));
    }

    @Test
    public void linkAccountByAssociationCode() throws Exception {
        Activity bindings = start("LINKED");
        TextView codeView = bindings.findViewById(R.id.tv_associationcode);
        // Waits for the code to be fetched and shown.
        idle(2500);
        String code = codeView.getText().toString();
        // Six upper-case hex characters; on failure the assertion message is the shown text
        // itself.
        assertTrue(code, code.matches("[0-9A-F]{6}"));
        assertFalse("Pending keeps polling", bindings.isFinishing());

        bindings.findViewById(R.id.manage_account_msg).performClick();
        // getNextStartedActivity only reads the started intent; the WebViewActivity is never
        // launched.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("contentUrl").endsWith("/files/account.html"));

        // Links the shown code through the server field. The polling screen must then finish with
        // RESULT_OK and the binding must exist.
        assertTrue(server.linkAssociationCode(code));
        idle(2500);
        assertTrue(bindings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bindings).getResultCode());
        assertEquals("viewer", boundUsers("linked"));
    }

    @Test
    public void expiredAssociationCodeIsReplaced() throws Exception {
        // Codes expire 1500 ms after issue. The code is read at 1000 ms and checked again 3500 ms
        // later, past its lifetime, so a new code must have replaced it while the screen keeps
        // waiting.
        server.setAssociationCodeLifetime(1500);
        Activity bindings = start("LINKED");
        TextView codeView = bindings.findViewById(R.id.tv_associationcode);
        idle(1000);
        String first = codeView.getText().toString();
        idle(3500);
        assertNotEquals(first, codeView.getText().toString());
        assertTrue(codeView.getText().toString().matches("[0-9A-F]{6}"));
        assertFalse(bindings.isFinishing());
    }

    // ---- log in

    @Test
    public void logInToAPasswordSource() throws Exception {
        // With the binding in place, start lands on the channel, which must open the password
        // login dialog.
        bindEarlier("acme", "jdoe", "acme-pass", null);
        Activity channel = start("ACME");
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("LoginDialog", login.getClass().getSimpleName());

        type(login, R.id.username, "jdoe");
        type(login, R.id.password, "bad");
        click(login, R.id.btn_login);
        idle(2000);
        // The alert message starts with this text, so only the prefix is compared.
        assertTrue(alertText().startsWith("Could not authenticate"));

        // Dismissing and resetting clears the latest alert, so alertText returns null unless a new
        // alert appears.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        // The test keeps typing into the same login object, so dialog id 8 must bring back that
        // dialog instance.
        channel.showDialog(8);
        type(login, R.id.password, "acme-pass");
        click(login, R.id.btn_login);
        idle(2000);
        // A correct password shows no alert and closes the dialog.
        assertNull(alertText());
        assertFalse(login.isShowing());

        // Offline, the same dialog checks against the login and password hash it stored.
        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Each attempt starts from a reset shadow so the next alertText reflects only that
        // attempt.
        ShadowAlertDialog.reset();
        channel.showDialog(8);
        type(login, R.id.password, "bad");
        click(login, R.id.btn_login);
        idle(500);
        assertTrue(alertText().startsWith("Could not authenticate"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        channel.showDialog(8);
        type(login, R.id.password, "acme-pass");
        click(login, R.id.btn_login);
        idle(500);
        assertNull(alertText());
        assertFalse(login.isShowing());
    }

    @Test
    public void logInWithPin() throws Exception {
        bindEarlier("pinco", "anna", "anna-pass", null); // bound, but not yet authenticated by PIN
        start("PINCO");
        // On a PIN source the bound but unauthenticated user must get the PIN dialog rather than
        // the password one.
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals("PinLoginDialog", pin.getClass().getSimpleName());

        type(pin, R.id.pin, "9999");
        click(pin, R.id.btn_login);
        idle(2000);
        // Shown again (Robolectric runs onPrepareDialog, which adds the error line, only when it creates a dialog).
        assertTrue(pin.isShowing());
        // The first bound user stays unauthenticated after the wrong PIN.
        assertFalse(Zenveria.getConnectionHelper().getBoundUsers("pinco").get(0).isAuthenticated());

        type(pin, R.id.pin, "1111");
        click(pin, R.id.btn_login);
        idle(2000);
        assertFalse(pin.isShowing());
        // The correct PIN marks the user authenticated on the binding.
        assertTrue(Zenveria.getConnectionHelper().getBoundUsers("pinco").get(0).isAuthenticated());
    }

    @Test
    public void offlinePinIsCheckedAgainstTheStoredHash() throws Exception {
        bindEarlier("pinco", "anna", "anna-pass", null);
        Activity channel = start("PINCO");
        // Closes the PIN dialog shown at start, so the dialog opened below is the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        // What an earlier online PIN login kept on the user (PinLoginTask).
        Zenveria.getContentSources().findShow("pinco").findUser("anna").setPin("1111");
        shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // Opens the credentials dialog by its resource id; on this PIN source it is the PIN dialog
        // again.
        channel.showDialog(R.id.dialog_get_content_source_credentials);
        Dialog pin = ShadowDialog.getLatestDialog();
        type(pin, R.id.pin, "9999");
        click(pin, R.id.btn_login);
        idle(500);
        assertTrue(pin.isShowing());
        // ContextId.of names the source and the user whose PIN the ContentStore may keep.
        ContextId anna = ContextId.of("pinco", "anna");
        // A wrong offline PIN leaves no PIN stored for anna.
        assertFalse(new com.zenveria.android.channelcache.ContentStore(app()).hasPin(anna));

        type(pin, R.id.pin, "1111");
        click(pin, R.id.btn_login);
        idle(500);
        assertFalse(pin.isShowing());
        // After the correct offline PIN, the ContentStore holds a PIN for anna.
        assertTrue(new com.zenveria.android.channelcache.ContentStore(app()).hasPin(anna));
    }

    @Test
    public void expiredBindingReturnsToTheBindingsScreen() throws Exception {
        bindEarlier("pinco", "anna", "anna-pass", null);
        start("PINCO");
        Dialog pin = ShadowDialog.getLatestDialog();
        // The binding is removed after the dialog appears but before the PIN is sent, so the PIN
        // login meets a missing binding.
        Zenveria.getConnectionHelper().unbindUser("pinco", "anna"); // the server drops the binding
        type(pin, R.id.pin, "1111");
        click(pin, R.id.btn_login);
        Intent next = settle(5000);
        assertEquals(ContentSourcesBindingsActivity.class.getName(), next.getComponent().getClassName());
        // The bindings screen is reopened for the same source.
        assertEquals("pinco", next.getStringExtra("contentsource"));
        // Its UnbindUser fails too (nothing is bound any more): the user is logged out locally all the same.
        assertFalse(Zenveria.getContentSources().findShow("pinco").getUsers().toString().contains("anna"));
    }

    // ---- log out

    @Test
    public void logOutUnbindsAndSwitchesToTheDefaultUser() throws Exception {
        bindEarlier("linked", "viewer", "viewer-pass", null);
        ChannelActivity channel = (ChannelActivity) start("LINKED");
        assertTrue(texts(channel.getWindow().getDecorView()).toString().contains("Living Room"));
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(channel);
        // RoboMenu is filled through the activity's own create and prepare callbacks, so the menu
        // shows what the activity offers.
        channel.onCreateOptionsMenu(menu);
        channel.onPrepareOptionsMenu(menu);
        // Item id 11 is the log-out entry.
        assertNotNull("Log out is offered", menu.findItem(11));
        shadowOf(channel).clickMenuItem(11);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the confirmation starts no activity within a second and keeps the binding.
        assertNull("No changes nothing", settle(1000));
        assertEquals("viewer", boundUsers("linked"));

        shadowOf(channel).clickMenuItem(11);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = settle(5000);
        assertTrue(channel.isFinishing());
        // Confirming removes every binding for the source and drops the user from the show's
        // users.
        assertEquals("", boundUsers("linked"));
        assertFalse(Zenveria.getContentSources().findShow("linked").getUsers().toString().contains("viewer"));
        // The next activity is started for the system context instead of a user.
        assertEquals("app_context_system", next.getStringExtra("activeusername"));
        Activity after = follow(next, 8);
        assertTrue(after instanceof ChannelActivity);
        // The resulting channel must list exactly these two texts, in this order.
        assertEquals(java.util.Arrays.asList("Getting started", "Linked TV"), texts(after.getWindow().getDecorView()));
    }

    // ---- linked accounts and services

    @Test
    public void unlinkAUserInAccounts() throws Exception {
        bindEarlier("pinco", "anna", "anna-pass", "1111");
        bindEarlier("pinco", "ben", "ben-pass", "2222");
        start("PINCO");
        Activity accounts = launch(new Intent(app(), AccountsActivity.class));
        AbsListView list = list(accounts.getWindow().getDecorView());
        // A header row with the source name comes first, then one row per bound user.
        assertEquals(java.util.Arrays.asList("Pin Co Family", "Anna", "Ben"), rowTexts(list));
        // The button is clicked on a row view freshly built by the adapter, not on the one on
        // screen.
        View benRow = list.getAdapter().getView(row(list, "Ben"), null, list);
        benRow.findViewById(R.id.btn_unlinkaccount).performClick();
        idle(200);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the display name of the user being removed.
        assertEquals("Are you sure you want to remove Ben?", String.valueOf(((TextView) confirm.findViewById(android.R.id.message)).getText()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = settle(3000);
        // With one user left, the app moves on to the account chooser.
        assertEquals(ChooseAccountActivity.class.getName(), next.getComponent().getClassName());
        idle(1000);
        assertEquals("anna", boundUsers("pinco"));
        assertFalse(Zenveria.getContentSources().findShow("pinco").getUsers().toString().contains("ben"));
    }

    @Test
    public void activateAndDeactivateAService() throws Exception {
        bindEarlier("acme", "jdoe", "acme-pass", null);
        start("ACME");
        Activity accounts = launch(new Intent(app(), AccountsActivity.class));
        AbsListView list = list(accounts.getWindow().getDecorView());
        // While the service is inactive, a prompt row comes before the service row.
        assertEquals(java.util.Arrays.asList("Acme Training", "John Doe", "Link John Doe to an external service:",
                "Acme Cloud"), rowTexts(list));

        // clickText clicks the first TextView, depth-first, whose text is exactly "Acme Cloud" and
        // has a click listener.
        assertTrue(clickText(list.getAdapter().getView(row(list, "Acme Cloud"), null, list), "Acme Cloud"));
        ActivationActivity activation = (ActivationActivity) launch(shadowOf(app()).getNextStartedActivity());
        String url = shadowOf((android.webkit.WebView) activation.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The service name appears form-encoded, with the space as "+".
        assertTrue(url, url.contains("/activate?") && url.contains("service=Acme+Cloud"));
        idle(1500);
        // The activation screen keeps polling and stays open until the service turns active.
        assertFalse("polls while the service is inactive", activation.isFinishing());
        submit(url); // the user submits the activation page in the WebView
        // Waits at most 20 × 250 ms = 5 s for the screen to notice the activation and finish.
        for (int i = 0; i < 20 && !activation.isFinishing(); i++) idle(250);
        assertTrue(activation.isFinishing());

        accounts = launch(new Intent(app(), AccountsActivity.class));
        list = list(accounts.getWindow().getDecorView());
        // Once the service is active, the prompt row is gone.
        assertEquals(java.util.Arrays.asList("Acme Training", "John Doe", "Acme Cloud"), rowTexts(list));
        list.getAdapter().getView(row(list, "Acme Cloud"), null, list).findViewById(R.id.btn_unlinkservice).performClick();
        idle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        activation = (ActivationActivity) launch(shadowOf(app()).getNextStartedActivity());
        url = shadowOf((android.webkit.WebView) activation.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The deactivation page URL must end with "&off=1".
        assertTrue(url, url.endsWith("&off=1"));
        submit(url);
        for (int i = 0; i < 20 && !activation.isFinishing(); i++) idle(250);
        assertTrue(activation.isFinishing());
    }

    // ---- helpers

    /** A binding made on an earlier run of the app, through the app's own BindUser call. */
    private static void bindEarlier(String source, String account, String password, String pin) throws Exception {
        // A null result from bindUser counts as a failed binding.
        assertNotNull(Zenveria.getConnectionHelper().bindUser(source, account, password, pin));
    }

    /** The account names the stand-in has bound to this device for the source, as GetBoundUsers gives them. */
    private static String boundUsers(String source) {
        // Each name after the first gets a leading comma; with no bindings the result is "".
        StringBuilder sb = new StringBuilder();
        for (com.zenveria.android.pieces.User u : Zenveria.getConnectionHelper().getBoundUsers(source)) {
            sb.append(sb.length() == 0 ? "" : ",").append(u.accountName);
        }
        return sb.toString();
    }

    private static com.zenveria.android.channelcache.SettingsManager settings() {
        return Zenveria.getInstance().getStorageManager();
    }

    /**
     * startApp(companyCode), with more time for the splash, which waits on several backend calls: follows the started
     * activities until one starts nothing more within a few seconds.
     */
    private static Activity start(String companyCode) throws Exception {
        // The company code must be set before launch so the splash screen resolves that source.
        Zenveria.getInstance().setCustomMcode(companyCode);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = null;
        // Follows at most 8 activities and stops early once settle returns null.
        for (int step = 0; intent != null && step < 8; step++) {
            activity = launch(intent);
            // The splash screen gets 60 s because it waits on several backend calls; other screens
            // get 4 s.
            intent = settle(activity instanceof SplashActivity ? 60000 : 4000);
        }
        // Returns the last launched activity, or null if the launch intent was null.
        return activity;
    }

    private static void submit(String url) throws Exception {
        // POSTs an empty body to the URL; setDoOutput must come before getOutputStream, or the
        // stream cannot be opened.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static View view(Object where, int id) {
        // Only an Activity or a Dialog is expected; any other object fails the cast.
        return where instanceof Activity ? ((Activity) where).findViewById(id) : ((Dialog) where).findViewById(id);
    }

    private static void type(Object where, int id, String text) {
        ((EditText) view(where, id)).setText(text);
    }

    private static void click(Object where, int id) {
        view(where, id).performClick();
    }

    private static boolean clickText(View v, String text) {
        // Only an exact, whole-text match on a clickable TextView counts; the result is what
        // performClick returns.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Stops at the first child subtree where a click happened.
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static AbsListView list(View v) {
        // Checks the view itself before its children, and returns null when the tree holds no
        // list.
        if (v instanceof AbsListView) return (AbsListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The texts of each row of the list, as its adapter builds them. */
    private static List<String> rowTexts(AbsListView list) {
        List<String> rows = new java.util.ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Flattens every text of every row into one list, so one row may add several entries.
            rows.addAll(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The first text of each row that has one. */
    private static List<String> names(AbsListView list) {
        List<String> rows = new java.util.ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> t = texts(adapter.getView(i, null, list));
            // Rows with no text, or whose adapter item is null, are left out.
            if (!t.isEmpty() && !(adapter.getItem(i) == null)) rows.add(t.get(0));
        }
        return rows;
    }

    private static int row(AbsListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built anew for each check, with a null convertView.
            if (texts(adapter.getView(i, null, list)).contains(text)) return i;
        }
        // The error lists all row texts to show what was there instead.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    private static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was shown since the last reset; otherwise the dialog's message text.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }
}
