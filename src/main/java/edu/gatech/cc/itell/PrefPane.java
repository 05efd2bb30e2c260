package edu.gatech.cc.itell;

/**
 * Named as the type of iTell's prefs field.
 */
public class PrefPane {
}
