// Stand-in for the ad service's SDK, which no registry serves: it serves no ads.
package com.google.ads;

/**
 * Callbacks of an AdView about its ads.
 */
public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
