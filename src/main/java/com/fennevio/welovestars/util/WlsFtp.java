package com.fennevio.welovestars.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

import org.apache.commons.net.ftp.FTPClient;

public class WlsFtp extends AsyncTask<String, Void, Void> {

    private final static String URI = "203.0.113.10";
    private final static int PORT = 21;
    private final static String USERNAME = "YOUR_FTP_USERNAME";
    private final static String PASSWORD = "YOUR_FTP_PASSWORD";

    @Override
    protected Void doInBackground(String... message) {
        FTPClient ftp = new FTPClient();
        Date date = new Date();
        Random random = new Random();
        long randomAppend = random.nextLong();
        try {
            ftp.connect(URI);
            ftp.login(USERNAME, PASSWORD);
            InputStream is = new ByteArrayInputStream(message[0].getBytes("UTF-8"));
            ftp.storeFile("wls_stars_measures_" + date.getTime() + "_" + randomAppend + ".xml", is);
            is.close();
            ftp.disconnect();
        } catch (UnsupportedEncodingException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "IOException", e);
            e.printStackTrace();
        }
        return null;
    }
}
