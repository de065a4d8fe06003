/*
 * Holds one subtitle row, filled through its setters, with no Gson annotations. Every value is
 * text, so a rating that is not a number is stored as it comes.
 */
package com.melberio.moviesubtitles.model;

/**
 * One row of a movie's subtitle table. The url is the site path of the subtitle page, such as
 * "subtitles/name".
 */
public class Subtitle {
    private String rating;
    private String language;
    private String url;
    private String name;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
