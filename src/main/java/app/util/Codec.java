package app.util;

import java.util.Locale;

/**
 * Keeps a table of longs; toString renders each one as 16 hex digits and decodes nothing.
 */
public class Codec {
    private final long[] values;

    public Codec(long[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (long value : values) {
            // Zero-padded to a fixed width of 16, so 255 becomes 00000000000000ff. Locale.US keeps
            // the digits ASCII.
            sb.append(String.format(Locale.US, "%016x", value));
        }
        return sb.toString();
    }
}
