/*
 * Mutable holder pairing an int icon_picture with a numtype string, each exposed through a plain
 * getter and setter; toString prints both values, and unset fields read as 0 and null.
 */
package com.zendabex.codebook.bean;

public class ChangeIconBean {

    private int icon_picture;
    private String numtype;

    public int getIcon_picture() {
        return icon_picture;
    }

    public void setIcon_picture(int icon_picture) {
        this.icon_picture = icon_picture;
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
                "icon_picture=" + icon_picture +
                ", numtype=" + numtype +
                '}';
    }
}
