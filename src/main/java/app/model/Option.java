/*
 * A fixed set of five options, each with a numeric code and enabled and hidden flags. VALUES lists
 * them so that each option's index equals its code.
 */
package app.model;

public class Option {
    public static final Option OPTION_0 = new Option(0, true, false);
    /**
     * OPTION_1 is the only hidden option.
     */
    @Deprecated
    public static final Option OPTION_1 = new Option(1, true, true);
    /**
     * OPTION_2 is the only disabled option.
     */
    public static final Option OPTION_2 = new Option(2, false, false);
    public static final Option OPTION_3 = new Option(3, true, false);
    public static final Option OPTION_4 = new Option(4, true, false);

    public static final Option[] VALUES = {
            OPTION_0, OPTION_1, OPTION_2, OPTION_3, OPTION_4
    };

    public final int code;
    public final boolean enabled;
    public final boolean hidden;

    protected Option(int code, boolean enabled, boolean hidden) {
        this.code = code;
        this.enabled = enabled;
        this.hidden = hidden;
    }
}
