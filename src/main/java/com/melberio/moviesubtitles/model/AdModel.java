/*
 * Holds one advertisement that SubtitleUtils.getAdFromRemote builds with Gson from the JSON keys
 * "image" and "appPackage". The boxed package-exists flag has no annotations, so it stays null
 * until its setter is called, unless the JSON carries a field of that same name.
 */
package com.melberio.moviesubtitles.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdModel {
    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("appPackage")
    private String appPackage;

    private Boolean packageExists;

    public Boolean getPackageExists() {
        return packageExists;
    }

    public void setPackageExists(Boolean packageExists) {
        this.packageExists = packageExists;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }
}
