package app.filemanager.ui;

import java.util.Arrays;
import java.util.Comparator;

import app.core.common.ui.actions.dialogs.FileSizeFormatter;

public class FileEntry {

    public String key;
    public String name;
    public String etag;
    public String path;
    public String parentPath;
    public String type;
    public String date;
    public String created;
    public String size;
    public String accountName;
    public String mimeType;
    public String provider;
    public String owner;
    public String parentId;
    public String virtualParentId;
    public String sharedDriveName;
    public String fullPath;
    public String description;
    public static final Comparator<FileEntry> nameOrder = new ByNameComparator();
    public static final Comparator<FileEntry> nameOrderIgnoreCase = new ByNameComparator();
    public static final Comparator<FileEntry> parentOrder = new ByParentComparator();
    public static final Comparator<FileEntry> kindOrder = new ByKindComparator();
    public static final Comparator<FileEntry> driveOrder = new ByLabelComparator();
    /** Time of the last change in ms, as the service sends it beside the date shown in the user's format. */
    public long modified;
    public static final Comparator<FileEntry> dateOrder = Comparator.comparingLong((FileEntry f) -> f.modified)
            .thenComparing(f -> f.date == null ? "" : f.date);
    public static final Comparator<FileEntry> sizeOrder = Comparator.comparingDouble(f -> bytes(f.size));
    public static final Comparator<FileEntry> ownerOrder = Comparator.comparing(f -> f.owner == null ? "" : f.owner,
            String.CASE_INSENSITIVE_ORDER);

    /**
     * New entries default to "/" as path. equals compares the path, so entries with different
     * paths never match.
     */
    public FileEntry() {
        path = "/";
    }

    /**
     * Bytes of a size given in bytes ("2048") or as shown ("2.0 KB"); -1 when there is none.
     */
    private static double bytes(String size) {
        try {
            String[] parts = size.replace(',', '.').split(" ");
            return Double.parseDouble(parts[0])
                    * Math.pow(1024, parts.length > 1 ? Arrays.asList(FileSizeFormatter.UNITS).indexOf(parts[1]) : 0);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Equal only when both key and path match; o's key and path must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FileEntry) {
            return (((FileEntry)o).key.equals(this.key) && ((FileEntry)o).path.equals(this.path));
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive by name; this is the comparator behind nameOrder and nameOrderIgnoreCase.
     * Throws NullPointerException if either name is null.
     */
    public static class ByNameComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.name.compareToIgnoreCase(other.name); //ascending order
        }
    }

    /**
     * Case-sensitive by path.
     */
    public static class ByPathComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.path.compareTo(other.path); //ascending order
        }
    }

    /**
     * Case-sensitive, so "Zip" sorts before "apple".
     */
    public static class ByParentComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.parentPath.compareTo(other.parentPath); //ascending order
        }
    }

    /**
     * Case-sensitive, so uppercase kinds sort before lowercase ones.
     */
    public static class ByKindComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.type.compareTo(other.type); //ascending order
        }
    }

    /**
     * By account name (the source drive), ignoring case. Both must be non-null.
     */
    public static class ByLabelComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.accountName.compareToIgnoreCase(other.accountName); //ascending order
        }
    }
}
