/*
 * Wraps one private SharedPreferences file, named in the constructor. Typed getters fall back to
 * the given default, and each setter writes and commits one value synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private SharedPreferences prefs;

    /**
     * A single editor is created once and shared by every put. Each put commits straight away, so
     * the write reaches storage before the call returns.
     */
    private SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public boolean hasKey(final String key) {
        return this.prefs.contains(key);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException instead of
     * returning the default.
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    public float getFloat(final String key, final float defValue) {
        return this.prefs.getFloat(key, defValue);
    }

    public int getInt(final String key, final int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    public long getLong(final String key, final long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public String getString(final String key, final String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putBoolean(final String key, final boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void putFloat(final String key, final float value) {
        this.editor.putFloat(key, value);
        this.editor.commit();
    }

    public void putInt(final String key, final int value) {
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putLong(final String key, final long value) {
        this.editor.putLong(key, value);
        this.editor.commit();
    }

    public void putString(final String key, final String value) {
        // Putting a null value removes the key, so hasKey then returns false.
        this.editor.putString(key, value);
        this.editor.commit();
    }

}
