package com.obbetix.StarWatch_Beast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
