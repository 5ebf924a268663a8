// Plain stand-in for the decision platform (there is no sign-in here): the key under which modules declare the entity classes of the platform database.
package com.fr.decision.db;

public class DecisionDBEntityKey {

    public static final String Key = "DecisionDBEntityKey";

    private DecisionDBEntityKey() {
    }
}
