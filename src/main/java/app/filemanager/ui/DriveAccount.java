/*
 * A cloud drive account with a display name, a provider type and an enabled flag. Two accounts are
 * equal when their display names match. Two shared comparators sort accounts by provider then
 * name, or by name alone.
 */
package app.filemanager.ui;

import java.util.Comparator;

public class DriveAccount {

    public String displayName;
    public String providerType;
    public boolean enabled;
    public static final Comparator<DriveAccount> typeThenNameOrder = new ByProviderComparator();
    public static final Comparator<DriveAccount> nameOrder = new ByDisplayNameComparator();

    public DriveAccount() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DriveAccount) {
            // Compares display names only, case-sensitively, so the same name under two providers
            // counts as equal.
            return (((DriveAccount) o).displayName.equals(this.displayName));
        } else {
            return false;
        }
    }

    /**
     * enabled stays false.
     */
    public DriveAccount(String displayName, String type) {
        this.displayName = displayName;
        providerType = type;
    }

    public static class ByProviderComparator implements Comparator<DriveAccount> {
        public int compare(DriveAccount one, DriveAccount other) {
            String string1;
            String string2;
            // Same provider compares names ignoring case, e.g. onedrive "b" and "A" sort "A"
            // first. Different providers compare the provider strings, case-sensitively.
            if (one.providerType.equals(other.providerType)) {
                string1 = one.displayName.toLowerCase();
                string2 = other.displayName.toLowerCase();
            } else {
                string1 = one.providerType;
                string2 = other.providerType;
            }
            //ascending order
            return string1.compareTo(string2);
        }
    }

    /**
     * Provider is ignored; names are lowercased before comparing.
     */
    public static class ByDisplayNameComparator implements Comparator<DriveAccount> {
        public int compare(DriveAccount one, DriveAccount other) {
            //ascending order
            return one.displayName.toLowerCase().compareTo(other.displayName.toLowerCase());
        }
    }
}
