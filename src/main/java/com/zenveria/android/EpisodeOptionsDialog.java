/*
 * Builds a title-less options dialog for one episode, sized to the screen, showing either an add
 * panel or a remove panel. setup must run before the dialog is used. It stores the content source
 * and episode that the background tasks read back through package-level fields, and it fills the
 * users list that onClick indexes. A click schedules AddEpisodeTask or RemoveEpisodeTask with no
 * delay and dismisses the dialog at once, without waiting for the result.
 */
package com.zenveria.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.User;
import com.zenveria.android.video.escomedytv.R;

import java.util.List;

/**
 * Offers either "add to a user" or "remove episode", depending on the show context passed to
 * setup. The work runs on Zenveria.gcTimerSecondary, and results come back through handler.
 */
public class EpisodeOptionsDialog extends Dialog implements View.OnClickListener
{
    /**
     * Created on the thread that builds the dialog, so results posted from the timer tasks are
     * handled there.
     */
    final Handler handler = new EpisodeDialogHandler(this);

    /**
     * Set only in the add branch of setup; onClick reads it only for the add button.
     */
    private List<User> users;
    
    /**
     * Read again by AddEpisodeTask and RemoveEpisodeTask on the timer thread after the dialog is
     * dismissed.
     */
    Episode episode;
    ContentSource contentSource;
    public EpisodeOptionsDialog(Context context, int screenWidth, int screenHeight)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.esa_options_addremove);
    
        // Square screens count as portrait. Example: 720x1280 gets full width, while 1280x720 gets
        // width (int)(1280*.75) = 960.
        final boolean portrait = screenWidth <= screenHeight;
        if (portrait)
        {
            getWindow().setLayout(-1/*ViewGroup.LayoutParams.FILL_PARENT*/, -2/*ViewGroup.LayoutParams.WRAP_CONTENT*/);
        }
        else
        {
            // landscape: 75% of the screen width
            int w = (int) (screenWidth * .75f);
            getWindow().setLayout(w, -2/*ViewGroup.LayoutParams.WRAP_CONTENT*/);
        }
    }

    /**
     * Enabling also attaches this dialog as the click listener. A disabled view sends no clicks,
     * so no listener is needed in that case.
     */
    private void setViewEnabled(int resId, boolean enabled)
    {
        View v = this.findViewById(resId);
        if(enabled){
            v.setEnabled(true);
            v.setOnClickListener(EpisodeOptionsDialog.this);
        }else{
            v.setEnabled(false);
        }
    }

    public void setup(ContentSource contentSource, Episode selectedEpisode, String currentShowId)
    {
        this.contentSource = contentSource;
        this.episode = selectedEpisode;

        // The add panel is shown only for system context slugs; any other show context gets the
        // remove panel.
        final boolean systemContext = ContentSource.isSystemContextSlug(currentShowId);

        final View removePanel = findViewById(R.id.remove);
        final View addPanel = findViewById(R.id.add);

        if(systemContext)
        {
            // show add
            addPanel.setVisibility(View.VISIBLE);
            removePanel.setVisibility(View.GONE);
            
            
            // With exactly one user, that name goes into the label and the spinner is hidden.
            // Otherwise the spinner lists display names in list order, so spinner position i
            // matches users.get(i) in onClick.
            users = contentSource.getUsers();
            Spinner spinner = (Spinner) findViewById(R.id.add_to_users);

            // add users to spinner
            if(users.size() == 1)
            {
                // write user name
                ((TextView)findViewById(R.id.add_to)).setText(users.get(0).getDisplayName());
                
                // hide spinner
                spinner.setVisibility(View.GONE);
            }
            else
            {
                final String [] names = new String[users.size()];
                for(int i = 0; i < names.length; ++i)
                {
                    names[i] = users.get(i).getDisplayName();
                }
                
                final ArrayAdapter<String> userAdapter =
                new ArrayAdapter<String> (getContext(),
                    android.R.layout.simple_spinner_item,
                    android.R.id.text1,
                    names);

                userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(userAdapter);  
            }
            
            // hide the "add episode" radio when no episode is selected
            final RadioButton addSeries = (RadioButton) findViewById(R.id.addepisode);
            if(selectedEpisode == null)
            {
                addSeries.setVisibility(View.GONE);
            }
            // Checked even when it was hidden because no episode is selected.
            addSeries.setChecked(true);
            
            // add handler to add button
            findViewById(R.id.addadd).setOnClickListener(this);

        }
        else
        {
            // show remove
            addPanel.setVisibility(View.GONE);
            removePanel.setVisibility(View.VISIBLE);
            // The remove button is enabled, and so clickable, only when an episode is selected.
            setViewEnabled(R.id.removeepisode, selectedEpisode != null);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {            
            case R.id.removeepisode :
            {
                // Delay 0 runs the task as soon as the secondary timer thread is free. Dismissing
                // the dialog does not cancel it.
                Zenveria.gcTimerSecondary.schedule(new RemoveEpisodeTask(this), 0);
                dismiss();
                break;
            }
            case R.id.addadd :
            {
                final User u;
                // With one user the spinner was hidden and never given an adapter, so the list is
                // read directly.
                if(users.size() == 1)
                {
                    u = users.get(0);
                }
                else
                {
                    Spinner spinner = (Spinner) findViewById(R.id.add_to_users);
                    // The spinner position indexes users directly because setup built the names in
                    // the same order.
                    int i = spinner.getSelectedItemPosition();
                    u = users.get(i);
                }
                
                Zenveria.gcTimerSecondary.schedule(new AddEpisodeTask(this, u), 0);
                dismiss();
                break;
            }
        }
    }
}
