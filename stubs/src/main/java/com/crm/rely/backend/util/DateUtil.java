package com.crm.rely.backend.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the shared library (com.crm.rely.backend) date helper.
 */
public class DateUtil {

    public static String formatTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
