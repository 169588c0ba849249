/*
 * Holds a fixed set of accepted premium keys and checks a given string against it. The class has
 * only static members and cannot be instantiated.
 */
package net.ellalor.ultimate.premium;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Verwaltet Premium-Keys.
 */
public final class PremiumKeys {

    // Gueltige Keys (in Grossbuchstaben)
    private static final Set<String> KEYS = new HashSet<>(Arrays.asList(
        "PREMIUM_KEY_01", "PREMIUM_KEY_02", "PREMIUM_KEY_03", "PREMIUM_KEY_04", "PREMIUM_KEY_05",
        "PREMIUM_KEY_06", "PREMIUM_KEY_07", "PREMIUM_KEY_08", "PREMIUM_KEY_09", "PREMIUM_KEY_10",
        "PREMIUM_KEY_11", "PREMIUM_KEY_12", "PREMIUM_KEY_13", "PREMIUM_KEY_14", "PREMIUM_KEY_15",
        "PREMIUM_KEY_16", "PREMIUM_KEY_17", "PREMIUM_KEY_18", "PREMIUM_KEY_19", "PREMIUM_KEY_20",
        "PREMIUM_KEY_21", "PREMIUM_KEY_22", "PREMIUM_KEY_23", "PREMIUM_KEY_24", "PREMIUM_KEY_25",
        "PREMIUM_KEY_26", "PREMIUM_KEY_27", "PREMIUM_KEY_28", "PREMIUM_KEY_29", "PREMIUM_KEY_30",
        "PREMIUM_KEY_31", "PREMIUM_KEY_32", "PREMIUM_KEY_33", "PREMIUM_KEY_34", "PREMIUM_KEY_35",
        "PREMIUM_KEY_36", "PREMIUM_KEY_37", "PREMIUM_KEY_38", "PREMIUM_KEY_39", "PREMIUM_KEY_40",
        "PREMIUM_KEY_41", "PREMIUM_KEY_42", "PREMIUM_KEY_43", "PREMIUM_KEY_44", "PREMIUM_KEY_45",
        "PREMIUM_KEY_46", "PREMIUM_KEY_47", "PREMIUM_KEY_48", "PREMIUM_KEY_49", "PREMIUM_KEY_50",
        "PREMIUM_KEY_51", "PREMIUM_KEY_52", "PREMIUM_KEY_53", "PREMIUM_KEY_54", "PREMIUM_KEY_55",
        "PREMIUM_KEY_56", "PREMIUM_KEY_57", "PREMIUM_KEY_58", "PREMIUM_KEY_59", "PREMIUM_KEY_60",
        "PREMIUM_KEY_61", "PREMIUM_KEY_62", "PREMIUM_KEY_63", "PREMIUM_KEY_64", "PREMIUM_KEY_65",
        "PREMIUM_KEY_66", "PREMIUM_KEY_67", "PREMIUM_KEY_68", "PREMIUM_KEY_69", "PREMIUM_KEY_70",
        "PREMIUM_KEY_71", "PREMIUM_KEY_72", "PREMIUM_KEY_73", "PREMIUM_KEY_74", "PREMIUM_KEY_75",
        "PREMIUM_KEY_76", "PREMIUM_KEY_77", "PREMIUM_KEY_78", "PREMIUM_KEY_79", "PREMIUM_KEY_80",
        "PREMIUM_KEY_81", "PREMIUM_KEY_82", "PREMIUM_KEY_83", "PREMIUM_KEY_84", "PREMIUM_KEY_85",
        "PREMIUM_KEY_86", "PREMIUM_KEY_87", "PREMIUM_KEY_88", "PREMIUM_KEY_89", "PREMIUM_KEY_90",
        "PREMIUM_KEY_91", "PREMIUM_KEY_92", "PREMIUM_KEY_93", "PREMIUM_KEY_94", "PREMIUM_KEY_95",
        "PREMIUM_KEY_96"
    ));

    /**
     * Prüft ob ein Key gültig ist.
     */
    public static boolean isValid(String key) {
        // A null key returns false. The input is uppercased before the lookup, so "premium_key_01"
        // matches too. This works only because every stored key is already uppercase. toUpperCase
        // uses the default locale.
        return key != null && KEYS.contains(key.toUpperCase());
    }

    /**
     * Gibt alle Keys zurück.
     */
    public static Set<String> getAllKeys() {
        // Returns the same set instance that isValid reads, so any change made through it changes
        // which keys isValid accepts. HashSet gives no fixed iteration order.
        return KEYS;
    }

    /**
     * The private constructor keeps the class from being instantiated, since all its members are
     * static.
     */
    private PremiumKeys() {}
}
