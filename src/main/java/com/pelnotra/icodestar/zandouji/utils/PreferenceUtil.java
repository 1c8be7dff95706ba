/*
 * Wrappers over SharedPreferences: getters for a named private preferences file or the app's
 * default one, plus save and get pairs where each key is stored in a preferences file of the same
 * name.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * Each call returns a new Editor; its changes persist only once commit or apply is called on
     * it.
     */
    public static Editor getEditor(String prefer, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefer, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        return editor;
    }

    public static SharedPreferences getSharedPreferences(String prefer, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefer, Context.MODE_PRIVATE);
        return sharedPreferences;
    }


    public static Editor getDefaultEditor(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = preferences.edit();
        return edit;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences;
    }

    public static void saveText(Context context, String key, String values) {
        // commit writes synchronously; its boolean result is discarded.
        Editor editor = getEditor(key, context).putString(key, values);
        editor.commit();
    }

    public static String getText(Context context, String key) {
        // Returns null when nothing has been saved under the key.
        String result = getSharedPreferences(key, context).getString(key, null);
        return result;
    }

    public static void saveFirstIn(Context context, String key, boolean values) {
        Editor editor = getEditor(key, context).putBoolean(key, values);
        editor.commit();
    }

    public static boolean getFirstIn(Context context, String key) {
        // Defaults to true, so this reports a first entry until saveFirstIn stores false for the
        // same key.
        boolean result = getSharedPreferences(key, context).getBoolean(key, true);
        return result;
    }

}
