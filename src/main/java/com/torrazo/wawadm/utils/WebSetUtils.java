/*
 * Stores, reads and deletes app settings in private SharedPreferences files, one file per setting:
 * font size as an int, and image type, JavaScript, history, cache and flash as strings. Each
 * setting has save, read and delete methods that share one file name and key. Saves use commit, so
 * they are written synchronously. Reads return a default when the key is absent. Deletes first
 * clear the preferences and then remove the backing XML file under shared_prefs.
 */
package com.torrazo.wawadm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class WebSetUtils {
    /**
     * commit writes before returning, so a read made right after sees the new value.
     */
    public static void saveFontSize(Context con, int font_size) {
        SharedPreferences sp = con.getSharedPreferences("FontSize",
                Context.MODE_PRIVATE);
        sp.edit().putInt("font_size", font_size).commit();
    }

    /**
     * Returns the stored size, or 1 when none is stored, for example after deleteFontSize.
     */
    public static int readFontSize(Context con) {
        int result = 0;
        SharedPreferences sp = con.getSharedPreferences("FontSize",
                Context.MODE_PRIVATE);
        Integer fsize = sp.getInt("font_size", 1);
        if (fsize != null) {
            result = fsize;

        }
        return result;

    }

    /**
     * Clears the preferences, so that an instance already loaded in this process forgets them
     * too, then deletes the file in the app's data directory.
     */
    public static void deleteFontSize(Context con) {
        con.getSharedPreferences("FontSize", Context.MODE_PRIVATE).edit().clear().commit();
        // The path is built from ApplicationInfo.dataDir, whereas the other delete methods join
        // "/data/data/" with the package name.
        File f = new File(con.getApplicationInfo().dataDir + "/shared_prefs",
                "FontSize.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdFontSize\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();

        }

    }

    public static void saveImageType(Context con, String image_type) {
        SharedPreferences sp = con.getSharedPreferences("ImageType",
                Context.MODE_PRIVATE);
        sp.edit().putString("image_type", image_type).commit();
    }

    /**
     * Returns null when no image type has been saved or after deleteImageType.
     */
    public static String readImageType(Context con) {
        String result = null;
        SharedPreferences sp = con.getSharedPreferences("ImageType",
                Context.MODE_PRIVATE);
        String name = sp.getString("image_type", null);
        if (name != null) {
            result = name;
        }
        return result;

    }

    /**
     * As with the font size, clearing through the preferences API first empties any copy already
     * loaded in this process before the file itself is removed.
     */
    public static void deleteImageType(Context con) {
        con.getSharedPreferences("ImageType", Context.MODE_PRIVATE).edit().clear().commit();
        // Resolves to the shared_prefs directory under /data/data/ and the package name, where the
        // platform keeps the ImageType preferences file.
        File f = new File("/data/data/"
                + con.getPackageName().toString() + "/shared_prefs",
                "ImageType.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdImageType\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();

        }

    }

    public static void saveJavaScript(Context con, String JavaScript) {
        SharedPreferences sp = con.getSharedPreferences("JavaScript",
                Context.MODE_PRIVATE);
        sp.edit().putString("JavaScript", JavaScript).commit();
    }

    /**
     * Returns null when nothing is stored under this key.
     */
    public static String readJavaScript(Context con) {
        String result = null;
        SharedPreferences sp = con.getSharedPreferences("JavaScript",
                Context.MODE_PRIVATE);
        String name = sp.getString("JavaScript", null);
        if (name != null) {
            result = name;
        }
        return result;

    }

    public static void deleteJavaScript(Context con) {
        con.getSharedPreferences("JavaScript", Context.MODE_PRIVATE).edit().clear().commit();
        File f = new File("/data/data/"
                + con.getPackageName().toString() + "/shared_prefs",
                "JavaScript.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdJavaScript\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();

        }

    }

    /**
     * Stores the value under key "History" in the file of the same name.
     */
    public static void saveHistory(Context con, String image_type) {
        SharedPreferences sp = con.getSharedPreferences("History",
                Context.MODE_PRIVATE);
        sp.edit().putString("History", image_type).commit();
    }

    /**
     * Returns null when no history string has been saved.
     */
    public static String readHistory(Context con) {
        String result = null;
        SharedPreferences sp = con.getSharedPreferences("History",
                Context.MODE_PRIVATE);
        String name = sp.getString("History", null);
        if (name != null) {
            result = name;

        }
        return result;

    }

    public static void deleteHistory(Context con) {
        con.getSharedPreferences("History", Context.MODE_PRIVATE).edit().clear().commit();
        File f = new File("/data/data/"
                + con.getPackageName().toString() + "/shared_prefs",
                "History.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdHistory\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The file name and key are both "Cache".
     */
    public static void saveCache(Context con, String cache) {
        SharedPreferences sp = con.getSharedPreferences("Cache",
                Context.MODE_PRIVATE);
        sp.edit().putString("Cache", cache).commit();
    }

    public static String readCache(Context con) {
        String result = null;
        SharedPreferences sp = con.getSharedPreferences("Cache",
                Context.MODE_PRIVATE);
        String name = sp.getString("Cache", null);
        if (name != null) {
            result = name;
        }
        return result;

    }

    /**
     * Clears and deletes the Cache preferences written by saveCache.
     */
    public static void deleteJCache(Context con) {
        con.getSharedPreferences("Cache", Context.MODE_PRIVATE).edit().clear().commit();
        File f = new File("/data/data/"
                + con.getPackageName().toString() + "/shared_prefs",
                "Cache.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdCache\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The file name and key are both "Flash".
     */
    public static void saveFlash(Context con, String cache) {
        SharedPreferences sp = con.getSharedPreferences("Flash",
                Context.MODE_PRIVATE);
        sp.edit().putString("Flash", cache).commit();
    }

    /**
     * Returns null when no flash value has been saved or after deleteFlash.
     */
    public static String readFlash(Context con) {
        String result = null;
        SharedPreferences sp = con.getSharedPreferences("Flash",
                Context.MODE_PRIVATE);
        String name = sp.getString("Flash", null);
        if (name != null) {
            result = name;
        }
        return result;

    }

    public static void deleteFlash(Context con) {
        con.getSharedPreferences("Flash", Context.MODE_PRIVATE).edit().clear().commit();
        File f = new File("/data/data/"
                + con.getPackageName().toString() + "/shared_prefs",
                "Flash.xml");
        Log.i("delete***********", "\u027e\ufffd\ufffdFlash\ufffd\u0279\ufffd\ufffd\ufffd" + f.getAbsolutePath());
        if (f.exists()) {
            f.delete();
        }
    }
}
