package com.evrovex.we_linked;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
