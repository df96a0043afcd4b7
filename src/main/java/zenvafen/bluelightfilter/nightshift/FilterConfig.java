/*
 * Holds fixed filter tables shared across the app: color temperatures and ARGB overlay colors,
 * selected by index.
 */
package zenvafen.bluelightfilter.nightshift;

public class FilterConfig {
    /**
     * Eight entries, read by position; their length differs from filterColors.
     */
    public static final int[] colorTemperatures =
            new int[]{
                    0,
                    3200,
                    3300,
                    4500,
                    3200,
                    2700,
                    3200,
                    500
            };

    /**
     * Colors are in ARGB form, with the alpha byte fully opaque in every entry.
     */
    public static final int[] filterColors = new int[] {
            0xff000000,
            0xffffa000,
            0xffb9df00,
            0xffff3800,
            0xffffa000
    };
}
