/*
 * Holds one fixed integer identifier, exposed as a single public compile-time constant.
 */
package app.ids.group2;

public final class ButtonIds {
    public static final int id = 2131362406;
}
