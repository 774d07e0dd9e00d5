package com.pelraria.lib.common.utils;

import android.text.format.DateUtils;

public final class DateUtils2 {

    /** True when the time, in milliseconds, falls on today's date. */
    public static boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    private DateUtils2() {
    }
}
