package net.ellalor.ultimate.core.database;

import java.util.UUID;

/**
 * One leaderboard row as the databases build it; the rank follows the row order of the query.
 */
public class PlayerEntry {

    private final UUID uuid;
    private final String name;
    private final double value;
    private final int rank;

    /**
     * value is a double even for whole counts, so 7 kills print as 7.0 on the board.
     */
    public PlayerEntry(UUID uuid, String name, double value, int rank) {
        this.uuid = uuid;
        this.name = name;
        this.value = value;
        this.rank = rank;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public int getRank() {
        return rank;
    }
}
