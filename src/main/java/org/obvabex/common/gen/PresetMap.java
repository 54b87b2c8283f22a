/*
 * Maps names to integer version numbers, filled once when the class is initialized from 70 put
 * calls whose keys come from StringDecoder.decode. Most entries store 1, and a few store larger
 * integers. The map is private, and getPresetFileVersion is the only way to read it. Lookups never
 * return null: a name that is not in the table gives 0. A caller can therefore tell an unknown
 * name (0) from a listed one (1 or more).
 */
package org.obvabex.common.gen;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class PresetMap {
    /**
     * Written only in the static block below and never exposed, so its contents are fixed after
     * class initialization.
     */
    private static final Map<String, Integer> presetVersions = new HashMap<>();
    static {
        // If two keys are equal, the later put wins and the map ends with fewer than 70 entries.
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1541597663);
        presetVersions.put(StringDecoder.decode(""), 1539673173);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1525064848);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1529057005);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1505129355);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
        presetVersions.put(StringDecoder.decode(""), 1);
    }

    public static Integer getPresetFileVersion(String file) {
        Integer version = presetVersions.get(file);
        // The conditional has an int branch, so the result is unboxed and then reboxed. When
        // version is null, only the 0 branch is evaluated and no unboxing exception occurs. For
        // example, a stored 1 gives 1, while an absent name or a null argument (HashMap.get
        // accepts null) gives 0.
        return version == null ? 0 : version;
    }
}
