/*
 * Collects the new-banner settings through chained setters, each of which stores one value and
 * returns the same builder. DeviceSettingsMapper fills one from a row and passes it to
 * DeviceSettings.setNewBannersSettings. Fields that are never set keep the Java defaults false, 0
 * and null.
 */
package com.zenveria.android.pieces;

public class NewBannersBuilder {
    boolean active;
    int     activeDays;
    String  text;
    int textColor;
    int backgroundColor;

    public static NewBannersBuilder create() {
        return new NewBannersBuilder();
    }

    public NewBannersBuilder setActiveDays(int daysActive) {
        this.activeDays = daysActive;
        return this;
    }

    public NewBannersBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public NewBannersBuilder setActive(boolean active) {
        this.active = active;
        return this;
    }

    public NewBannersBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public NewBannersBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

}
