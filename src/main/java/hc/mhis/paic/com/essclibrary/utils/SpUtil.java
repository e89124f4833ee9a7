/*
 * Reads and writes one private preferences file. The typed getter or putter is picked by the
 * runtime class of the default or the value. Anything other than Boolean, Integer, Long or Float
 * is stored and read as its toString(). Writes use apply, which updates memory at once and writes
 * to disk asynchronously.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the SDK; values are read back as the type of the default.
 */
public class SpUtil {
    private static final String FILE_NAME = "essc_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The caller casts the result. For example, get(ctx, k, 0) returns an Integer and get(ctx, k,
     * null) returns a String or null. Reading a key stored as another type throws
     * ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A Double or any other object default ends up here, so the value is read back as a
        // String.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Putting null stores a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }
}
