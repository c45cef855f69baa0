package com.zenveria.android;

import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.AsyncFetcher;

public class DeviceSettingsCache extends AsyncFetcher<String, DeviceSettings, DataSource>
{
    final ContentManager manager;
    
    public DeviceSettingsCache(ContentManager manager)
    {
        this.manager = manager;
    }

    /**
     * CACHE always yields null here, and DATABASE reads stored settings. Any other source throws
     * IllegalArgumentException.
     */
    @Override
    protected DeviceSettings load(String slug, DataSource source)
    {
        DeviceSettings result;
        
        switch(source)
        {
            case CACHE: result = null; break;
            case DATABASE:
                // Settings are saved on the database's executor (ContentSourcesHandler): read them after
                // the writes queued before this load, or the settings just fetched may not be there yet.
                DatabaseManager.awaitQueuedWrites();
                result = Zenveria.getDatabase().loadDeviceSettings(slug);
                break;
            default: throw new IllegalArgumentException("Unsupported source");
        }

        return result;
    }
}
