// Stand-in for Flurry's ad error type (plain ad-service stand-in; the served ads AAR is not used).
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
