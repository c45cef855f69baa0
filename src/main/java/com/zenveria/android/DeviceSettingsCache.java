package com.zenveria.android;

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
            case DATABASE: result = Zenveria.getDatabase().loadDeviceSettings(slug); break;
            default: throw new IllegalArgumentException("Unsupported source");
        }

        return result;
    }
}
