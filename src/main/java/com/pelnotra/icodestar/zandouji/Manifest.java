/*
 * Holds the single permission string constant declared for this application.
 */
package com.pelnotra.icodestar.zandouji;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelnotra.icodestar.zandouji.permission.JPUSH_MESSAGE";
    }
}
