/*
 * Stand-in for ChaseBench's model, which no registry serves: a small working replacement
 * written from this project's calls.
 */
package uk.ac.ox.cs.chaseBench.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * A predicate applied to terms, written {@code p(t1,t2)}. Atoms are interned, so two atoms
 * with the same predicate and the same arguments are the same instance.
 */
public final class Atom {
    private static final Map<List<Object>, Atom> POOL = new ConcurrentHashMap<>();

    private final Predicate predicate;
    private final Term[] arguments;
    private final int hash;

    private Atom(Predicate predicate, Term[] arguments) {
        this.predicate = predicate;
        this.arguments = arguments;
        hash = 31 * predicate.hashCode() + Arrays.hashCode(arguments);
    }

    /**
     * @param predicate Predicate of the atom
     * @param arguments Its arguments, in order
     * @return The only atom with that predicate and those arguments
     */
    public static Atom create(Predicate predicate, Term... arguments) {
        List<Object> key = new ArrayList<>(arguments.length + 1);
        key.add(predicate);
        Collections.addAll(key, arguments);
        return POOL.computeIfAbsent(key, k -> new Atom(predicate, arguments.clone()));
    }

    public Predicate getPredicate() {
        return predicate;
    }

    /**
     * @return A copy of the arguments, in order
     */
    public Term[] getArguments() {
        return arguments.clone();
    }

    public Term getArgument(int index) {
        return arguments[index];
    }

    public int getNumberOfArguments() {
        return arguments.length;
    }

    /**
     * @param substitution Image of each variable to replace
     * @return This atom with every variable that the map holds replaced
     */
    Atom applySubstitution(Map<Variable, Term> substitution) {
        Term[] replaced = new Term[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            replaced[i] = substitution.getOrDefault(arguments[i], arguments[i]);
        }
        return create(predicate, replaced);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return Arrays.stream(arguments).map(Term::toString)
                .collect(Collectors.joining(",", predicate.getName() + "(", ")"));
    }
}
