package tortatia.chasestepper.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import tortatia.chasestepper.model.Tree;
import tortatia.chasestepper.util.Factory;
import tortatia.chasestepper.util.Parser;
import tortatia.chasestepper.util.Serializer;
import tortatia.chasestepper.util.Utils;

import uk.ac.ox.cs.chaseBench.model.Atom;
import uk.ac.ox.cs.chaseBench.model.Rule;
import uk.ac.ox.cs.chaseBench.model.Term;
import uk.ac.ox.cs.chaseBench.model.Variable;

/**
 * A main program that takes in an ont-rew file (FTGDs and T-tGDs) and queries
 * and makes a folder for partial trees and an output file with eqvt tgds. Expected
 * to be run with three file paths in the arguments.
 *
 */
public class App 
{
    /**
     * @param args Expecting fTGDs file path, t-tGDs file path, q path
     */
    public static void main(String[] args)
    {
        // The arguments are, in order, the source-target rules file, the target rules file and the
        // query file; a rules file that fails to parse yields an empty rule list.
        List<Rule> sourceTargetRules = getRules(args[0]);
        List<Rule> targetRules = getRules(args[1]);
        List<Atom> atoms = filterIsomorphicAtoms(targetRules);
        Rule query = getQuery(args[2]);
        if (query == null) {
            System.err.println("No query in " + args[2]);
            System.exit(1);
        }
        System.out.println(query);
        long start = System.currentTimeMillis();
        // Each tree is chased from one representative body atom, so rules whose body atoms are
        // isomorphic share a single tree.
        List<Tree> firstBlock = chaseFirstBlockParallel(targetRules, atoms);
        System.out.println("Parallel chase: " + (System.currentTimeMillis() - start));
        // The trees folder is derived from the target rules path, e.g. "x/dependencies/t-tgds.txt"
        // becomes "x/trees".
        Serializer.serialize(firstBlock, args[1].replace("dependencies/t-tgds.txt", "trees"));
        start = System.currentTimeMillis();
        // The depth limit is the number of body atoms in the query.
        List<Tree> generatedTrees = chaseToDepth(query.getNumberOfBodyAtoms(), firstBlock);
        System.out.println("Deep chase: " + (System.currentTimeMillis() - start));
        Set<Rule> addedRules = new HashSet<>();
        // The size is re-read on each pass, so rules appended by rulesWithEquivalence are also
        // visited, but they are skipped because they are already in addedRules.
        for (int i = 0; i < sourceTargetRules.size(); i++) {
            Rule stTGS = sourceTargetRules.get(i);
            if (!addedRules.contains(stTGS)) {
                int index = sourceTargetRules.indexOf(stTGS);
                List<Atom> newAtoms = new ArrayList<>(Arrays.asList(stTGS.getHeadAtoms()));
                Set<Rule> equatingRules = new HashSet<>();
                // places source-target rule and its generated tGDs into the function as inputs to later generate new tgds
                List<Rule> output = generatedTrees.stream().map(tree -> tree.toRule()).collect(Collectors.toList()); 
                stTGS = generateNewRules(stTGS, newAtoms, equatingRules, output);
                sourceTargetRules.set(index, stTGS);
                // equatingRules is non-empty only when some generated rule's body repeats a
                // variable that meets different arguments, which makes the direct substitution in
                // generateNewRules fail.
                if (equatingRules.size() != 0) {
                    Set<Map.Entry<Variable, Term>> equalities = new HashSet<>();
                    rulesWithEquivalence(sourceTargetRules, addedRules, stTGS, equatingRules, equalities);
                    Set<Rule> nextRound = new HashSet<>();
                    Set<Rule> temp = new HashSet<>();
                    int sourceTargetRulesSize = 0;
                    // Repeats until a pass adds no rule; temp holds the rules already expanded, so
                    // each added rule is processed once.
                    do {
                        sourceTargetRulesSize = sourceTargetRules.size();

                        nextRound.addAll(addedRules);
                        nextRound.removeAll(temp);
                        nextRound.forEach(rule -> {
                            rulesWithEquivalence(sourceTargetRules, addedRules, rule, equatingRules, equalities);
                        });
                        temp.addAll(nextRound);
                    } while (sourceTargetRulesSize != sourceTargetRules.size());
                }
            }
        }
        // The output path is derived from the query path, e.g. "q.txt" (or "q") becomes "q-tgds.rule".
        Serializer.serializeRules(sourceTargetRules, args[2].replaceFirst("(\\.txt)?$", "-tgds.rule"));
    }

