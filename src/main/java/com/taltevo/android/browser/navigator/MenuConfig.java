package com.taltevo.android.browser.navigator;

/**
 * A toolbar menu item a page asks for: its title and icon (a MenuDefaultIcon code or an image
 * URL; alphaImage is used on a transparent toolbar).
 */
public class MenuConfig {
    public String title;
    public String image;
    public String alphaImage;
}
