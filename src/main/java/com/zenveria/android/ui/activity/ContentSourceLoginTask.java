/*
 * Binds a content source user to the account on a timer thread, then saves the password if asked,
 * activates the context and opens the next screen before finishing. Outcomes reach the UI through
 * activity.handler: code 3 when no channel is to be opened, code 4 with or without error text on
 * failure.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;
import android.os.Message;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.utils.IntentUtils;

import java.util.TimerTask;

class ContentSourceLoginTask extends TimerTask
{
    final ContentSourcesBindingsActivity activity;
    final String sourceId;
    final String username;
    final String password;
    final boolean saveCredentials;

    ContentSourceLoginTask(ContentSourcesBindingsActivity activity, String sourceId, String username, String password,
                           boolean saveCredentials)
    {
        this.activity = activity;
        this.sourceId = sourceId;
        this.username = username;
        this.password = password;
        this.saveCredentials = saveCredentials;
    }

    @Override
    public void run()
    {
        try {
            String slug = activity.account.slug;
            User userName =
                Zenveria.getConnectionHelper().bindUser(slug, sourceId, username, password);
            if (userName != null) {
                // The saved password and the activated context use the source id, while the
                // channel lookup below pairs the slug with the returned account name.
                ContextId contextId = ContextId.of(slug, sourceId);
                if (saveCredentials) {
                    ContentSourcesBindingsActivity.contextStore.savePassword(contextId, password);
                }
                ContentSourcesBindingsActivity.zenveriaService.getStorageManager().activate(contextId);
                activity.account.reloadUsers();
                String userName1 = userName.accountName;

                UserName userName2;
                // With no account name there is no UserName, so the selected user is cleared and,
                // if a channel was requested, the account chooser opens instead.
                if (userName1 != null) {
                    userName2 = new UserName(userName1, userName.getDisplayName());
                } else {
                    userName2 = null;
                }
                activity.account.setSelectedUser(userName2);
                if (activity.slug != null) {
                    if (userName2 != null) {
                        Intent intent =
                            IntentUtils.createChannelIntent(activity, slug, activity.slug, userName2);
                        // A cached channel adds its list view hint to the intent; with no cached
                        // channel, the intent goes out without the hint.
                        Channel channel = Zenveria.getDatabase().getChannel(ChannelId.of(activity.slug, ContextId.of(slug, userName1)));
                        if (channel != null) {
                            intent.putExtra("CHANNEL_VIEW_HINT", channel.getListViewHint());
                        }
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(ChooseAccountActivity.createIntent(activity, slug));
                    }
                } else {
                    activity.handler.sendEmptyMessage(3);
                }
                // The result is set and the activity finished after every successful bind,
                // whichever screen was opened above.
                activity.setUserResult(userName.accountName, userName.getDisplayName(),
                                       activity.getIntent().getExtras());
                activity.finish();
            } else {
                // A null user sends code 4 with no text attached.
                activity.handler.sendEmptyMessage(4);
            }
        } catch (ErrorMessageException e) {
            activity.handler.sendMessage(Message.obtain(activity.handler,
                                                           4,
                                                           e.getMessage()));
        }
    }
}
