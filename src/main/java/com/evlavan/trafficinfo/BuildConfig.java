package com.evlavan.trafficinfo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