     /**
     * Add rules with equivalence to the set of added rules
     * @param allRules set of all rules
     * @param addedRules set of rules to be added
     * @param stTGS new source to target tGD
     * @param equatingRules set of tgds used to generate new rule
     * @param equalities set of variable-term pairs to show equivalence
     */
    private static void rulesWithEquivalence(List<Rule> allRules, Set<Rule> addedRules, Rule stTGS, Set<Rule> equatingRules, Set<Map.Entry<Variable, Term>> equalities) {
        List<Atom> stTGSatoms = new ArrayList<>(Arrays.asList(stTGS.getHeadAtoms()));
        for (Rule equatingRule : equatingRules) {
            for (Atom stTGSatom : stTGSatoms) {
                if (stTGSatom.getPredicate().getName().equals(equatingRule.getBodyAtom(0).getPredicate().getName())) {
                    Map<Variable, Term> stSubs = new HashMap<>();
                    Map<Variable, Term> tSubs = new HashMap<>();
                    // Binds each body variable to the source-target argument at its first
                    // position. A repeated variable meeting a different argument (compared by
                    // reference) equates that argument with the first one, e.g. body R(x,x)
                    // against R(a,b) gives tSubs {x->a} and stSubs {b->a}.
                    for (int j = 0; j < stTGSatom.getNumberOfArguments(); j++) {
                        if (!tSubs.containsKey(equatingRule.getBodyAtom(0).getArgument(j))) {
                            // The cast throws if the body argument is not a Variable.
                            tSubs.put((Variable) equatingRule.getBodyAtom(0).getArgument(j), stTGSatom.getArgument(j));
                        } else if (stTGSatom.getArgument(j) != tSubs.get(equatingRule.getBodyAtom(0).getArgument(j))) {
                            stSubs.put((Variable) stTGSatom.getArgument(j), tSubs.get(equatingRule.getBodyAtom(0).getArgument(j)));
                        }
                    }
                    if (stSubs.size() != 0) {
                        Rule temp = stTGS.applySubstitution(stSubs);
                        List<Atom> newHeads = new ArrayList<>(Arrays.asList(temp.getHeadAtoms()));
                        // The equating rule's head is instantiated with tSubs and then the
                        // equalities, and appended to the unified head.
                        Collections.addAll(newHeads, equatingRule.applySubstitution(tSubs).applySubstitution(stSubs).getHeadAtoms());
                        Atom[] stTGSarr = new Atom[newHeads.size()];
                        Rule newRule = Factory.createRule(newHeads.toArray(stTGSarr), temp.getBodyAtoms());
                        // The rule is added only when it carries an equality not yet recorded;
                        // this is what lets the loop in main stop.
                        if (!equalities.containsAll(stSubs.entrySet())) {
                            addedRules.add(newRule);
                            allRules.add(newRule);
                            // iterate over a snapshot so the symmetric entries can be added to the map
                            for (Map.Entry<Variable, Term> equality : new ArrayList<>(stSubs.entrySet())) {
                                // Makes each equality symmetric, e.g. {b->a} becomes {b->a, a->b};
                                // the value must be a Variable for the cast to succeed.
                                stSubs.put((Variable) equality.getValue(), equality.getKey());
                            }
                            equalities.addAll(stSubs.entrySet());
                        }
                    }
                }
            }
        }
    }

    /**
     * Find new tgds and rules with equivalences
     * @param stTGS new source to target tgd
     * @param newAtoms list of new atoms used to generate new rule
     * @param equatingRules set of tgds used to generate new rule
     * @param output list of new generated tGDs
     * @return new source to target tGD
     */
    private static Rule generateNewRules(Rule stTGS, List<Atom> newAtoms, Set<Rule> equatingRules, List<Rule> output) {
        ArrayList<Atom> stTGSatoms = new ArrayList<>(Arrays.asList(stTGS.getHeadAtoms()));
        for (Rule generatedRule : output) {
            for (Atom stTGSatom : stTGSatoms) {
                String stTGSatomName = stTGSatom.getPredicate().getName();
                String generatedRuleName = generatedRule.getBodyAtom(0).getPredicate().getName();
                if (stTGSatomName.equals(generatedRuleName)) {
                    try {
                        // The merge throws IllegalStateException when the body atom repeats a
                        // variable that meets different arguments, e.g. R(x,x) against R(a,b).
                        // Such rules are passed on to rulesWithEquivalence instead.
                        Map<Variable, Term> subs = IntStream.range(0, stTGSatom.getArguments().length)
                        .boxed().collect(Collectors.toMap(i -> (Variable) generatedRule.getBodyAtom(0).getArgument(i), i -> stTGSatom.getArgument(i),
                                (first, second) -> {
                                    if (first != second) {
                                        throw new IllegalStateException("Duplicate key");
                                    }
                                    return first;
                                }));

                        Atom[] headAtoms = generatedRule.applySubstitution(subs).getHeadAtoms();
                        // newAtoms already holds the original head atoms, so instantiated heads
                        // are appended to them.
                        newAtoms.addAll(Arrays.asList(headAtoms));
                    } catch (Exception e) {
                        equatingRules.add(generatedRule);
                    }
                }
            }
        }
        Atom[] stTGSarr = new Atom[newAtoms.size()];
        // The body is kept unchanged; only the head grows.
        return Factory.createRule(newAtoms.toArray(stTGSarr), stTGS.getBodyAtoms());
    }

