package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.video.escomedytv.R;

/**
 * Yes/no dialog asking whether to resume an episode from its saved position. Yes starts it from
 * the bookmark and No starts it from the beginning, so either answer plays the episode. bind shows
 * the thumbnail, the title and a question built from the cached position. The episode is saved and
 * restored as a parcelable under the key EPISODE.
 */
class ResumeDialog extends Dialog implements View.OnClickListener
{
    private final String questionTemplate;
	private BasePlayerActivity owner;
	private Episode episode;
	private TextView titleView;
	private TextView questionView;
	private ImageView thumbnail;
	public ResumeDialog(BasePlayerActivity activity)
	{
		super(activity);
		this.owner = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resume_dialog);
		findViewById(R.id.button_yes).setOnClickListener(this);
		findViewById(R.id.button_no).setOnClickListener(this);
		thumbnail = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
        questionView = (TextView) findViewById(R.id.question);
        questionTemplate = activity.getString(R.string.resume_question);
	}
	
	public void bind(Episode episode)
	{
		this.episode = episode;
		int IconSize = (int) owner.getResources().getDimension(R.dimen.IconSize);
		// The description field serves as the image source; the default drawable covers a null
		// value or a load that returns false.
		if (episode.description == null || !Zenveria.getViewController().loadImage(episode.description, IconSize, thumbnail, true))
			thumbnail.setImageDrawable(DrawableManager.getDefaultDrawable());
		titleView.setText(episode.title);
		// The position comes in milliseconds from the episode's media cache entry.
		int currentPositionInMillis = MediaCacheManager.findEntry((Asset) episode).getPositionMillis();
        // XXX in the question template becomes formatTime's text for that position.
        String s = questionTemplate.replace("XXX", MediaController.formatTime(currentPositionInMillis));
        questionView.setText(s);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_yes:
			// The boolean matches RestoreVideoDialog: false for resuming from the bookmark, true
			// for starting over.
			owner.startEpisode(episode, false);
			dismiss();
			break;
		case R.id.button_no:
			owner.startEpisode(episode, true);
			dismiss();
			break;
		}
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The bundle must carry the episode saved in onSaveInstanceState; bind then fills all the
        // views again.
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
