/*
 * shortenIt snapshots the box's text and starts a Shorten task. Its background step finds each
 * distinct link and asks shorten for a replacement, and its post step swaps every occurrence of
 * each shortened link in the box's current text. Links that get no short link are left as they
 * are, and a toast appears when none were shortened.
 */
package dev.abhishek.blazeapp.helpers;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Replaces each link in the text box with a short link from the chosen service. The service is
 * asked off the UI thread, and the box is changed back on it.
 */
public class ShortenUrl {

    public enum Method {BITLY}

    private static final String BITLY_URL = "http://api.bitly.com/v3/shorten";
    private static final String BITLY_ACCESS_TOKEN = "YOUR_BITLY_ACCESS_TOKEN";

    EditText editText;
    Activity activity;

    public ShortenUrl(Method method, EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    public void shortenIt() {
        new Shorten(editText.getText().toString()).execute();
    }

    /**
     * Asks Bitly for a short link in plain text; null when it gives none.
     */
    private String shorten(String url) {
        // The long link goes in as a query parameter, which Uri encodes. The plain-text format is
        // asked for, so the body is just the short link.
        String request = Uri.parse(BITLY_URL).buildUpon()
                .appendQueryParameter("access_token", BITLY_ACCESS_TOKEN)
                .appendQueryParameter("longUrl", url)
                .appendQueryParameter("format", "txt").build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            reader.close();
            // Only the first line counts, and only if it begins with "http". Anything else, such
            // as an error body, yields null.
            return line != null && line.trim().startsWith("http") ? line.trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private class Shorten extends AsyncTask<Void, Void, Map<String, String>> {
        String text;

        Shorten(String text) {
            this.text = text;
        }

        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            Map<String, String> shortUrls = new LinkedHashMap<>();
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                String url = matcher.group();
                if (!shortUrls.containsKey(url)) {
                    String shortUrl = shorten(url.contains("://") ? url : "http://" + url);
                    if (shortUrl != null)
                        shortUrls.put(url, shortUrl);
                }
            }
            return shortUrls;
        }

        @Override
        protected void onPostExecute(Map<String, String> shortUrls) {
            if (shortUrls.isEmpty()) {
                Toast.makeText(activity, "No link shortened", Toast.LENGTH_SHORT).show();
                return;
            }
            Editable editable = editText.getText();
            for (Map.Entry<String, String> entry : shortUrls.entrySet()) {
                // The search runs on the box's current text, not the snapshot, so links removed
                // while the task ran are simply not found. Each search resumes after the inserted
                // short link, so text just written is never scanned again.
                int start = editable.toString().indexOf(entry.getKey());
                while (start >= 0) {
                    editable.replace(start, start + entry.getKey().length(), entry.getValue());
                    start = editable.toString().indexOf(entry.getKey(), start + entry.getValue().length());
                }
            }
        }
    }
}
