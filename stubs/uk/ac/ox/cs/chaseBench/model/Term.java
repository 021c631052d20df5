/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

/**
 * An argument of an atom: a {@link Variable} or a {@link Constant}. Terms are interned, so
 * two terms of the same kind and name are the same instance.
 */
public abstract class Term {
    private final String name;

    Term(String name) {
        this.name = name;
    }

    /**
     * @return The name of the term, without the leading '?' of a variable
     */
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
