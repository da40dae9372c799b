/*
 * Mutable holder pairing an int theme_picture with a numtype string through plain getters and
 * setters; the int stays 0 and the string null until set, and toString prints both.
 */
package com.zendabex.codebook.bean;

public class ChangeThemeBean {

    private int theme_picture;
    private String numtype;

    public int getTheme_picture() {
        return theme_picture;
    }

    public void setTheme_picture(int theme_picture) {
        this.theme_picture = theme_picture;
    }

    public String getNumtype() {
        return numtype;
    }

    public void setNumtype(String numtype) {
        this.numtype = numtype;
    }

    @Override
    public String toString() {
        return "ChangeThemeBean{" +
                "theme_picture=" + theme_picture +
                ", numtype=" + numtype +
                '}';
    }
}
