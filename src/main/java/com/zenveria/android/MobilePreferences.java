/*
 * Wraps one private SharedPreferences file, named from Zenveria.mcode when this object is built,
 * with typed getters that supply fixed defaults. Every put and remove opens its own editor and
 * calls commit, which writes to disk on the calling thread and blocks until the write is done. A
 * group of writes therefore costs one disk write per value.
 */
package com.zenveria.android;

import android.content.Context;
import android.content.SharedPreferences;

class MobilePreferences
{
    private final SharedPreferences preferences;

    MobilePreferences(Context context)
    {
        preferences = context.getSharedPreferences(prefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Example: mcode "abc" gives "abcMobilePrefs". A null mcode gives "ZenveriaMobilePrefs". The
     * name is fixed when this object is built.
     */
    private String prefsName()
    {
        StringBuilder sb = new StringBuilder();
        boolean editMode = Zenveria.mcode == null;
        sb.append(editMode ? "Zenveria" : Zenveria.mcode);
        sb.append("MobilePrefs");
        return sb.toString();
    }
    
    /**
     * The caller picks the default here; getLongOrZero always uses 0.
     */
    long getLong(String key, long def)
    {
        return preferences.getLong(key, def);
    }

    void putInt2(String key, int value)
    {
        preferences.edit().putInt(key, value).commit();
    }

    void putString2(String s, String val)
    {
        preferences.edit().putString(s, val).commit();
    }

    /**
     * False when the key is absent.
     */
    boolean getBooleanValue(String key)
    {
        return preferences.getBoolean(key, false);
    }
    
    boolean getBooleanOrDefault(String key, boolean defaultVlueue)
    {
        return preferences.getBoolean(key, defaultVlueue);
    }

    long getLongOrZero(String key)
    {       
        return preferences.getLong(key, 0);
    }
    void putLong2(String key, long value)
    {
        preferences.edit().putLong(key, value).commit();
    }
    
    void putBoolean2(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Null when the key is absent. startup relies on this to detect a device id that hasn't been
     * stored yet.
     */
    String getString(String key)
    {
        return preferences.getString(key, null);
    }

    /**
     * 0 when the key is absent, so a first run restores a count of zero.
     */
    int getInt(String key)
    {
        return preferences.getInt(key, 0);
    }

    void remove2(String key)
    {
        preferences.edit().remove(key).commit();
    }
}
