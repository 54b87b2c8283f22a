package com.chaos.library.factory;

/**
 * Replacement for the JS bridge's factory: makes an engine of the asked type.
 */
public final class JsEngineFactory {

    private static final JsEngineFactory INSTANCE = new JsEngineFactory();

    private JsEngineFactory() {
    }

    public static JsEngineFactory getInstance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }
}
