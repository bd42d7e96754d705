/*
 * Holds a section's title and an Android color resource id for its text; both are set once in the
 * constructor and only read afterward.
 */
package com.zennovex.parking.model;

import androidx.annotation.ColorRes;

public class SectionItem {

    private String title;
    @ColorRes
    private int textColorRes;

    public SectionItem(String title, @ColorRes int textColorRes) {
        this.title = title;
        this.textColorRes = textColorRes;
    }
    public String getTitle() {
        return title;
    }
    public int getTextColorRes() {
        return textColorRes;
    }
}
