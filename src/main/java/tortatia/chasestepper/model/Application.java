package tortatia.chasestepper.model;

import uk.ac.ox.cs.chaseBench.model.Atom;

/**
 * The result of applying a homomorphism to an atom: the new atom and the null counter after it.
 *
 */
public class Application {
    private final Atom atom;
    private final int nullCount;

    public Application(Atom atom, int nullCount) {
        this.atom = atom;
        this.nullCount = nullCount;
    }

    public Atom getAtom() {
        return atom;
    }

    public int getNullCount() {
        return nullCount;
    }
}
