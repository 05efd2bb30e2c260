package edu.gatech.cc.itell;

/**
 * Named as the type of iTell's aboutBox field.
 */
public class AboutBox {
}
