package com.dalberen;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
