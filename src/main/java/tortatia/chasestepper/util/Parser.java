package tortatia.chasestepper.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Constant;
import uk.ac.ox.cs.chaseBench.model.Predicate;
import uk.ac.ox.cs.chaseBench.model.Rule;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

/**
 * Reads rule and query files in the ChaseBench text syntax. A rule is written
 * {@code body atoms -> head atoms .} and a query {@code head atom <- body atoms .}; atoms are
 * separated by commas, {@code ?name} is a variable and any other argument, bare or in double
 * quotes, is a constant that keeps its text. A statement may span several lines.
 *
 */
public final class Parser {
    private final String path;
    private final String text;
    private int position;

    private Parser(String path) throws IOException {
        this.path = path;
        text = Files.readString(Path.of(path));
    }

    /**
     * @param path Path to a rules file
     * @return The rules of the file, in order
     * @throws IOException If the file cannot be read
     * @throws ParseException If the file does not parse; the message names the file and the text
     *         the parser stopped at
     */
    public static List<Rule> parseRules(String path) throws IOException, ParseException {
        Parser parser = new Parser(path);
        List<Rule> rules = new ArrayList<>();
        while (parser.hasMore()) {
            Atom[] body = parser.parseAtoms();
            parser.expect("->");
            Atom[] head = parser.parseAtoms();
            parser.expect(".");
            rules.add(Factory.createRule(head, body));
        }
        return rules;
    }

    /**
     * @param path Path to a queries file
     * @return The queries of the file, in order, each as a rule whose head is the query atom
     * @throws IOException If the file cannot be read
     * @throws ParseException If the file does not parse; the message names the file and the text
     *         the parser stopped at
     */
    public static List<Rule> parseQueries(String path) throws IOException, ParseException {
        Parser parser = new Parser(path);
        List<Rule> queries = new ArrayList<>();
        while (parser.hasMore()) {
            Atom[] head = {parser.parseAtom()};
            parser.expect("<-");
            Atom[] body = parser.parseAtoms();
            parser.expect(".");
            queries.add(Factory.createRule(head, body));
        }
        return queries;
    }

    private boolean hasMore() {
        skipSpaces();
        return position < text.length();
    }

    private Atom[] parseAtoms() throws ParseException {
        List<Atom> atoms = new ArrayList<>();
        do {
            atoms.add(parseAtom());
        } while (accept(","));
        return atoms.toArray(new Atom[0]);
    }

    private Atom parseAtom() throws ParseException {
        Predicate predicate = Factory.createPredicate(parseName());
        expect("(");
        List<Term> arguments = new ArrayList<>();
        do {
            arguments.add(parseTerm());
        } while (accept(","));
        expect(")");
        return Factory.createAtom(predicate, arguments.toArray(new Term[0]));
    }

    private Term parseTerm() throws ParseException {
        skipSpaces();
        if (text.startsWith("\"", position)) {
            int end = text.indexOf('"', position + 1);
            if (end < 0) {
                throw error();
            }
            String quoted = text.substring(position, end + 1);
            position = end + 1;
            return Constant.create(quoted);
        }
        String name = parseName();
        return name.startsWith("?") ? Variable.create(name.substring(1)) : Constant.create(name);
    }

    private String parseName() throws ParseException {
        skipSpaces();
        int start = position;
        while (position < text.length() && !Character.isWhitespace(text.charAt(position))
                && "(),\"".indexOf(text.charAt(position)) < 0) {
            position++;
        }
        if (position == start) {
            throw error();
        }
        return text.substring(start, position);
    }

    private boolean accept(String token) {
        skipSpaces();
        if (!text.startsWith(token, position)) {
            return false;
        }
        position += token.length();
        return true;
    }

    private void expect(String token) throws ParseException {
        if (!accept(token)) {
            throw error();
        }
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    private ParseException error() {
        String rest = text.substring(position).lines().findFirst().orElse("end of file");
        return new ParseException(path + ": cannot parse at '" + rest + "'", position);
    }
}
