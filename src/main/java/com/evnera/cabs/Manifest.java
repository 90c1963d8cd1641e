/*
 * Holds one permission name as a constant string for code that refers to it.
 */
package com.evnera.cabs;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evnera.cabs.permission.JPUSH_MESSAGE";
    }
}
