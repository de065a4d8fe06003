/*
 * Holds one suggestion as Gson reads it. With only getters, its fields are set by Gson or stay
 * null, as in new MovieAC().
 */
package com.melberio.moviesubtitles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One autocomplete suggestion: Gson fills the title and the IMDb code from the JSON keys of the
 * same names.
 */
public class MovieAC {
    @Expose
    @SerializedName("movie")
    private String movie;

    @Expose
    @SerializedName("imdb")
    private String imdb;

    public String getMovie() {
        return movie;
    }

    public String getImdb() {
        return imdb;
    }
}
