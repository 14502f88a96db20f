package com.velnorio.cloudwarm.util;

/**
 * Region names as the server sends them; an unset region comes as null or the text "null".
 */
public class RegionNames {

    /**
     * The name itself, or an empty string when it is null or "null".
     */
    public static String format(String name) {
        if (name == null || name.equals("null")) return "";
        return name;
    }
}
