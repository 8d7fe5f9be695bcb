/*
 * Uploads one XML text, passed as the first task argument, as a new file over FTPS on a background
 * thread. Host, user and password come from system properties read once when the class loads.
 * After login the data channel is switched to protected mode before the file is stored, and the
 * connection is closed whether or not the upload succeeded. Errors are only logged; the task
 * always returns null.
 */
package com.fennevio.welovestars.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

import org.apache.commons.net.ftp.FTPSClient;

public class WlsFtp extends AsyncTask<String, Void, Void> {

    // Server and account are settings, not part of the app.
    private final static String URI = System.getProperty("wls.ftp.host", "203.0.113.10");
    private final static int PORT = 21;
    private final static String USERNAME = System.getProperty("wls.ftp.user");
    private final static String PASSWORD = System.getProperty("wls.ftp.password");

    @Override
    protected Void doInBackground(String... message) {
        // Explicit TLS (AUTH TLS), so the login and the file are encrypted; the server's name is checked.
        FTPSClient ftp = new FTPSClient();
        ftp.setEndpointCheckingEnabled(true);
        Date date = new Date();
        Random random = new Random();
        // The file name joins the current time in milliseconds with a random long, which may be
        // negative, so two uploads in the same millisecond are unlikely to share a name.
        long randomAppend = random.nextLong();
        try {
            ftp.connect(URI);
            if (!ftp.login(USERNAME, PASSWORD)) {
                throw new IOException("Login refused: " + ftp.getReplyString());
            }
            // PBSZ 0 followed by PROT P must come after login and before storeFile so that the
            // file transfer itself is encrypted, not only the control channel.
            ftp.execPBSZ(0);
            ftp.execPROT("P");
            InputStream is = new ByteArrayInputStream(message[0].getBytes("UTF-8"));
            // storeFile reports a refusal by returning false rather than throwing, so the result
            // is turned into an IOException that shares the logging path.
            boolean stored = ftp.storeFile("wls_stars_measures_" + date.getTime() + "_" + randomAppend + ".xml", is);
            is.close();
            if (!stored) {
                throw new IOException("Upload refused: " + ftp.getReplyString());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "IOException", e);
            e.printStackTrace();
        } finally {
            try {
                if (ftp.isConnected()) {
                    ftp.disconnect();
                }
            } catch (IOException e) {
                Log.e("WeLoveStars." + getClass().getSimpleName(), "IOException", e);
            }
        }
        return null;
    }
}
