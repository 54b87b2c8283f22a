package app.log;

import android.util.LruCache;

/**
 * Get information from the call stack for the logger tag.
 *
 */
public final class LogCaller {

    /**
     * Package of this class. When it is null, every class counts as outside the package.
     */
    private static String packageName;

    static {
        Package pack = LogCaller.class.getPackage();
        if (pack == null) {
            packageName = null;
        } else {
            packageName = pack.getName();
        }
    }

    /**
     * A cache for logger tag.
     */
    private static final LruCache<String, Boolean> loggableCache;

    static {
        // Caches up to 100 class names, so Class.forName and the hierarchy walk run once for each
        // name.
        loggableCache = new LruCache<String, Boolean>(100) {
            @Override
            protected final Boolean create(String key) {
                return isLoggable(key);
            }

            // True when the class, or any superclass, is in this package or implements an
            // interface from it. A class that cannot be loaded gives false.
            private Boolean isLoggable(final String classname) {
                try {
                    final Class<?> klass = Class.forName(classname);
                    if (hasPackageInterface(klass)) {
                        return true;
                    } else {
                        Class<?> superKlass = klass.getSuperclass();
                        while (superKlass != null) {
                            if (!isOutsidePackage(superKlass.getName()) || hasPackageInterface(superKlass)) {
                                return true;
                            }
                            superKlass = superKlass.getSuperclass();
                        }
                    }
                    return false;
                } catch (final Exception e) {
                    return false;
                }
            }

            private boolean hasPackageInterface(final Class<?> clazz) {
                if (clazz == null) {
                    return false;
                }

                final Class<?>[] interfaces = clazz.getInterfaces();
                if (interfaces == null || interfaces.length == 0) {
                    return false;
                }

                for (Class<?> inter : interfaces) {
                    if (isOutsidePackage(inter.getName())) {
                        continue;
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Check the class is outside of this package.
     *
     * @param className the full name of class.
     * @return true if the class is outside of this package.
     */
    public static boolean isOutsidePackage(String className) {
        // A plain prefix test, so a package whose name merely begins with this one also counts as
        // inside.
        return packageName == null || !className.startsWith(packageName);
    }

    /**
     * Find the class name according to the stack trace.
     *
     * @return the class name.
     */
    private static String findCallerClassName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        // Index 3 skips the stack-trace call itself and the first frames of this lookup.
        for (int i = 3; i < sts.length; ++i) {
            String s = sts[i].getClassName();
            if (!isOutsidePackage(s)) {
                continue;
            }
            // Checks the logger tag.
            if (loggableCache.get(s)) {
                continue;
            }
            // Found it.
            return s;
        }
        // Used when every frame belongs to the logging code.
        return "Cat";
    }

    /**
     * Find the simple name according to the stack trace.
     *
     * @return the simple name.
     */
    public static String getCallerSimpleName() {
        String full = findCallerClassName();
        String[] splits = full.split("\\.");
        // "a.b.Foo" gives "Foo".
        return (splits.length == 0) ? full : splits[splits.length - 1];
    }

    /**
     * Find the package name according to the stack trace.
     *
     * @return the package name.
     */
    public static String getCallerPackage() {
        String full = findCallerClassName();
        String[] splits = full.split("\\.");
        // Drops the last dot segment: "a.b.Foo" gives "a.b". A name without dots is returned
        // whole.
        return (splits.length > 1) ? full.substring(0, full.length() - 1 - splits[splits.length - 1].length()) : (full);
    }

}
