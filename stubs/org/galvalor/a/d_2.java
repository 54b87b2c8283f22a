package org.galvalor.a;

import org.obvabex.common.env.PropFileImpl;

/**
 * Stand-in for the ad service's prop reader: the value of key in the prop file, or def.
 */
public final class d_2 {

    private d_2() {
    }

    public static String a(PropFileImpl props, String key, String def) {
        return props.get(key, def);
    }
}
