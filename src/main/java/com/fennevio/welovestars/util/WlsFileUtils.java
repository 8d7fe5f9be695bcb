/*
 * Reads, writes, deletes and lists files in the app's private internal storage through the
 * application context. Text is encoded and decoded as UTF-8. Failures to open, read or write are
 * logged and swallowed, so the writers return without signalling anything and readFile returns
 * null.
 */
package com.fennevio.welovestars.util;

import android.content.Context;
import android.util.Log;

import com.fennevio.welovestars.WlsApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WlsFileUtils {

    public static void writeFile(String filename, String data) {
        FileOutputStream fileStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            fileStream = WlsApplication.appContext.openFileOutput(filename, Context.MODE_PRIVATE);
            fileStream.write(data.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            Log.d("WeLoveStars", "Cannot open file " + filename);
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
                // Unable to handle exception
            }
        }
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. The caller keeps ownership of
     * assetLocation, which is not closed here.
     */
    public static void writeFile(String filename, InputStream assetLocation) {
        FileOutputStream fileStream = null;
        try {
            fileStream = WlsApplication.appContext.openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetLocation.read(buffer)) != -1) {
                fileStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Log.d("WeLoveStars", "Cannot open file " + filename);
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
                // Unable to handle exception
            }
        }
    }

    /**
     * Returns false when the file could not be deleted, for example because no file of that name
     * exists.
     */
    public static boolean deleteFile(String filename) {
        return WlsApplication.appContext.deleteFile(filename);
    }

    public static String readFile(String filename) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = WlsApplication.appContext.openFileInput(filename);
            Charset charset = Charset.forName("UTF-8");
            byte[] buffer = new byte[1024];
            int length;
            // Presizes the buffer to the file's current length so that a whole-file read usually
            // needs no growth; the buffer still grows if the file is longer by the time it is
            // read.
            ByteArrayOutputStream fileBuilder = new ByteArrayOutputStream((int) WlsApplication.appContext.getFileStreamPath(filename).length());
            while ((length = fis.read(buffer)) != -1) {
                fileBuilder.write(buffer, 0, length);
            }
            // Decoding the collected bytes once, after the loop, keeps intact any multi-byte UTF-8
            // character that spans two 1 KB reads.
            result = new String(fileBuilder.toByteArray(), charset);
        } catch (Exception e) {
            Log.d("WeLoveStars", "Cannot open file " + filename);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                // Unable to handle exception
            }
        }
        return result;
    }

    /**
     * Matches names in the private files directory by plain prefix and returns an empty list when
     * nothing matches.
     */
    public static List<String> findFiles(String prefix) {
        List<String> result = new ArrayList<>();
        String[] files = WlsApplication.appContext.fileList();
        for (String file : files) {
            if (file.startsWith(prefix)) {
                result.add(file);
            }
        }
        return result;
    }
}
