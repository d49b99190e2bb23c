package com.cydevan.amazingalex.trial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
