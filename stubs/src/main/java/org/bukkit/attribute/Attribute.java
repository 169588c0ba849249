// Stand-in for the Paper server API, not the real server.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20.0), GENERIC_ATTACK_DAMAGE(2.0), GENERIC_FOLLOW_RANGE(32.0), GENERIC_MOVEMENT_SPEED(0.23);

    private final double defaultValue;

    Attribute(double defaultValue) { this.defaultValue = defaultValue; }

    public double getDefaultValue() { return defaultValue; }
}
