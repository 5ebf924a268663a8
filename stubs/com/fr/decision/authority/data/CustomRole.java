// Plain stand-in for the decision platform (there is no sign-in here): a custom role.
package com.fr.decision.authority.data;

public class CustomRole {

    /**
     * How a role came to exist.
     */
    public enum CreationType {
        MANUAL(0), SYNC(1);

        private final int value;

        CreationType(int value) {
            this.value = value;
        }

        public int toInteger() {
            return value;
        }
    }

    private String id;
    private String name;
    private String description;
    private CreationType creationType = CreationType.MANUAL;

    public CustomRole() {
    }

    public CustomRole(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public CreationType getCreationType() {
        return creationType;
    }
}
