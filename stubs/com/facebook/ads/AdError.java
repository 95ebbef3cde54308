// Stand-in for Facebook Audience Network's AdError (an ad service whose SDK needs its servers).
// The stand-in ads never fail, so none is made.
package com.facebook.ads;

public class AdError {
}
