package com.rallerel.lawahdtvhop;

/**
 * One promoted app of the home screen: its name, APK download URL and logo URL.
 */
public class AppListItem {
    private String appName;
    private String appUrl;
    private String logoUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
