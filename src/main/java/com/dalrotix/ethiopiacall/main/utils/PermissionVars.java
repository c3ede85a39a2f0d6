/*
 * Integer request codes; keep them distinct so callbacks can tell requests apart.
 */
package com.dalrotix.ethiopiacall.main.utils;

public class PermissionVars {
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 2;
}
