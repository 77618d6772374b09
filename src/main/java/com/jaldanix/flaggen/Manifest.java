package com.jaldanix.flaggen;

/**
 * Holds the permission name string for receiving C2DM messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive C2DM messages.
         */
        public static final String C2D_MESSAGE="com.jaldanix.flaggen.permission.C2D_MESSAGE";
    }
}
