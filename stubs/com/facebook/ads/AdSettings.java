// Stand-in for Facebook Audience Network's AdSettings (an ad service whose SDK needs its servers).
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
