/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A variable, written {@code ?name}.
 */
public final class Variable extends Term {
    private static final Map<String, Variable> POOL = new ConcurrentHashMap<>();

    private Variable(String name) {
        super(name);
    }

    /**
     * @param name Name of the variable, without the leading '?'
     * @return The only variable of that name
     */
    public static Variable create(String name) {
        return POOL.computeIfAbsent(name, Variable::new);
    }

    @Override
    public String toString() {
        return "?" + getName();
    }
}
