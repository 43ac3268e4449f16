/*
 * Holds one local notification's title, content, and the date, hour and minute it should show, all
 * as strings.
 */
package com.branelin.sdk.push;

import com.base.IPublic;

/**
 * A local notification: its title, content, and when to show it (date as yyyyMMdd, hour 0-23,
 * minute 0-59, all as text).
 */
public class BranelinSDKLocalMsg implements IPublic {

    private final String title;
    private final String content;
    private final String date;
    /**
     * Title, content and date are fixed at construction, while hour and minute can be changed
     * afterwards through their setters.
     */
    private String hour;
    private String min;

    /**
     * Values are stored as given with no format or range check, so a caller must pass the date as
     * yyyyMMdd and the hour and minute within range.
     */
    public BranelinSDKLocalMsg(String title, String content, String date, String hour, String min) {
        this.title = title;
        this.content = content;
        this.date = date;
        this.hour = hour;
        this.min = min;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
