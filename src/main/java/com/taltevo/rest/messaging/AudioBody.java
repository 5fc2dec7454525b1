/*
 * Describes an audio message body by URL and URI, with the duration kept as a String, so no unit
 * or number format is enforced here.
 */
package com.taltevo.rest.messaging;

public class AudioBody {
    private String url;
    private String duration;
    private String uri;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
