package com.nabinbhandari.android.permissions;

/** Stand-in for the permissions library's PermissionHandler: told once every permission is granted. */
public abstract class PermissionHandler {

    public abstract void onGranted();
}
