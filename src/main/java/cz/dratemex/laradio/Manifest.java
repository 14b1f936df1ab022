/*
 * Holds this package's custom C2D_MESSAGE permission name as a constant.
 */
package cz.dratemex.laradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cz.dratemex.laradio.permission.C2D_MESSAGE";
    }
}
