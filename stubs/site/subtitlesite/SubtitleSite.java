package subtitlesite;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the subtitles website that the app reads, which can't be reached here. Every answer
 * is built from movies.json beside this file, in the page forms that SubtitleUtils and DataService
 * parse: the search page, the autocomplete JSON, a movie's page with its subtitle table, and a
 * subtitle's zip holding a generated .srt. install() points the app's own addresses at it; every
 * other host is refused, as on a device that is offline, unless OTHER_HOSTS is set.
 */
public class SubtitleSite {

    public static final String HOST = "www.yifysubtitles.com";

    /**
     * While this system property is set, every other host answers with its value: a test of a
     * call whose address the app hides answers it without naming the address. It is read for the
     * whole JVM, as the handlers are.
     */
    public static final String OTHER_HOSTS = "subtitlesite.otherHosts";

    private static final List<Map<String, Object>> MOVIES = new Gson().fromJson(
            new InputStreamReader(SubtitleSite.class.getResourceAsStream("movies.json"), StandardCharsets.UTF_8),
            new TypeToken<List<Map<String, Object>>>() {}.getType());

    /** Installs the http and https handlers once per JVM; a later call finds them in place. */
    public static void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol ->
                    protocol.equals("http") || protocol.equals("https") ? new Handler() : null);
        } catch (Error alreadyInstalled) {
            // The factory is set for the whole JVM, and is already this one.
        }
    }

    /** The body of a page of the site, or null where the site has no such page. */
    private static byte[] answer(String path, String query) throws IOException {
        if (path.equals("/search")) {
            return searchPage(param(query, "q")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ajax_search.php")) {
            List<Map<String, String>> suggestions = new ArrayList<>();
            for (Map<String, Object> movie : matching(param(query, "mov"))) {
                suggestions.add(Map.of("movie", (String) movie.get("name"), "imdb", (String) movie.get("imdb")));
            }
            return new Gson().toJson(suggestions).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/movie-imdb/")) {
            for (Map<String, Object> movie : MOVIES) {
                if (path.equals("/movie-imdb/" + movie.get("imdb"))) {
                    return moviePage(movie).getBytes(StandardCharsets.UTF_8);
                }
            }
        } else if (path.startsWith("/subtitle/") && path.endsWith(".zip")) {
            for (Map<String, Object> movie : MOVIES) {
                for (Map<String, String> subtitle : subtitles(movie)) {
                    if (path.equals("/subtitle/" + slug(subtitle) + ".zip")) {
                        return zip(movie, subtitle);
                    }
                }
            }
        }
        return null;
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static List<Map<String, Object>> matching(String text) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> movie : MOVIES) {
            if (((String) movie.get("name")).toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                found.add(movie);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> subtitles(Map<String, Object> movie) {
        return (List<Map<String, String>>) movie.get("subtitles");
    }

    private static String slug(Map<String, String> subtitle) {
        return (subtitle.get("name") + "-" + subtitle.get("language")).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
    }

    private static String searchPage(String text) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><title>Search</title></head>\n<body>\n"
                + "<ul class=\"media-list\">\n");
        for (Map<String, Object> movie : matching(text)) {
            page.append("<li class=\"media media-movie-clickable\">\n")
                    .append("<div class=\"media-left media-middle\"><img class=\"media-object\" src=\"//").append(HOST)
                    .append("/images/").append(movie.get("imdb")).append(".jpg\" alt=\"").append(movie.get("name")).append("\"></div>\n")
                    .append("<div class=\"media-body\">\n")
                    .append("<a href=\"/movie-imdb/").append(movie.get("imdb")).append("\">\n")
                    .append("<h3 class=\"media-heading\">").append(movie.get("name")).append("</h3>\n")
                    .append("</a>\n")
                    .append("<div itemprop=\"genre\">").append(movie.get("genre")).append("</div>\n")
                    .append("<span class=\"movinfo-section\">").append(movie.get("year")).append("<small>year</small></span>\n")
                    .append("<span class=\"movinfo-section\">").append(movie.get("min")).append("<small>min</small></span>\n")
                    .append("<span class=\"movinfo-section\">").append(movie.get("rating")).append("<small>IMDB</small></span>\n")
                    .append("<span class=\"movie-actors\">").append(movie.get("actors")).append("</span>\n")
                    .append("<span class=\"movie-desc\">").append(movie.get("desc")).append("</span>\n")
                    .append("</div>\n</li>\n");
        }
        return page.append("</ul>\n</body>\n</html>\n").toString();
    }

    /** The whole subtitle table stands on the line that holds "All subtitles". */
    private static String moviePage(Map<String, Object> movie) {
        StringBuilder table = new StringBuilder("<div class=\"table-responsive\"><h4>All subtitles:</h4>"
                + "<table class=\"table other-subs\"><thead><tr><th>Rating</th><th>Language</th><th>Release</th></tr></thead><tbody>");
        int id = 0;
        for (Map<String, String> subtitle : subtitles(movie)) {
            table.append("<tr data-id=\"").append(++id).append("\">")
                    .append("<td class=\"rating-cell\"><span class=\"label\">").append(subtitle.get("rating")).append("</span></td>")
                    .append("<td class=\"flag-cell\"><span class=\"flag\"></span><span class=\"sub-lang\">")
                    .append(subtitle.get("language")).append("</span></td>")
                    .append("<td><a href=\"/subtitles/").append(slug(subtitle)).append("\"><span class=\"text-muted\">subtitle</span> ")
                    .append(subtitle.get("name")).append("</a></td></tr>");
        }
        return "<!DOCTYPE html>\n<html>\n<head><title>" + movie.get("name") + " subtitles</title></head>\n<body>\n<h2>"
                + movie.get("name") + "</h2>\n" + table + "</tbody></table></div>\n</body>\n</html>\n";
    }

    private static byte[] zip(Map<String, Object> movie, Map<String, String> subtitle) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(subtitle.get("name") + ".srt"));
            zip.write(("1\n00:00:01,000 --> 00:00:04,000\n" + movie.get("name") + " (" + subtitle.get("language") + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String otherHosts = System.getProperty(OTHER_HOSTS);
            // Refusal comes already from url.openConnection(), whereas a real unreachable host
            // fails only on connect or getInputStream.
            if (!HOST.equals(url.getHost()) && otherHosts == null) {
                throw new UnknownHostException(url.getHost());
            }
            // No status line or header is ever set, so getResponseCode gives -1 and getContentType
            // null, where a real server answers 200 and a type; a missing page throws
            // FileNotFoundException from getInputStream, as the JDK's client does for a 404.
            return new HttpURLConnection(url) {
                @Override
                public InputStream getInputStream() throws IOException {
                    // The request method and headers are ignored, and getOutputStream is not
                    // overridden, so no request body can be sent.
                    byte[] body = HOST.equals(url.getHost()) ? answer(url.getPath(), url.getQuery())
                            : otherHosts.getBytes(StandardCharsets.UTF_8);
                    if (body == null) {
                        throw new FileNotFoundException(url.toString());
                    }
                    return new ByteArrayInputStream(body);
                }

                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }
    }
}
