package app.core.common.ui.actions.dialogs;

/**
 * Formats a size in bytes for the details dialog: 512 B, 1.5 KB, 2.0 MB ...
 */
public final class FileSizeFormatter {
    public static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String format(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format("%.1f %s", value, UNITS[unit]);
    }
}
