package org.obvabex.common.env;

/**
 * A global config prop set. No build here holds one: the test hook that hands it out returns null.
 */
public class BasicProp {
}
