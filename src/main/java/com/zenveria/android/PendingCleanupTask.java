/*
 * Retries server unbinds for users recorded as logged out. Each row gives a user and a content
 * source, the connection helper is asked to unbind them, and the row is deleted only when the
 * reply is exactly "ok". Rows that fail stay for a later run. The cursor is closed in the finally
 * block, including on the early return for an empty result.
 */
package com.zenveria.android;

import net.sqlcipher.Cursor;

class PendingCleanupTask implements Runnable
{
    final Zenveria app;

    PendingCleanupTask(Zenveria app)
    {
        this.app = app;
    }
    
    public void run()
    {
        Cursor c = null;

        try
        {
            c = Zenveria.getDatabase().queryLoggedOut();
            
            if (c.getCount() == 0)
            {
                return;
            }
            
            int iUser = c.getColumnIndex("user");
            int iContentSource = c.getColumnIndex("contentsource");
            while (c.moveToNext())
            {
                String user = c.getString(iUser);
                String contentSource = c.getString(iContentSource);
                
                String status = Zenveria.getConnectionHelper().unbindUser(contentSource, user);
                if ("ok".equals(status))
                {
                    Zenveria.getDatabase().deleteLoggedOut(user, contentSource);
                }
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }   
}
