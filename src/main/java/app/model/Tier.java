/*
 * Tiers are ordered ranks 0 to 10, each with a terminal flag. next moves a non-terminal tier to
 * the following entry in VALUES and leaves terminal tiers in place. precedes orders tiers by rank
 * and breaks ties with the flag.
 */
package app.model;

public class Tier {
    public static final Tier LEVEL_0 = new Tier(0, false);
    public static final Tier LEVEL_1 = new Tier(1, true);
    public static final Tier LEVEL_2 = new Tier(2, false);
    public static final Tier LEVEL_3 = new Tier(3, true);
    public static final Tier LEVEL_4 = new Tier(4, false);
    public static final Tier LEVEL_5 = new Tier(5, true);
    public static final Tier LEVEL_6 = new Tier(6, false);
    public static final Tier LEVEL_7 = new Tier(7, true);
    public static final Tier LEVEL_8 = new Tier(8, false);
    public static final Tier LEVEL_9 = new Tier(9, true);
    public static final Tier LEVEL_10 = new Tier(10, false);
    public static final Tier LEVEL_10_ALT = new Tier(10, true);

    public static final Tier[] VALUES = {
            LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4,
            LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9,
            LEVEL_10, LEVEL_10_ALT
    };

    public final int rank;
    public final boolean terminal;

    private Tier(int rank, boolean terminal) {
        this.rank = rank;
        this.terminal = terminal;
    }

    public boolean precedes(Tier other) {
        // Equal ranks count as preceding only when this tier is non-terminal or is LEVEL_9. So
        // LEVEL_10.precedes(LEVEL_10_ALT) is true and the reverse is false.
        return rank < other.rank || ((!terminal || LEVEL_9 == this) && rank == other.rank);
    }

    public Tier next() {
        // VALUES index equals rank up to 10, so LEVEL_2 yields LEVEL_3 and LEVEL_10 yields
        // LEVEL_10_ALT at index 11.
        return terminal ? this : VALUES[rank + 1];
    }
}
