package com.lody.virtual.remote;

/**
 * Stand-in for VirtualApp's InstallResult (the virtual-app engine is a host program): how an
 * install into the virtual space went.
 */
public class InstallResult {

    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;
}
