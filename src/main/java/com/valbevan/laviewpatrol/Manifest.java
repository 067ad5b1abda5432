/*
 * Holds the custom permission name strings declared for this app package, for use from code.
 */
package com.valbevan.laviewpatrol;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valbevan.laviewpatrol.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.valbevan.laviewpatrol.permission.JPUSH_MESSAGE";
    }
}
