/*
 * Loads a test banner into an AdView on the UI thread and reveals it only if the menu screen is
 * showing when the ad arrives. hideAd removes it from view again.
 */
package com.velmetor.batgirl.logic;

import android.view.View;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.screen.MenuScreen;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Calls banner ads on request.
 */
public class AdManager {

    private AdView adView;

    public AdManager(AdView adView) {
        this.adView = adView;
    }

    public void showAd() {
        // AdView is an Android view, so loading it and setting its listener are posted to the
        // activity's UI thread, which lets showAd be called from game threads.
        GameContext.getInstance().getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest();
                // Testing mode requests test ads instead of live ones.
                adRequest.setTesting(true);
                adView.loadAd(adRequest);
                // The listener is set after loadAd but in the same UI-thread task, so an ad
                // delivered by callback later on that thread still reaches it.
                adView.setAdListener(new AdListener() {
                    public void onReceiveAd(Ad ad) {
                        // The player may have left the menu before the ad loads; in that case the
                        // view stays hidden.
                        if (GameContext.getInstance().getScreen() instanceof MenuScreen) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onPresentScreen(Ad ad) {
                        // do nothing
                    }

                    public void onLeaveApplication(Ad ad) {
                        // do nothing
                    }

                    // A failed request leaves visibility unchanged; a later showAd call sends a
                    // new request.
                    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                        // do nothing               
                    }

                    public void onDismissScreen(Ad ad) {
                        // do nothing
                    }
                });
            }
        });
    }

    public void hideAd() {
        // GONE also takes the view out of layout, unlike INVISIBLE.
        adView.setVisibility(View.GONE);
    }

    public AdView getAdView() {
        return adView;
    }
}
