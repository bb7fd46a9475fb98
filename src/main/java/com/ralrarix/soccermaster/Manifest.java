/*
 * Holds custom permission name strings, nested like the platform's Manifest.permission class.
 */
package com.ralrarix.soccermaster;

/**
 * 记录一些自定义的permission,app中的权限,要记得注册
 */
public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE =
                "com.ralrarix.soccermaster.permission.MIPUSH_RECEIVE";
    }
}
