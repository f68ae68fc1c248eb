/*
 * Holds the names of two custom push-message permissions as string constants, grouped in a nested
 * permission class.
 */
package com.fennovel.app;

public final class Manifest {
    public static final class permission {

        public static final String MIPUSH_RECEIVE = "com.fennovel.tailing.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE = "com.fennovel.tailing.permission.JPUSH_MESSAGE";
    }
}
