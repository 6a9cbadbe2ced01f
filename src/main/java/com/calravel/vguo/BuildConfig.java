package com.calravel.vguo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
