// Stand-in for the maker's resource restrictions: the dealer of a restriction scene.
package com.fr.restriction;

public class Restrictions {

    public static <T> RestrictionDealer<T> getRestriction(Object scene) {
        return new RestrictionDealer<>(scene);
    }
}
