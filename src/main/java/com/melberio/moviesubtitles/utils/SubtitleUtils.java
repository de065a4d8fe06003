/*
 * Scrapes a subtitle website for movie search results and per-movie subtitle tables, fetches a
 * movie list and an ad description as JSON from remote URLs, and provides Android helpers for the
 * store, dialogs, locales, drawables and zip extraction. The scraping methods read pages line by
 * line, match fixed HTML markers and cut fields out at fixed character offsets, so they depend on
 * the exact page layout. getSubtitleList calls getAllSubtitleString and then prettyFormat, which
 * turns the one-line table into one tag per line before it is parsed. Failures are reported to
 * Crashlytics with locale details and become an empty list or null instead of being thrown, except
 * in extractZip. The download dialog and openSubtitleFolder use the same "Movie-Subtitles" folder
 * under external storage.
 */
package com.melberio.moviesubtitles.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberio.moviesubtitles.network.DataService;
import com.melberio.moviesubtitles.model.AdModel;
import com.melberio.moviesubtitles.model.Movie;
import com.melberio.moviesubtitles.model.Subtitle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class SubtitleUtils {

    /**
     * Used both as the Logcat tag and as the Crashlytics key that records which method failed.
     */
    private static final String LOG_TAG = SubtitleUtils.class.getSimpleName();

    /**
     * Opens the store listing for packageName through the market: scheme first, and falls back to
     * the web store page when no activity handles that scheme.
     */
    public static void openAppInStore(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of this app's back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Runs the search query built by DataService.buildUrl with parameter "q" and parses the result
     * page into at most 18 Movie objects. On an IOException the failure is logged and the movies
     * completed before it are returned, so the list can be partial or empty but is never null.
     */
    public static List<Movie> searchMovies(String movieName, Context context) {
        BufferedReader in = null;
        URL url = null;
        List<Movie> movies = new ArrayList<>();
        try {
            url = DataService.buildUrl("http://www.yifysubtitles.com/search", movieName, "q");
            in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String line;
            // Becomes true at the first line containing "media-list" and stays true, so every line
            // before it is ignored.
            boolean start = false;
            // One Movie is filled field by field across many lines and is added to the list only
            // when its closing </li> is seen.
            Movie movie = new Movie();
            int count = 0;
            while((line = in.readLine()) != null) {
                // Stops once 18 movies have been added, even if the page lists more.
                if(count == 18) break;
                if(line.contains("media-list")) {
                    start = true;
                }
                if(start) {
                    line = line.trim();
                    // Blank lines are skipped before any marker test, including the </li> and
                    // </ul> checks below.
                    if(line.length() == 0) continue;
                    if(line.contains("media-left media-middle")) {
                        int imageStart = line.indexOf("src") + 7;
                        int imageEnd = line.indexOf("alt") - 2;
                        movie.setImageSource("http://" + line.substring(imageStart, imageEnd));
                    }
                    else if(line.startsWith("<a href=\"/movie-imdb")) {
                        // Keeps the text after "imdb/" and drops the final two characters; for
                        // example, <a href="/movie-imdb/tt1234567"> gives tt1234567.
                        movie.setImdb(line.substring(line.indexOf("imdb")+5, line.length()-2));
                    }
                    else if(line.startsWith("<h3 class=\"media-heading")) {
                        // Keeps the text between the first > and the last five characters, which
                        // is the length of </h3>.
                        movie.setName(line.substring(line.indexOf(">")+1, line.length()-5 ));
                    }
                    else if(line.contains("itemprop=\"genre")) {
                        // Keeps the text after the first > and drops the last six characters of
                        // the trimmed line.
                        movie.setGenre(line.substring(line.indexOf(">")+1, line.length()-6));
                    }
                    else if(line.endsWith("year</small></span>")) {
                        // The year, runtime and rating branches all cut from the first > to a
                        // fixed distance from the line end (26, 25 and 26 characters), so any
                        // change in the surrounding markup shifts the extracted value.
                        movie.setYear(line.substring(line.indexOf(">")+1, line.length()-26));
                    }
                    else if(line.endsWith("min</small></span>")) {
                        String min = line.substring(line.indexOf(">")+1, line.length()-25);
                        // An empty runtime stays empty instead of becoming " min"; otherwise "120"
                        // becomes "120 min".
                        min = min.length()==0 ? "" : min + " min";
                        movie.setMin(min);
                    }
                    else if(line.endsWith("IMDB</small></span>")) {
                        movie.setRating(line.substring(line.indexOf(">")+1, line.length()-26));
                    }
                    else if(line.startsWith("<span class=\"movie-actors")) {
                        movie.setActors(line.substring(line.indexOf(">")+1, line.length()-7));
                    }
                    else if(line.startsWith("<span class=\"movie-desc")) {
                        movie.setDesc(line.substring(line.indexOf(">")+1, line.length()-7));
                    }
                    // This test sits outside the else-if chain, so the closing </li> commits the
                    // current Movie whatever matched above. The count rises only here.
                    if(line.startsWith("</li>")) {
                        movies.add(movie);
                        movie = new Movie();
                        count++;
                        continue;
                    }
                    // Reading stops at the end of the result list, so later content on the page is
                    // never parsed as movies.
                    if(line.contains("</ul>")) break;
                }
            }

        }
        catch (IOException e) {
            // The Crashlytics keys record the method, the URL (or "NULL" if it was never built),
            // and the device country and language.
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.movieSearchResult");
            Crashlytics.setString("URL", url != null ? url.toString() : "NULL");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Logging: SubtitleUtils.movieSearchResult throed exception " + (e.getMessage()==null ? "IOException: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);
        }
        finally {
            // Runs on success and on failure; an error while closing is only logged.
            if(in != null ) {
                try {
                    in.close();
                } catch (IOException e1) {
                    Crashlytics.log("Error closing BufferedReader in SubtitleUtils.movieSearchResult : " + (e1.getMessage()==null ? "IOException: SubtitleUtils" : e1.getMessage()));
                }
            }
        }
        return movies;
    }

    /**
     * Downloads the movie page for the IMDb code and returns the first line containing "All
     * subtitles", which must hold the whole subtitle table. Returns an empty string if no such
     * line exists or the download fails.
     */
    private static String getAllSubtitleString(String imdbCode) {
        BufferedReader in = null;
        String subtitleString = "";
        URL url = null;
        try {
            url = new URL("https://www.yifysubtitles.com/movie-imdb/" + imdbCode);
            in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if(line.contains("All subtitles")) {
                    subtitleString = line;
                    break;
                }
            }
        } catch (MalformedURLException e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getAllSubtitleString");
            Crashlytics.setString("URL", url != null ? url.toString() : "NULL");
            Crashlytics.log("Logging: SubtitleUtils.getAllSubtitleString throed exception " + (e.getMessage()==null ? "MalformedURLException: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);
        } catch (IOException e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getAllSubtitleString");
            Crashlytics.setString("URL", url != null ? url.toString() : "NULL");
            Crashlytics.log("Logging: SubtitleUtils.getAllSubtitleString throed exception " + (e.getMessage()==null ? "IOException: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);
        } finally {
            if(in != null ) {
                try {
                    in.close();
                } catch (IOException e1) {
                    Crashlytics.log("Error closing BufferedReader in SubtitleUtils.movieSearchResult : " + (e1.getMessage()==null ? "IOException: SubtitleUtils" : e1.getMessage()));
                }
            }
        }
        return subtitleString;
    }

    /**
     * Reparses the string as XML and writes it back through an identity transform with
     * indentation, so each element starts on its own line. Returns null if the input is not
     * well-formed XML or the transform fails.
     */
    private static String prettyFormat(String input, int indent) {
        try {
            Source xmlInput = new StreamSource(new StringReader(input));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The width is fixed here at 2 spaces; OutputKeys.INDENT below only turns indenting on
            // and does not set a width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(xmlInput, xmlOutput);
            return xmlOutput.getWriter().toString();
        } catch (Exception e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.prettyFormat");
            Crashlytics.log("Logging: SubtitleUtils.prettyFormat throed exception " + (e.getMessage()==null ? "Exception: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);
        }
        return null;
    }



    /**
     * Builds the subtitle list for one movie: it cuts the <table ...>...</table> markup out of the
     * line from getAllSubtitleString, pretty-prints it and walks the rows inside <tbody>. When no
     * table is found (for example, the page fetch returned ""), substring(-1, 6) throws and the
     * catch returns an empty list. The empty results come from Collections.emptyList() and cannot
     * be modified, unlike the ArrayList returned on success.
     */
    public static List<Subtitle> getSubtitleList(String imdbCode, Context context) {
        List<Subtitle> subtitles = new ArrayList<>();
        try {
            String temp = getAllSubtitleString(imdbCode);
            int tempStart = temp.indexOf("<table");
            // The +7 keeps "/table>" itself inside the cut; for example, a match at index 500
            // gives an end index of 507.
            int tempEnd = temp.indexOf("/table>") + 7;
            temp = temp.substring(tempStart, tempEnd);
            temp = prettyFormat(temp, 2);
            if(temp == null) {
                Crashlytics.setString(LOG_TAG, "SubtitleUtils.getSubtitleList");
                Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
                Crashlytics.setString("Country", currentLocale.getDisplayCountry());
                Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
                Crashlytics.log("Error getting subtitle list in SubtitleUtils.getSubtitleList,  prettyFormat failed:: "+imdbCode);
                return Collections.emptyList();
            }
            // After pretty-printing, each line is one tag or one text node, and the row parser
            // counts those lines.
            String[] tokens = temp.split("\n");
            boolean start = false;
            int count = 0;
            // count is the position of the current line within the current row, so cells are found
            // by position and not by tag name.
            Subtitle subtitle = new Subtitle();
            for(String token : tokens) {
                token = token.trim();
                // Rows are read only between the first <tbody> and the next </tbody>; the <tbody>
                // line itself is not counted.
                if(!start && "<tbody>".equals(token)) start = true;
                else if(start && "</tbody>".equals(token)) break;
                else if(start) {
                    if(count == 2) subtitle.setRating(token.substring(token.indexOf(">")+1, token.length()-7));
                    else if(count == 6) subtitle.setLanguage(token.substring(token.indexOf(">")+1, token.length()-7));
                    else if(count == 9) subtitle.setUrl(token.substring(10, token.length()-2));
                    else if(count == 10) {
                        // Strips the muted "subtitle" label and the closing </a> so that only the
                        // subtitle's title remains.
                        token = token.replace("<span class=\"text-muted\">subtitle</span> ", "");
                        token = token.replace("</a>", "");
                        subtitle.setName(token);
                    } else if("</tr>".equals(token)) {
                        // The row is committed at </tr>, and count is set to -1 so the increment
                        // below starts the next row at 0. A row without </tr> before </tbody> is
                        // dropped.
                        subtitles.add(subtitle);
                        subtitle = new Subtitle();
                        count = -1;
                    }
                    count++;
                }
            }
        } catch (Exception e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getSubtitleList");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Error getting subtitle list in SubtitleUtils.getSubtitleList(),  IMDB: "+imdbCode+" :: " +(e.getMessage()==null ? "Exception: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);
            return Collections.emptyList();
        }
        return subtitles;
    }

    /**
     * Downloads a JSON array from the Base64-encoded URL below and maps it to Movie objects.
     * Returns null on any failure, and Gson also returns null for empty content.
     */
    public static List<Movie> getMoviesFromRemote(Context context) {
        try {
            // Base64.decode turns the stored string back into the URL text at runtime; a malformed
            // result is reported through the MalformedURLException branch.
            byte[] data = "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL3JvYm9nY2Uvc3ViZGF0YS9tYXN0ZXIvbW92aWUuanNvbg==".getBytes("UTF-8");
            String urlString = new String(Base64.decode(data, Base64.DEFAULT));
            URL url = new URL(urlString);
            StringBuilder builder = new StringBuilder();
            // try-with-resources closes the reader even when reading fails; this reader uses the
            // platform default charset, whereas searchMovies reads as UTF-8.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
            }

            // The anonymous TypeToken subclass keeps the List<Movie> element type that erasure
            // would lose, so Gson builds Movie objects instead of maps.
            Type listType = new TypeToken<List<Movie>>() {}.getType();
            return new Gson().fromJson(builder.toString(), listType);
        } catch (MalformedURLException e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getMoviesFromRemote");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Logging: SubtitleUtils.getMoviesFromRemote throed exception " + (e.getMessage()==null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

        } catch (Exception e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getMoviesFromRemote");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Logging: SubtitleUtils.getMoviesFromRemote throed exception " + (e.getMessage()==null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Looks up a drawable by resource name and falls back to the one named "flag" when
     * getIdentifier returns 0. Returns 0 if "flag" is missing too.
     */
    public static int getDrawableId(Context context, String imageName ) {
        int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if(resId == 0 ) resId = context.getResources().getIdentifier("flag", "drawable", context.getPackageName());
        return resId;
    }

    /**
     * Returns true when the package manager knows packageName and false on NameNotFoundException;
     * the version name is logged along the way.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Log.i(LOG_TAG, String.valueOf(info.versionName));
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Follows the same fetch pattern as getMoviesFromRemote, but for a single JSON object mapped
     * to AdModel. The package-exists flag is not computed here, and the method returns null on
     * failure.
     */
    public static AdModel getAdFromRemote(Context context) {
        try {
            byte[] data = "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2FsYW16ZWVzaGFuL3plZXhmc2RJb1BvTG9EYXRhL21hc3Rlci9zdWJ0aXRsZUFkLmpzb24=".getBytes("UTF-8");
            String urlString = new String(Base64.decode(data, Base64.DEFAULT));
            URL url = new URL(urlString);
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
            }

            return new Gson().fromJson(builder.toString(), AdModel.class);

        } catch (MalformedURLException e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getAdFromRemote");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Logging: SubtitleUtils.getAdFromRemote threw exception " + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

        } catch (Exception e) {
            Crashlytics.setString(LOG_TAG, "SubtitleUtils.getAdFromRemote");
            Locale currentLocale = SubtitleUtils.getCurrentLocale(context);
            Crashlytics.setString("Country", currentLocale.getDisplayCountry());
            Crashlytics.setString("Language", currentLocale.getDisplayLanguage());
            Crashlytics.log("Logging: SubtitleUtils.getAdFromRemote threw exception " + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);
        }
        return null;
    }


    /**
     * Returns the first of the configuration's locales on Android N and later, the single
     * configuration locale before that, and the JVM default locale if reading the configuration
     * throws.
     */
    public static Locale getCurrentLocale(Context context) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                return context.getResources().getConfiguration().getLocales().get(0);
            } else{
                //noinspection deprecation
                return context.getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    /**
     * Shows an alert saying where the subtitle was saved, with a button that opens the subtitle
     * folder. wasExtracted is unboxed, so passing null throws NullPointerException.
     */
    public static void showDownloadedDialog(final Context context, String subtitleName, Boolean wasExtracted) {
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on; older versions get the default
        // dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        StringBuilder message = new StringBuilder();
        // This message is text only: it names the same folder that openSubtitleFolder builds, but
        // the file's presence is not checked.
        message.append("Downloaded to SdCard/").append("Movie-Subtitles").append("/").append(subtitleName);
        if(wasExtracted) message.append(", and extracted 'SRT' file from zip.");
        builder.setTitle("Subtitle Downloaded").setMessage(message.toString())
                .setPositiveButton("OPEN FOLDER", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openSubtitleFolder(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog; the listener adds no behaviour.
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setIcon(android.R.drawable.ic_menu_gallery)
                .show();
    }

    /**
     * Tries to open the "Movie-Subtitles" folder on external storage with a generic folder VIEW
     * intent. If no installed app resolves the intent, a dialog offers to install a file explorer
     * from the store.
     */
    private static void openSubtitleFolder(final Context context) {
        String location = Environment.getExternalStorageDirectory().getPath() + File.separator + "Movie-Subtitles" + File.separator;
        Uri uri = Uri.parse(location);
        Log.i(LOG_TAG, uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // "resource/folder" is a MIME type that only some file managers register for, so whether
        // the intent resolves depends on the installed apps.
        intent.setDataAndType(uri, "resource/folder");
        PackageManager packageManager = context.getPackageManager();

        // Checking resolution first avoids the ActivityNotFoundException that startActivity throws
        // when nothing handles the intent.
        if (intent.resolveActivityInfo(packageManager, 0) != null) {
            context.startActivity(intent);
        } else {
            AlertDialog.Builder builder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle("No file explorer found").setMessage("Please install 'ES File Explorer' or a file explorer of your choice.")
                    .setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Sends the user to the store page of the suggested file explorer
                            // through openAppInStore.
                            openAppInStore(context, "com.estrongs.android.pop");
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    /**
     * True only for codes 2, 5 and 8; every other value, including 0 and negatives, returns false.
     */
    public static boolean isRetryCode(int retryCode) {
        return retryCode == 2
                || retryCode == 5
                || retryCode == 8;
    }

    /**
     * Unpacks every entry of the zip file into the directory to, creating folders as needed and
     * overwriting files with the same name. It throws IOException and stops when an entry would
     * resolve outside to, leaving files already written in place.
     */
    public static void extractZip(File subtitleFileName, File to) throws IOException {
        ZipInputStream stream = new ZipInputStream(new BufferedInputStream(new FileInputStream(subtitleFileName)));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and symbolic links, so an entry such as ../x.srt fails
            // the prefix test below.
            String basePath = to.getCanonicalPath();
            // Appending the separator stops a sibling such as /sd/subs2 from passing a prefix test
            // against /sd/subs.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            while ((entry = stream.getNextEntry()) != null) {
                File file = new File(to, entry.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                // For a file entry the parent folder is created first; if mkdirs fails on a
                // missing folder, the whole extraction stops.
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (entry.isDirectory())
                    continue;
                // stream.read returns -1 at the end of the current entry, so each file receives
                // only its own bytes; output is closed even if a write fails.
                FileOutputStream output = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = stream.read(buffer)) != -1)
                        output.write(buffer, 0, read);
                } finally {
                    output.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the wrapped buffered and file input streams.
            stream.close();
        }
    }
}
