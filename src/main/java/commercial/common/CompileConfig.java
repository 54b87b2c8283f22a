/*
 * Compile-time debug switch, fixed to false here.
 */
package commercial.common;

public class CompileConfig {

    public static final boolean DEBUG = false;

}
