package app.filemanager.ui;

import java.util.Comparator;

public class FileEntry {

    public String key;
    public String name;
    public String etag;
    public String path;
    public String parentPath;
    public String kind;
    public String modified;
    public String created;
    public String separator;
    public String size;
    public String label;
    public String mimeType;
    public String thumbnailUrl;
    public String owner;
    public static final Comparator<FileEntry> pathOrder = new ByNameComparator();
    public static final Comparator<FileEntry> nameOrderIgnoreCase = new ByPathComparator();
    public static final Comparator<FileEntry> parentOrder = new ByParentComparator();
    public static final Comparator<FileEntry> kindOrder = new ByKindComparator();
    public static final Comparator<FileEntry> labelOrder = new ByLabelComparator();

    /**
     * New entries default to "/" as separator. equals compares the separator, so entries with
     * different separators never match.
     */
    public FileEntry() {
        separator = "/";
    }

    /**
     * Equal only when both key and separator match; o's key and separator must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FileEntry) {
            return (((FileEntry)o).key.equals(this.key) && ((FileEntry)o).separator.equals(this.separator));
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive by name; this is the comparator behind pathOrder. Throws
     * NullPointerException if either name is null.
     */
    public static class ByNameComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.name.compareToIgnoreCase(other.name); //ascending order
        }
    }

    /**
     * Case-sensitive by path; this is the comparator behind nameOrderIgnoreCase.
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
            return one.kind.compareTo(other.kind); //ascending order
        }
    }

    /**
     * By label, ignoring case. Both labels must be non-null.
     */
    public static class ByLabelComparator implements Comparator<FileEntry> {
        public int compare(FileEntry one, FileEntry other) {
            return one.label.compareToIgnoreCase(other.label); //ascending order
        }
    }
}
