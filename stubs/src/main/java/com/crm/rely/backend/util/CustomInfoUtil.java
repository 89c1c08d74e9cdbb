package com.crm.rely.backend.util;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the shared library (com.crm.rely.backend) customer name helper.
 */
public class CustomInfoUtil {

    public static String getName(CustomInfoTable custom) {
        return getName(custom.getFirstName(), null, custom.getLastName());
    }

    /**
     * @return the given name parts that are not empty, joined by a space
     */
    public static String getName(String firstName, String middleName, String lastName) {
        return Arrays.stream(new String[]{firstName, middleName, lastName})
                .filter(Objects::nonNull).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.joining(" "));
    }
}
