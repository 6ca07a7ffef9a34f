/*
 * Exposes the GCM C2D_MESSAGE permission name as a string constant.
 */
package ru.lorneno.lorneno;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.softgears.lorneno.gcm.permission.C2D_MESSAGE";
    }
}
