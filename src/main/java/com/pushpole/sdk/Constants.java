package com.pushpole.sdk;

public final class Constants {
    /** Looks up a hidden string; the strings were stripped, so it gives its argument back. */
    public static String a(String s) {
        return s;
    }
}
