/*
 * Runs the whole program on rule and query files written into a temporary folder and checks what
 * it writes back. The run helper lays out dependencies and queries folders, calls App.main with
 * the three paths in that order, and returns the lines of queries/q-tgds.rule. Each test then
 * compares those lines, or the GraphViz files under trees, with the expected text.
 */
package tortatia.chasestepper.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {
    /**
     * Two rules whose heads are worksIn and manages; each body atom is expected to give exactly
     * one output rule, in file order.
     */
    private static final String ST_TGDS = "emp(?e,?d) -> worksIn(?e,?d) .\nmgr(?m,?d) -> manages(?m,?d) .\n";
    /**
     * worksIn and dept produce each other, so chasing them never runs out of new atoms; the
     * expected output shows the chain cut off, each round inventing a fresh null named from the
     * tree id and a counter.
     */
    private static final String T_TGDS = "worksIn(?e,?d) -> dept(?d,?m) .\ndept(?d,?m) -> worksIn(?m,?d) .\n"
            + "manages(?m,?d) -> worksIn(?m,?d) .\n";
    /**
     * The two body atoms join on ?d.
     */
    private static final String QUERY = "q(?e) <- worksIn(?e,?d), dept(?d,?m) .\n";

    @TempDir
    Path dir;

    /**
     * The output name is the query file's name with its extension dropped and "-tgds.rule" added,
     * e.g. q.txt gives q-tgds.rule.
     */
    private List<String> run(String stTgds, String tTgds, String query) throws IOException {
        Files.createDirectories(dir.resolve("dependencies"));
        Files.createDirectories(dir.resolve("queries"));
        Files.writeString(dir.resolve("dependencies/st-tgds.txt"), stTgds);
        Files.writeString(dir.resolve("dependencies/t-tgds.txt"), tTgds);
        Files.writeString(dir.resolve("queries/q.txt"), query);
        App.main(new String[] {dir + "/dependencies/st-tgds.txt", dir + "/dependencies/t-tgds.txt",
                dir + "/queries/q.txt"});
        return Files.readAllLines(dir.resolve("queries/q-tgds.rule"));
    }

    @Test
    void extendsSourceTargetHeadsDownToTheQueryDepth() throws IOException {
        assertEquals(List.of(
                "emp(?e,?d) -> worksIn(?e,?d), dept(?d,?N0_0), worksIn(?N0_0,?d), dept(?d,?N0_1), "
                        + "worksIn(?N0_1,?d), dept(?d,?N0_2), worksIn(?N0_2,?d), dept(?d,?N0_3) .",
                "mgr(?m,?d) -> manages(?m,?d), worksIn(?m,?d), dept(?d,?N2_0), worksIn(?N2_0,?d), "
                        + "dept(?d,?N2_1), worksIn(?N2_1,?d), dept(?d,?N2_2), worksIn(?N2_2,?d), dept(?d,?N2_3) ."),
                run(ST_TGDS, T_TGDS, QUERY));
        // After the query file loses its .txt extension and the program runs again, the test
        // expects the query file's text to be unchanged.
        Files.move(dir.resolve("queries/q.txt"), dir.resolve("queries/q"));
        App.main(new String[] {dir + "/dependencies/st-tgds.txt", dir + "/dependencies/t-tgds.txt", dir + "/queries/q"});
        assertEquals(QUERY, Files.readString(dir.resolve("queries/q")));
    }

    @Test
    void writesOnePartialTreePerDistinctBodyAtom() throws IOException {
        // The extra rule leads from worksIn back to emp; with it, the trees folder is expected to
        // hold exactly three files.
        run(ST_TGDS, T_TGDS + "worksIn(?x,?y) -> emp(?x,?y) .\n", QUERY);
        try (var files = Files.list(dir.resolve("trees"))) {
            assertEquals(3, files.count());
        }
        String tree = Files.readString(dir.resolve("trees/0.dot"));
        assertTrue(tree.startsWith("digraph {"), tree);
        // Tree 0 is rooted at the emp body atom, and dept(?d,?N0_1) carries shape=box, the mark
        // Node.addGraphViz gives a frontier.
        assertTrue(tree.contains("[label=\"emp(?e,?d)\"]") && tree.contains("[label=\"dept(?d,?N0_1)\", shape=box]"), tree);
    }

    @Test
    void addsTheVariantWithEquatedVariables() throws IOException {
        // R(?x,?x) matches only when both arguments are equal, so the expected output keeps the
        // plain rule and adds a copy with ?b set to ?a, extended by T(?a).
        assertEquals(List.of("s(?a,?b) -> R(?a,?b) .", "s(?a,?a) -> R(?a,?a), T(?a) ."),
                run("s(?a,?b) -> R(?a,?b) .\n", "R(?x,?x) -> T(?x) .\n", "q(?a) <- R(?a,?a) .\n"));
    }

    @Test
    void goesOnWithNoTargetRulesWhenTheirFileDoesNotParse() throws IOException {
        // The second line has no "->", so parsing the target file fails; the expected output is
        // just the two source rules, unchanged.
        assertEquals(List.of("emp(?e,?d) -> worksIn(?e,?d) .", "mgr(?m,?d) -> manages(?m,?d) ."),
                run(ST_TGDS, "worksIn(?e,?d) dept(?d,?m) .\n", QUERY));
    }
}
