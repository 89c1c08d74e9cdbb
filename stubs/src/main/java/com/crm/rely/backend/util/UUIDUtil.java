package com.crm.rely.backend.util;

import java.util.UUID;

/**
 * Stand-in for the shared library (com.crm.rely.backend) id helper.
 */
public class UUIDUtil {

    /**
     * @return a random UUID without dashes
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
