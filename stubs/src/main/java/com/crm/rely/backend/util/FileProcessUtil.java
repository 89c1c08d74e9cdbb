package com.crm.rely.backend.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the shared library (com.crm.rely.backend) file helper.
 */
public class FileProcessUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * @return the path, after creating its missing parent folders
     */
    public static Path getPath(String path) throws IOException {
        Path target = Paths.get(path);
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        return target;
    }
}
