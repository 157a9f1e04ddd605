// Stand-in for the ad service's SDK, which no registry serves: it serves no ads.
package com.google.ads;

/**
 * What an AdView asks the ad service for.
 */
public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private boolean testing;

    public void setTesting(boolean testing) {
        this.testing = testing;
    }
}
