/*
 * Holds one movie as Gson reads it from JSON and writes it back. Each field's JSON key is fixed by
 * @SerializedName, so the Java names can change but the keys must match the data. Every value is
 * kept as a string, including year, running time and rating. The tests pass a Movie to the
 * subtitle screen as JSON and read its imdb back.
 */
package com.melberio.moviesubtitles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One movie of the search results. Gson carries it between the screens as JSON, and reads the
 * remote movie list into it, through the keys below.
 */
public class Movie {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("year")
    private String year;

    @Expose
    @SerializedName("genre")
    private String genre;

    @Expose
    @SerializedName("min")
    private String min;

    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("actors")
    private String actors;

    @Expose
    @SerializedName("imageSource")
    private String imageSource;

    /**
     * The code read back from the "movie" extra on the subtitle screen.
     */
    @Expose
    @SerializedName("imdb")
    private String imdb;

    /**
     * There is no getter, but Gson reads and writes the field directly, so it still travels in the
     * JSON.
     */
    @Expose
    @SerializedName("desc")
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getImdb() {
        return imdb;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
