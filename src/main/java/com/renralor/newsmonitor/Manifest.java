/*
 * Holds the custom permission name string used for JPush messages.
 */
package com.renralor.newsmonitor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renralor.newsmonitor.permission.JPUSH_MESSAGE";
    }
}
