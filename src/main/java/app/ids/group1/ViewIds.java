/*
 * Holds three fixed integer identifiers as compile-time constants for use by other code.
 */
package app.ids.group1;

public final class ViewIds {
    public static final int idFirst = 2131362016;
    public static final int idSecond = 2131362283;
    public static final int idThird = 2131362410;
}
