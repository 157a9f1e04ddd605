// Stand-in for the ad service's SDK, which no registry serves: it serves no ads.
package com.google.ads;

/**
 * An ad that an AdView received.
 */
public interface Ad {
}
