package com.taltevo.android.browser;

/**
 * One row of the path table: how a namespace opens (type 1 web page, 2 activity, 3 fragment) and
 * for which web version.
 */
public class PathConfig {
    public int _id;
    public String namespace;
    public int type;
    public float version;
    public String path;
    public String name;
    public String icon;
    public String remark;
    public int loginAccount;
    public int tableVersion;
}
