package app.filemanager.ui;

/**
 * The user's plan, read from the role the login answers. SILVER is the free plan: its role is the
 * default_role string ("silver"), and any role not known here counts as free.
 */
public enum PlanType {
    SILVER, GOLD;

    /**
     * The plan whose name is role, in any letter case (so toString() reads back); SILVER otherwise.
     */
    public static PlanType fromRole(String role) {
        for (PlanType type : values()) {
            if (type.name().equalsIgnoreCase(role)) {
                return type;
            }
        }
        return SILVER;
    }
}
