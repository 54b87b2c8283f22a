/*
 * Holds a fixed table of string-to-string pairs, filled once when the class is initialized. It
 * also holds a constant format number, 1, that getVersion reports separately. The table is built
 * from 21 put calls whose keys and values come from StringDecoder.decode. Nothing else in the
 * class writes to it. getDependenciesVersionInfo returns the internal map itself.
 */
package org.obvabex.common.gen;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class DependencyVersionInfoMap {
    /**
     * A plain HashMap, written only in the static block. Class initialization finishes before any
     * caller can reach it.
     */
    private static final Map<String, String> dependencyVersions = new HashMap<>();

    /**
     * Reported as is by getVersion and not derived from the map contents.
     */
    private static final int VERSION = 1;

    public static int getVersion() {
        return VERSION;
    }

    static {
        // A later put with an equal key overwrites the earlier one, so the map holds at most 21
        // entries.
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
        dependencyVersions.put(StringDecoder.decode(""),StringDecoder.decode(""));
    }

    public static Map<String, String> getDependenciesVersionInfo() {
        // Returns the live map, not a copy. A put or remove by one caller changes what every later
        // caller sees, and concurrent writers are not synchronized.
        return dependencyVersions;
    }
}
