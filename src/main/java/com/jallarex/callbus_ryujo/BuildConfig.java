package com.jallarex.callbus_ryujo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
