/*
 * Untitled dialog that sizes to its content and offers three choices for an episode: resume from
 * the saved position, start from the beginning, or don't play. bind fills in the thumbnail, the
 * title and a resume label built from the episode's cached playback position. The episode is saved
 * as a parcelable under EPISODE, so a restored dialog binds itself again. The first two choices
 * call startEpisode on the owning player activity before dismissing.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.video.escomedytv.R;

class RestoreVideoDialog extends Dialog implements View.OnClickListener
{
    private final String resumeTemplate;
	private BasePlayerActivity owner;
	private Episode episode;
	private Button upNextButton;
	private TextView titleView;
	private ImageView thumbnail;
	public RestoreVideoDialog(BasePlayerActivity activity)
	{
		super(activity);
		this.owner = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restore_video_dialog);
		upNextButton = (Button) findViewById(R.id.button_from_bookmark);
		upNextButton.setOnClickListener(this);
		findViewById(R.id.button_from_beginning).setOnClickListener(this);
		findViewById(R.id.button_dont_play).setOnClickListener(this);
		thumbnail = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
        resumeTemplate = activity.getString(R.string.btn_resume);
        // -2 is WRAP_CONTENT, so both width and height fit the content.
        getWindow().setLayout(-2, -2);
	}
	
	public void bind(Episode episode)
	{
		this.episode = episode;
		int IconSize = (int) owner.getResources().getDimension(R.dimen.IconSize);
		// The description field is passed as the image source; a null description, or loadImage
		// returning false, falls back to the default drawable.
		if (episode.description == null || !Zenveria.getViewController().loadImage(episode.description, IconSize, thumbnail, true))
			thumbnail.setImageDrawable(DrawableManager.getDefaultDrawable());
		titleView.setText(episode.title);
		// The saved position is read in milliseconds from the episode's media cache entry.
		int currentPositionInMillis = MediaCacheManager.findEntry((Asset) episode).getPositionMillis();
		// The XXX placeholder in the resume label is replaced with formatTime's text; for example,
		// a saved position of 90000 ms is formatted and put in place of XXX.
		String s = resumeTemplate.replace("XXX", MediaController.formatTime(currentPositionInMillis));
		upNextButton.setText(s);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_from_bookmark:
			// The second argument is false for the bookmark choice and true for the from-beginning
			// choice.
			owner.startEpisode(episode, false);
			dismiss();
			break;
		case R.id.button_from_beginning:
			owner.startEpisode(episode, true);
			dismiss();
			break;
		case R.id.button_dont_play:
			dismiss();
			break;
		}
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The bundle must hold the episode written by onSaveInstanceState; bind then rebuilds
        // every view.
        bind((Episode) savedInstanceState.getParcelable("EPISODE"));
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle b = super.onSaveInstanceState();
        b.putParcelable("EPISODE", episode);
        return b;
    }
}
