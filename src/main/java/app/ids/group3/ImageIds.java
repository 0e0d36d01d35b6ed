/*
 * Holds one integer constant; callers inline it at compile time, so changing it requires
 * recompiling them.
 */
package app.ids.group3;

public final class ImageIds {
    public static final int id = 2131362408;
}
