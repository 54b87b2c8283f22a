package com.chaos.library.config;

/**
 * Replacement for the JS bridge's plugin declaration: the name that the page calls and the class.
 */
public class PluginConfig {

    public final String name;
    public final String className;

    public PluginConfig(String name, String className) {
        this.name = name;
        this.className = className;
    }
}
