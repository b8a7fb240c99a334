/*
 * A fixed lookup table from the integer keys 1 through 8 to display label strings, filled once by
 * the static initializer when the class first loads.
 */
package com.zenvaza.ranosys.dummy;

import java.util.HashMap;
import java.util.Map;

public class DummyContent {

    /**
     * A map of items, by ID.
     */
    public static Map<Integer, String> ITEM_MAP = new HashMap<Integer, String>();
    static {
        // Keys run 1 to 8 with no gaps, so ITEM_MAP.get on 0 or any key above 8 returns null.
        ITEM_MAP.put(1, "Contacts");
        ITEM_MAP.put(2, "Suggestions");
        ITEM_MAP.put(3, "Your Match");
        ITEM_MAP.put(4, "Match 2 Friends");
        ITEM_MAP.put(5, "Friend's Requests");
        ITEM_MAP.put(6, "Matchmaking Success");
        ITEM_MAP.put(7, "My profile");
        ITEM_MAP.put(8, "Home");

    }
}
