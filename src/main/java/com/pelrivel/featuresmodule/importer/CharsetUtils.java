package com.pelrivel.featuresmodule.importer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset of an import file, by the name the user picked.
 */
public final class CharsetUtils {
    private CharsetUtils() {
    }

    /**
     * UTF-8 when the name is empty or names no charset this device knows.
     */
    public static Charset getCharset(String name) {
        if (name == null || name.trim().isEmpty()) {
            return StandardCharsets.UTF_8;
        }
        // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException, both
        // IllegalArgumentException, so one catch covers bad and unknown names.
        try {
            return Charset.forName(name.trim());
        } catch (IllegalArgumentException e) {
            CsvParseUtils.log("Unknown charset " + name);
            return StandardCharsets.UTF_8;
        }
    }
}
