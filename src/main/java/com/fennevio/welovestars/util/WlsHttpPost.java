/*
 * Posts one XML text, passed as the first task argument, as a UTF-8 request body to a fixed HTTPS
 * endpoint on a background thread. Answers outside the 2xx range and I/O failures are only logged,
 * and nothing is returned to the caller.
 */
package com.fennevio.welovestars.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WlsHttpPost extends AsyncTask<String, Void, Void> {

    private final static String URI = "https://www.noao.edu/skydata/skydata.mpl";

    @Override
    protected Void doInBackground(String... message) {
        try {
            URL url = new URL(URI);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setUseCaches(false);
            // setDoOutput must be set before getOutputStream is called, otherwise the connection
            // refuses to give a body stream.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty("Content-Type","text/xml");

            OutputStreamWriter request = new OutputStreamWriter(httpUrlConnection.getOutputStream(), "UTF-8");
            request.write(message[0]);
            request.flush();
            request.close();
            // The request is sent when the answer is asked for.
            int responseCode = httpUrlConnection.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, is logged and otherwise ignored;
            // the body of the answer is never read.
            if (responseCode < 200 || responseCode >= 300) {
                Log.e("WeLoveStars." + getClass().getSimpleName(), "Server answered " + responseCode);
            }

            // Reached only when no exception was thrown before it.
            httpUrlConnection.disconnect();
        } catch (MalformedURLException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "URL not OK", e);
        } catch (IOException e) {
            Log.e("WeLoveStars." + getClass().getSimpleName(), "IO not OK", e);
        }
        return null;
    }
}
