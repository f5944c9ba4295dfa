/*
 * Both public methods rescan and re-sort the folder on every call, so a position taken from
 * getLayerNames points at the same file in getLayerPath only while the folder is unchanged between
 * the two calls.
 */
package app.offline;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The offline map layers: the .mbtiles files that DownloadService saves in
 * getExternalFilesDir("")/FES_CLART/OfflineLayers, sorted by name. Item 0 of the list is
 * "No offline layer"; item n is the n-th file.
 */
public class OfflineLayers {

    public static final String NO_LAYER = "No offline layer";

    private static File[] getLayerFiles(Context context) {
        File folder = new File(context.getExternalFilesDir(""), "FES_CLART/OfflineLayers");
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix test ignores case, so "Hills.MBTILES" is listed too; directories are
                // skipped.
                return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".mbtiles");
            }
        });
        // listFiles gives null for a missing or unreadable folder; the empty array then leaves
        // only the no-layer item.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    public static CharSequence[] getLayerNames(Context context) {
        File[] files = getLayerFiles(context);
        CharSequence[] names = new CharSequence[files.length + 1];
        names[0] = NO_LAYER;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            names[i + 1] = name.substring(0, name.length() - ".mbtiles".length());
        }
        return names;
    }

    public static String getLayerPath(int which, Context context) {
        // 0, or any negative position, means no offline layer; position n reads file n-1.
        if (which <= 0) {
            return null;
        }
        return getLayerFiles(context)[which - 1].getAbsolutePath();
    }
}
