/*
 * Thin wrapper over a private SharedPreferences file that stores and reads int values; put uses
 * commit, so it blocks until the value is written.
 */
package co.lorderix.lorderix.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    public SharedPreferences pref;

    public PrefManager(Context context, String file) {
        pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }
}
