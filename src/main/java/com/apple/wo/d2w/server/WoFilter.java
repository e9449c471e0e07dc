package com.apple.wo.d2w.server;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the component folders of a directory, such as "MovieList.wo".
 */
class WoFilter implements FilenameFilter {

    public boolean accept(File directory, String name) {
        return name.endsWith(".wo");
    }
}
