/*
 * Holds one permission name as a static string constant.
 */
package jp.brirorex.psmap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.brirorex.psmap.permission.C2D_MESSAGE";
    }
}
