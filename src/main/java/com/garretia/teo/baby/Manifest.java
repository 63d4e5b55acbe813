/*
 * Holds one permission name as a string constant for code to reference.
 */
package com.garretia.teo.baby;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garretia.teo.baby.permission.C2D_MESSAGE";
    }
}
