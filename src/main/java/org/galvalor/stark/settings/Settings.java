package org.galvalor.stark.settings;

/**
 * The ad library's settings that AdConfig holds.
 */
public class Settings {
}
