package com.melrorix.volumelock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
