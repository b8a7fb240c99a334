/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.zenvaza.ranosys;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenvaza.ranosys.permission.C2D_MESSAGE";
    }
}
