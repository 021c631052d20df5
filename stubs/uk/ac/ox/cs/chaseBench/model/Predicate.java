/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A predicate name. Predicates are interned, so two of the same name are the same instance.
 */
public final class Predicate {
    private static final Map<String, Predicate> POOL = new ConcurrentHashMap<>();

    private final String name;

    private Predicate(String name) {
        this.name = name;
    }

    /**
     * @param name Name of the predicate
     * @return The only predicate of that name
     */
    public static Predicate create(String name) {
        return POOL.computeIfAbsent(name, Predicate::new);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
