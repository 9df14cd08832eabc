/*
 * A single-method callback, so a lambda can supply it.
 */
package com.synerel.ad;

/**
 * 广告回调: the guarded action runs once the ad is closed.
 */
public interface AdListener {
    void onAdClosed();
}