    /**
     * Generate list of parsed rules from file path and display output to user
     * 
     * @param rulesPath Path to rules file
     * @return List of rules
     */
    private static List<Rule> getRules(String rulesPath) {
        try {
            List<Rule> rules = Parser.parseRules(rulesPath);
            System.out.println("Parsed " + rules.size() + " rules");
            return rules;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Filter atoms from rules to produce a list of non-isomorphic atoms
     * 
     * @param rules List of rules to be filtered
     * @return List of non-isomorphic atoms
     */
    private static List<Atom> filterIsomorphicAtoms(List<Rule> rules) {
        // Only body atom 0 of each rule is considered. The first atom of each isomorphism class is
        // kept, in rule order.
        List<Atom> filtered = new ArrayList<>(rules.size());
        for (Rule rule : rules) {
            Atom bodyAtom = rule.getBodyAtom(0);
            boolean exists = false;
            for (Atom filteredAtom : filtered) {
                if (Utils.isIsomorphic(filteredAtom, bodyAtom)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                filtered.add(bodyAtom);
            }
        }
        System.out.println("Filtered " + filtered.size() + " distinct atoms");
        return filtered;
    }

    private static Rule getQuery(String filePath) {
        try {
            // The last query in the file wins. The result is null if the file holds no query or
            // fails to parse.
            List<Rule> queries = Parser.parseQueries(filePath);
            Rule out = null;
            for (Rule rule : queries) {
                out = rule;
            }
            return out;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Generate the first block of partial trees
     * 
     * @param rules List of rules
     * @param atoms List of atoms to chase
     * @return The first block of partial trees
     */
    private static List<Tree> chaseFirstBlock(List<Rule> rules, List<Atom> atoms) {
        List<Tree> firstBlock = new ArrayList<>(atoms.size());
        atoms.forEach(atom -> {
            int i = atoms.indexOf(atom);
            System.out.println("Chasing " + i);
            Tree tree = new Tree(i, Utils.freeze(atom));
            tree.chase(rules);
            // add(i, ...) needs i to equal the current size, which holds only because forEach
            // visits the atoms sequentially and in order.
            firstBlock.add(i, tree);
        });
        return firstBlock;
    }

    /**
     * Generate the first block of partial trees in parallel
     * 
     * @param rules List of rules
     * @param atoms List of atoms to chase
     * @return The first block of partial trees
     */
    private static List<Tree> chaseFirstBlockParallel(List<Rule> rules, List<Atom> atoms) {
        Map<Integer, Tree> firstBlock = new ConcurrentHashMap<>();
        atoms.parallelStream().forEach(atom -> {
            int i = atoms.indexOf(atom);
            Tree tree = new Tree(i, Utils.freeze(atom));
            tree.chase(rules);
            // Keying by position keeps the result in atom order regardless of which thread
            // finishes first.
            firstBlock.put(i, tree);
        });
        Tree[] trees = new Tree[firstBlock.size()];
        for (Map.Entry<Integer, Tree> entry : firstBlock.entrySet()) {
            trees[entry.getKey()] = entry.getValue();
        }
        return Arrays.asList(trees);
    }

    /**
     * Chase partial trees to a given depth limit. The resulting trees may already
     * provide us with the required (q, T)-equivalent set of TTGDs.
     * 
     * @param depthLimit The number of levels to chase down to
     * @param firstBlock The first block of partial trees
     * @return A list of trees that has been expanded to the given depth limit
     */
    private static List<Tree> chaseToDepth(int depthLimit, List<Tree> firstBlock) {
        int numTrees = firstBlock.size();
        List<Tree> outputTrees = new ArrayList<>(numTrees);
        for (Tree tree : firstBlock) {
            // The trees are copied so that firstBlock stays unmodified and can be reused as
            // templates for subtrees.
            outputTrees.add(new Tree(tree));
        }
        boolean[] done = new boolean[numTrees];

        System.out.println("Depth limit is " + depthLimit);
        for (int level = 1; level < depthLimit; level++) {
            System.out.println("Checking depth " + level);
            for (int i = 0; i < numTrees; i++) {
                if (!done[i]) {
                    Tree tree = outputTrees.get(i);
                    // Frontiers found at level L-1 are expanded at level L. A tree with no
                    // frontiers at that level is never revisited.
                    List<Atom> frontiers = tree.getFrontiers(level - 1);
                    if (frontiers == null) {
                        System.out.println("No frontiers for tree " + i + " at level " + level);
                        done[i] = true;
                    } else {
                        int id = tree.getId();
                        for (Atom frontier : frontiers) {
                            for (Tree firstBlockTree : firstBlock) {
                                // This is null when the template's root atom has no homomorphism
                                // onto the frontier. The subtree continues the tree's null
                                // numbering.
                                Tree subTree = Tree.reinitialize(
                                        firstBlockTree,
                                        frontier, id, tree.getNullCount());
                                if (subTree == null) {
                                    continue;
                                }
                                tree = tree.append(subTree, frontier, level);
                            }
                        }
                        outputTrees.remove(i);
                        outputTrees.add(i, tree);
                    }
                }
            }
        }
        return outputTrees;
    }

}
