package tortatia.chasestepper.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import tortatia.chasestepper.model.Tree;

import uk.ac.ox.cs.chaseBench.model.Rule;

/**
 * Writes trees as GraphViz files and rules in the syntax that {@link Parser} reads. An I/O error
 * is printed and the run goes on.
 *
 */
public final class Serializer {
    private Serializer() {
    }

    /**
     * Writes each tree to its own file, named after the tree's id, e.g. {@code trees/0.dot}.
     *
     * @param trees Trees to write
     * @param folder Folder for the files, made if it is missing
     */
    public static void serialize(List<Tree> trees, String folder) {
        try {
            Path directory = Files.createDirectories(Path.of(folder));
            for (Tree tree : trees) {
                Files.writeString(directory.resolve(tree.getId() + ".dot"), tree.serialize());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the rules one a line.
     *
     * @param rules Rules to write
     * @param path Path to the output file
     */
    public static void serializeRules(List<Rule> rules, String path) {
        try {
            Files.write(Path.of(path), rules.stream().map(Rule::toString).collect(Collectors.toList()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
