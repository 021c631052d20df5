/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A constant, written as its text.
 */
public final class Constant extends Term {
    private static final Map<String, Constant> POOL = new ConcurrentHashMap<>();

    private Constant(String name) {
        super(name);
    }

    /**
     * @param name Text of the constant, quotes included
     * @return The only constant with that text
     */
    public static Constant create(String name) {
        return POOL.computeIfAbsent(name, Constant::new);
    }

    @Override
    public String toString() {
        return getName();
    }
}
