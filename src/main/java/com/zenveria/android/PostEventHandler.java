/*
 * Handler that posts a message's object to Zenveria's shared event bus when the code is
 * R.id.msg_post_event and ignores all other codes. The post happens on this handler's looper
 * thread.
 */
package com.zenveria.android;

import android.os.Handler;
import android.os.Message;

import com.zenveria.android.video.escomedytv.R;

final class PostEventHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case R.id.msg_post_event:
            {
                Zenveria.eventBus.post(msg.obj);
                break;
            }
        }
    }
}
