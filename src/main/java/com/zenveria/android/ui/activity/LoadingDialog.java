/*
 * Modal dialog shown while the player loads an episode, displaying its title and thumbnail with a
 * cancel button. showEpisode fills the views and wires the button. The episode is saved to
 * instance state under LOADING_EPISODE and restored from it, so the same content reappears after
 * recreation. Neither the back key nor an outside touch closes it; only the cancel button
 * dismisses it.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.video.escomedytv.R;

class LoadingDialog extends Dialog implements View.OnClickListener {

    private BasePlayerActivity activity;
    private Episode episode;
    private ImageView imageView;
    private Button cancelButton;
    private TextView loadingText;

    public LoadingDialog(BasePlayerActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.loading_media);
        setTitle(R.string.loading);
        setCanceledOnTouchOutside(false);
        imageView = (ImageView) findViewById(R.id.image);
        cancelButton = (Button) findViewById(R.id.cancel);
        loadingText = (TextView) findViewById(R.id.loadingtext);
    }

    @Override
    public void onBackPressed() {
        // Don't allow them to close this dialog
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            // Cancel dismisses the dialog and refreshes the activity; if the player service is
            // running, it also schedules a fresh load and update.
            dismiss();
            activity.refreshAll();
            if (Zenveria.isPlayerRunning()) {
                PlayerManagerService service = Zenveria.requirePlayerService();
                service.scheduleLoad();
                service.scheduleUpdate();
            }
            break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved null episode shows the generic loading text and hides the image.
        showEpisode((Episode) savedInstanceState.getParcelable("LOADING_EPISODE"));

    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putParcelable("LOADING_EPISODE", episode);
        return state;
    }

    public void showEpisode(Episode episode) {
        this.episode = episode;

        // If we have an Episode, try to show the name if we can
        if (episode != null && episode.title != null) {
            loadingText.setText(episode.title);
        } else {
            loadingText.setText(R.string.loading);
        }
        if (episode != null && episode.description != null) {
            imageView.setVisibility(View.VISIBLE);

            // Load the thumbnail image if we can
            int RectSize = (int) activity.getResources().getDimension(R.dimen.IconSize);
            if (!Zenveria.getViewController().loadImage(episode.description, RectSize, imageView, true)) {
                // Fall back to the default image
                imageView.setImageDrawable(DrawableManager.getDefaultDrawable());
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // The button's click listener is attached here rather than in the constructor.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        // setCancelable(false) is reapplied each time an episode is shown, which keeps the dialog
        // modal.
        setCancelable(false);
    }

}
