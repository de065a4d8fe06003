/*
 * Builds an HTTP GET URL with one query parameter and reads the whole response body as a string.
 * searchSubtitles chains the two: it adds the search text as the mov parameter of a fixed search
 * endpoint and returns the fetched body. URL-building and I/O failures are reported to Crashlytics
 * with the inputs attached, and callers receive null.
 */
package com.melberio.moviesubtitles.network;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class DataService {

    private static final String TAG = DataService.class.getSimpleName();


    /**
     * The Uri builder percent-encodes the query value, so "the matrix" becomes mov=the%20matrix;
     * the method returns null if the result is not a valid URL.
     */
    public static URL buildUrl(String baseUrl, String query, String queryParam) {
        Uri builtUri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter(queryParam, query)
                .build();
        URL url = null;
        try {
            url = new URL(builtUri.toString());
        } catch (MalformedURLException e) {
            Crashlytics.setString(TAG, "DataService.buildUrl");
            Crashlytics.setString("baseUrl", baseUrl);
            Crashlytics.setString("query", query);
            Crashlytics.setString("queryParam", queryParam);
            Crashlytics.log("Logging: DataService.buildUrl throed exception " + (e.getMessage()==null? "MalformedURLException":e.getMessage()));
            Crashlytics.logException(e);
        }
        return url;
    }

    public static String fetchResponse(URL url) {
        HttpURLConnection urlConnection = null;
        try {
            // Must be called off the main thread, because opening and reading the connection
            // block.
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();

            Scanner scanner = new Scanner(in);
            // The \A delimiter matches only the start of input, so the first token is the entire
            // body.
            scanner.useDelimiter("\\A");

            if (scanner.hasNext()) {
                return scanner.next();
            } else {
                // An empty body gives null, the same result as a failure.
                return null;
            }
        } catch (IOException e) {
            Crashlytics.setString(TAG, "DataService.getResponseFromHttpUrl");
            Crashlytics.setString("URL", url != null ? url.toString(): "NULL");
            Crashlytics.log("Logging: DataService.getResponseFromHttpUrl throed exception " + (e.getMessage()==null? "IOException":e.getMessage()));
            Crashlytics.logException(e);
            return null;
        } finally {
            if (urlConnection != null) {
                // Runs after either return, releasing the connection whether the read succeeded or
                // failed.
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Build the search url with the provided query, fetch and return the response.
     *
     * @param query to search for
     * @return response in the form of string else null
     */
    public static String searchSubtitles(String query){
        // For a query such as "avatar" this requests the endpoint with mov=avatar and returns the
        // raw body, or null.
        URL url = buildUrl("http://www.yifysubtitles.com/ajax_search.php", query, "mov");
        return fetchResponse(url);
    }

}
