/*
 * Parser tests on real files in a temporary folder: one reads a query laid out loosely with both
 * kinds of constant, the other checks what a parse error reports.
 */
package tortatia.chasestepper.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.ox.cs.chaseBench.model.Constant;
import uk.ac.ox.cs.chaseBench.model.Rule;

class ParserTest {
    @TempDir
    Path dir;

    @Test
    void readsAQuerySpanningLinesWithConstants() throws Exception {
        // A leading blank line, a space before "(", a statement split over two lines and trailing
        // blank lines; hasMore skips the blanks, so exactly one query comes back.
        Path file = Files.writeString(dir.resolve("q.txt"),
                "\nq(?X,?Y) <- worksFor (?X, Dept0),\n    name(?X,\"Ann Lee\") .\n\n");
        List<Rule> queries = Parser.parseQueries(file.toString());
        assertEquals(1, queries.size());
        // A query prints as a rule, body first; the quoted constant keeps its quotes and inner
        // space.
        assertEquals("worksFor(?X,Dept0), name(?X,\"Ann Lee\") -> q(?X,?Y) .", queries.get(0).toString());
        // A bare argument without "?" is a constant, and interning makes it the same instance as
        // Constant.create("Dept0").
        assertEquals(Constant.create("Dept0"), queries.get(0).getBodyAtom(0).getArgument(1));
    }

    @Test
    void namesTheFileAndTheTextWhereARuleDoesNotParse() throws IOException {
        Path file = Files.writeString(dir.resolve("rules.txt"), "s(?a,?b) -> t(?a) .\ns(?a,?b) t(?a) .\n");
        ParseException error = assertThrows(ParseException.class, () -> Parser.parseRules(file.toString()));
        // The second line stops at t(?a) where "->" is expected; error() quotes the rest of that
        // line.
        assertTrue(error.getMessage().contains(file.toString()) && error.getMessage().contains("'t(?a) .'"),
                error.getMessage());
    }
}
