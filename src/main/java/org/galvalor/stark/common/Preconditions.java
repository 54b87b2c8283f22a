package org.galvalor.stark.common;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Checks that answer false instead of throwing.
     */
    public static final class NoThrow {

        private NoThrow() {
        }

        public static boolean checkNotNull(Object value, String message) {
            return value != null;
        }
    }
}
