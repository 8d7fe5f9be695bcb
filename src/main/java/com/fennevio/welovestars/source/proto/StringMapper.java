/*
 * Translates string resource ids read from stored data into the app's current R.string ids, using
 * a mapping file of id and resource-name pairs that is loaded once, on first use, and shared by
 * all callers.
 */
package com.fennevio.welovestars.source.proto;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.WlsApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Scanner;

public class StringMapper {
    private static volatile SparseIntArray mappings = null;

    private static void initialize() {
        if (mappings == null) {
            synchronized (StringMapper.class) {
                if (mappings == null) {
                    // Published only when filled, so other threads never read a half-loaded map.
                    SparseIntArray loaded = new SparseIntArray();
                    Scanner scanner = null;
                    try {
                        scanner = new Scanner(WlsApplication.sAssetManager.open("proto/string_mappings.txt"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        mappings = loaded;
                        // Publishing the empty map after a failed open stops later calls from
                        // retrying the load, and every lookup then falls back to the raw id.
                        return;
                    }
                    while (scanner.hasNext()) {
                        int id = scanner.nextInt();
                        String name = scanner.next();
                        try {
                            // A name with no matching R.string field throws here and only that
                            // pair is skipped.
                            Field field = R.string.class.getField(name);
                            Integer newId = (Integer) field.get(null);
                            loaded.put(id, newId);
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    }
                    scanner.close();
                    mappings = loaded;
                }
            }
        }
    }

    public static String getString(Resources res, int id) {
        initialize();
        int newId = mappings.get(id);
        // SparseIntArray returns 0 for a missing key, so 0 means unmapped and the id is passed to
        // Resources as given.
        if (newId != 0) {
            return res.getString(newId);
        }
        return res.getString(id);
    }
}
