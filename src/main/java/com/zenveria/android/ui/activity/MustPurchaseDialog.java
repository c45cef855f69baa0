package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.Episode;
import com.zenveria.android.video.escomedytv.R;

/**
 * Tells the user that the episode must be purchased before it can be played. It only informs:
 * closing it plays nothing.
 */
class MustPurchaseDialog extends AlertDialog {

    private String purchaseMessage;
    private Episode episode;

    public MustPurchaseDialog(BasePlayerActivity activity) {
        super(activity);
        setCancelable(true);
        // Placeholders: an AlertDialog shows a title or message later only if it had one when it
        // was created; onPrepareDialog fills both through setPurchaseMessage and bind.
        setTitle(R.string.app_name);
        setMessage("");
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }

    public void setPurchaseMessage(String message) {
        purchaseMessage = message;
        setMessage(message);
    }

    /**
     * Shows the episode's title; a null episode keeps the current title.
     */
    public void bind(Episode episode) {
        this.episode = episode;
        if (episode != null) {
            setTitle(episode.title);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putParcelable("INFO", new Info(purchaseMessage, episode));
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Info info = savedInstanceState.getParcelable("INFO");
        if (info != null) {
            setPurchaseMessage(info.message);
            bind(info.episode);
        }
    }

    /**
     * The dialog's message and episode, kept across re-creation.
     */
    static class Info implements Parcelable {
        public static final Parcelable.Creator CREATOR = new MustPurchaseInfoCreator();

        final String message;
        final Episode episode;

        Info(String message, Episode episode) {
            this.message = message;
            this.episode = episode;
        }

        Info(Parcel in) {
            message = in.readString();
            episode = in.readParcelable(Episode.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(message);
            dest.writeParcelable(episode, flags);
        }
    }
}
