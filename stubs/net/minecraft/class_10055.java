// Stand-in for the game's player render state (the game is not served here).
package net.minecraft;

public class class_10055 {
    /** The name tag text, or null for none. */
    public class_2561 field_53337;
}
