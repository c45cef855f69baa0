/*
 * Shows the download manager for the current context by hosting MediaDownloaderFragment and
 * finishing when the exit broadcast arrives. onCreate registers DownloadSettingsCallback on the
 * settings of the context's content source. applyDeviceSettings shows the terms-of-use dialog when
 * the current context has not accepted the URL, then asks for the expiration dialog. The dialog
 * callbacks finish the activity when the terms are declined or cancelled, or when offline content
 * has expired.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.ui.fragment.MediaDownloaderFragment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

public class DownloadManagerActivity extends BasePlayerActivity implements
        AlertDialogFragment.Listener, OfflineExpirationDialog.ExpirationListener {
    /**
     * Taken from the inherited zenveriaEvents field; holds the current context id and each
     * context's terms acceptance.
     */
    protected final SettingsManager contextStore = zenveriaEvents.getStorageManager();
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    protected final BroadcastReceiver exitReceiver2 = new DownloadFinishReceiver(this);

    /**
     * Captured in onCreate and used as the key when recording terms acceptance.
     */
    private ContextId contextId;

    /**
     * An empty terms URL skips the terms check, but the expiration dialog is requested in every
     * case.
     */
    void applyDeviceSettings(DeviceSettings settings) {
        final String url = settings.getTermsOfUseUrl();
        if (AppUtils.isNotEmpty((CharSequence) url)) {
            ContextId ctxId = contextStore.getCurrentContextId();
            boolean isAccepted = contextStore.isTermsOfUseAccepted(ctxId, url);
            if (!isAccepted) {
                TermsOfUseDialog dialog = TermsOfUseDialog.newInstance(url);
                dialog.show(getSupportFragmentManager(), "termsOfUseDialog");
            }
        }
        Zenveria.getInstance().showExpirationDialog(getSupportFragmentManager(), settings);
    }

    @Override
    public void onAlertDialogCancel(AlertDialogFragment dialog) {
        if ("termsOfUseDialog".equals(dialog.getTag())) finish();
    }

    @Override
    public void onAlertDialogClick(AlertDialogFragment dialog, int which) {
        // Only the positive button records acceptance for the dialog's URL; any other button, like
        // a cancel, finishes the activity.
        if ("termsOfUseDialog".equals(dialog.getTag())) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                TermsOfUseDialog termsOfUseDialog = (TermsOfUseDialog) dialog;
                contextStore.setTermsOfUseAccepted(contextId, termsOfUseDialog.getTermsOfUseUrl());
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_manager_layout);
        setTitle(R.string.download_manager);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        IntentFilter intentFilter;
        intentFilter = new IntentFilter("com.zenveria.android.intent.Exit");
        registerReceiver(exitReceiver2, intentFilter);

        contextId = contextStore.getCurrentContextId();
        // With no current context, the fragment and the settings listener are skipped and the
        // empty text view keeps its layout visibility.
        if (contextId != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment downloaderFragment = null;
            // After recreation the fragment manager has already restored the fragment, so it is
            // found by tag and replaced under the same tag.
            if (savedInstanceState == null) {
                downloaderFragment = new MediaDownloaderFragment();
            } else {
                downloaderFragment = fragmentManager.findFragmentByTag("DownloaderFragmentTag");
            }

            View empty = findViewById(R.id.empty_textview);
            empty.setVisibility(View.GONE);

            fragmentManager.beginTransaction().
                    replace(R.id.downloader_fragment_container, downloaderFragment,
                            "DownloaderFragmentTag").commit();

            Zenveria.getContentSources().getSettings(contextId.getContentSourceSlug())
                    .setListener(new DownloadSettingsCallback(this));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver2);
        super.onDestroy();
    }

    @Override
    public void onExpireDialogAccept(OfflineExpirationDialog dialog, OfflineExpirationDialog.ExpirationType expirationType) {
        // Only EXPIRED and WIPE_EXPIRED close the screen; other expiration types leave it open.
        if ((expirationType == OfflineExpirationDialog.ExpirationType.EXPIRED)
                || (expirationType == OfflineExpirationDialog.ExpirationType.WIPE_EXPIRED)) {
            finish();
        }
    }

    @Override
    public void onExpireDialogCancel(OfflineExpirationDialog dialog) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            // The action bar home button behaves as up by finishing.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BasePlayerActivity has set it already; setting it again changes nothing.
        Zenveria.setForegroundViewer(this, true);
    }

    @Override
    protected void onStop() {
        // BasePlayerActivity already cleared the viewer on pause; a second clearing call would set it again.
        super.onStop();
    }
}
