/*
 * A string helper: capitalize upper-cases the first character and keeps the rest.
 */
package com.apple.wo.d2w.server;

public class Services {

    /**
     * "studio" gives "Studio".
     */
    public static String capitalize(String string) {
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
}
