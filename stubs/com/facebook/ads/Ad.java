// Stand-in for Facebook Audience Network's Ad (an ad service whose SDK needs its servers).
package com.facebook.ads;

public interface Ad {
}
