/*
 * Selects banners for a scene token by location and group strings. All three fields only have
 * setters here, and none is validated.
 */
package com.taltevo.rest.ui.banner;

public class GetBannersBySceneCommand {
    private String bannerLocation;
    private String bannerGroup;
    private String sceneToken;

    public void setBannerLocation(String bannerLocation) {
        this.bannerLocation = bannerLocation;
    }

    public void setBannerGroup(String bannerGroup) {
        this.bannerGroup = bannerGroup;
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }
}
