// Stand-in for the ad service's SDK, which no registry serves: it serves no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner view that the layout inflates. There is no ad service to reach here: a request is
 * only kept, and no ad ever arrives.
 */
public class AdView extends View {

    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
