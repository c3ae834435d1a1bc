/*
 * Wraps one private preferences file named Settings. Each value is written with its own
 * synchronous commit, and reads take a default from the caller.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public SettingsStore(Context context){
        prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // One editor is created here and reused by every put method for the object's lifetime.
        editor = prefs.edit();
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value);
        // commit writes to storage synchronously and blocks the caller, so each value is saved
        // before the put returns.
        editor.commit();
    }

    public void putLong(String key, long value){
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue){
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }
}
