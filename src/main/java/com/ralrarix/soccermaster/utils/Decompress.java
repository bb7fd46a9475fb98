/*
 * Unpacks a zip archive, taken from the app's assets or from a file path, into a destination
 * folder that defaults to the app's private "local" directory. Both entry points resolve the
 * destination and hand an input stream to the stream-based unzip. That method writes each entry
 * and, once the whole archive has been read without error, sets a persistent success flag that
 * isSuccess reports.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrarix.soccermaster.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private static final String TAG = "Decompress";

    private static final int BUFFER_SIZE = 1024;

    /**
     * A null or empty location becomes the private "local" directory with a trailing "/", because
     * entry names are appended directly to the location string.
     */
    private static String chkDestination(Context context, String _location) {
        if (_location == null || _location.length() == 0) {
            _location = context.getDir("local", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }
        Logger.e(TAG, "destination = " + _location);
        return _location;
    }

    /**
     * A missing asset or a read failure is logged and swallowed; the caller gets no result and can
     * only check isSuccess.
     */
    public static void unzipFromAssets(Context context, String _zipFile, String _location) {
        try {
            _location = chkDestination(context, _location);
            InputStream is = context.getAssets().open(_zipFile);
            unzip(is, _location);
        } catch (IOException e) {
            Logger.e(TAG, "unzip", e);
        }
    }

    public static void unzip(Context context, String _zipFile, String _location) {
        try {
            _location = chkDestination(context, _location);

            FileInputStream fin = new FileInputStream(_zipFile);
            unzip(fin, _location);
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "unzip", e);
        }

    }

    /**
     * The location must end with a separator: "/data/out/" + "img/a.png" gives
     * "/data/out/img/a.png".
     */
    public static void unzip(InputStream is, String _location) {
        dirChecker(_location, "");

        byte[] buffer = new byte[BUFFER_SIZE];

        try {

            ZipInputStream zin = new ZipInputStream(is);
            // The trailing separator keeps a sibling path such as "/data/outx" from passing the
            // prefix check below when the root is "/data/out".
            String rootPath = new File(_location).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Logger.e(TAG, "Unzipping " + ze.getName());

                // skip entries that would end up outside the destination folder
                if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }

                // A file entry's parent folders are made first, since archives often list no
                // entries for them.
                if (ze.isDirectory()) {
                    dirChecker(_location, ze.getName());
                } else {
                    dirChecker(new File(_location + ze.getName()).getParent(), "");
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());

                    try {
                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                    } finally {
                        fout.close();
                    }
                }

            }
            // Reached only if every entry was written; any exception jumps to the catch and leaves
            // the success flag unchanged.
            zin.close();
            setSuccess();
        } catch (Exception e) {
            Logger.e(TAG, "unzip", e);
        }

    }

    /**
     * mkdirs also creates any missing parents. A failure is only logged, and the later
     * FileOutputStream for that entry will then throw.
     */
    private static void dirChecker(String _location, String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            boolean success = f.mkdirs();
            if (!success) {
                Logger.w(TAG, "Failed to create folder " + f.getName());
            }
        }
    }

    /**
     * Defaults to false, and nothing here clears the flag, so once one archive has unpacked it
     * stays true.
     */
    public static boolean isSuccess() {
        SharedPreferences configInfo = AppContext.getInstance().getSharedPreferences(
                "soccer_settings", Context.MODE_PRIVATE);
        return configInfo.getBoolean("zip_success", false);
    }

    private static void setSuccess() {
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences("soccer_settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("zip_success", true);
        editor.commit();
    }
}
