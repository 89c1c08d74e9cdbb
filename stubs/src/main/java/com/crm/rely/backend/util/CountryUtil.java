package com.crm.rely.backend.util;

/**
 * Stand-in for the shared library (com.crm.rely.backend) country helper.
 */
public class CountryUtil {

    /**
     * @return whether the country code names mainland China
     */
    public static boolean isCN(String country) {
        return "CN".equalsIgnoreCase(country) || "CHN".equalsIgnoreCase(country);
    }
}
