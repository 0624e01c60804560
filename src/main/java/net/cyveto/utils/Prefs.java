package net.cyveto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's default SharedPreferences, reached through App's context, so App.onCreate must have
 * run first.
 */
public class Prefs {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    /**
     * Integer, Long, Boolean and Float values keep their type; anything else is stored as its
     * string, and null is stored as a null string.
     */
    public static void save(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * Stores the list as a JSON array string, e.g. [3,17]; a null list is stored as [].
     */
    public static void saveList(List<Integer> list, String key, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * Reads a list stored by saveList; nothing stored gives an empty list.
     */
    public static ArrayList<Integer> getIntegerList(String key, Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
