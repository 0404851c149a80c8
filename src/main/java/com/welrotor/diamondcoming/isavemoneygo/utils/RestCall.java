/*
 * Sends a JSON POST over HttpURLConnection and returns the response body as text, or null when the
 * request fails. requestContent writes the body, reads the reply through readStream and cleans up
 * in a finally block. convertStreamToString does the same line reading on a caller's stream, logs
 * errors instead of throwing them, and closes the stream.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RestCall {
    /**
     * Each line gets a trailing newline, so input a\r\nb yields a\nb\n; on IOException it logs and
     * returns what was read so far, and the stream is closed either way.
     */
    public String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.v("BarCode", e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    /**
     * An HTTP error status makes getInputStream throw IOException, so the result stays null, just
     * as for a bad URL or an unreachable host.
     */
    public String requestContent(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        InputStream in = null;
        String result = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/json");

            connection.setRequestProperty("X-MyHeader", "123");

            //Send request
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(urlParameters);
            wr.flush();
            wr.close();

            //Get Response
            in = new BufferedInputStream(connection.getInputStream());
            // The stream is closed in the finally block.
            result = readStream(in);
        } catch (MalformedURLException ex) {
            Log.v("BarCode", "MalformedURLException: " + ex.getMessage());
        } catch (IOException ex) {
            Log.v("BarCode", "IOException: " + ex.getMessage());
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Unlike convertStreamToString, this passes IOException up to the caller and leaves closing
     * the stream to requestContent.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        return sb.toString();
    }
}
