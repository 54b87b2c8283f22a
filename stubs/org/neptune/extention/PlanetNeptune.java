package org.neptune.extention;

/**
 * Stand-in for the neptune library's activity-start hook; the library's back end is not rebuilt,
 * so it counts the starts that it is told of.
 */
public final class PlanetNeptune {

    public static int starts;

    private PlanetNeptune() {
    }

    public static void c() {
        starts++;
    }
}
