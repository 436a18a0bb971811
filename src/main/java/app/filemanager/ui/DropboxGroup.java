/*
 * A group with its display name and id, and whether its box is checked.
 */
package app.filemanager.ui;

public class DropboxGroup {
    public String displayName;
    public String groupId;
    public boolean checked;
}
