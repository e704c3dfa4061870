/*
 * Declares a command line with a required positional argument, an argument with a default, options
 * with short letters, and an option that takes its own argument, then parses word arrays against
 * it. Parsed results come back as a map from names to strings. Parse errors surface as
 * ArgumentException carrying the offending word and one of its message constants. The last two
 * tests drive Main, which stores the parsed words either by position or by declared name and hands
 * errors to an overridable handleException.
 */
package org.wellevia.console;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgumentMapTest {

    /**
     * An option added to an argument sets that argument's value when given; here -x sets format to
     * xml in place of the default text. The file argument belongs to out and must follow it.
     */
    private static ArgumentMap declare() {
        ArgumentMap map = new ArgumentMap();
        map.addArgument("source", true);
        map.addArgument("format", "text");
        map.addOptionTo("format", "xml", 'x');
        map.addOption("verbose", 'v', false);
        map.addOption("out", 'o', false);
        map.addArgumentTo("out", "file", true);
        return map;
    }

    @Test
    void parsesArgumentsOptionsAndTheirChildren() throws ArgumentException {
        // The value after --out is stored under the option's name, out, and a flag option such as
        // -v is stored as the string true.
        Map list = declare().getList(new String[] { "in.txt", "-x", "--out", "result.txt", "-v" });
        assertEquals(Map.of("source", "in.txt", "format", "xml", "out", "result.txt", "verbose", "true"), list);
    }

    @Test
    void defaultsStandWhenNothingIsGiven() throws ArgumentException {
        // Only the default of format is filled in; options that were not given are left out of the
        // map rather than set to false.
        Map list = declare().getList(new String[] { "in.txt" });
        assertEquals(Map.of("source", "in.txt", "format", "text"), list);
    }

    @Test
    void unknownWordsAndMissingArgumentsAreRefused() {
        // in.txt fills source, so a second bare word has no slot left and is reported as not
        // recognized.
        ArgumentException extra = assertThrows(ArgumentException.class,
                () -> declare().getList(new String[] { "in.txt", "second.txt" }));
        assertEquals("second.txt", extra.getArgument());
        assertEquals(ArgumentException.NOT_RECOGNIZED, extra.getMessage());

        // An unknown option is reported with its dashes as it was given.
        ArgumentException unknown = assertThrows(ArgumentException.class,
                () -> declare().getList(new String[] { "in.txt", "--nope" }));
        assertEquals("--nope", unknown.getArgument());

        ArgumentException missing = assertThrows(ArgumentException.class, () -> declare().getList(new String[0]));
        assertEquals("source", missing.getArgument());
        assertEquals(ArgumentException.MISSING_ARGUMENT, missing.getMessage());

        // The error names the option out, without dashes, rather than its child argument file.
        ArgumentException noValue = assertThrows(ArgumentException.class,
                () -> declare().getList(new String[] { "in.txt", "--out" }));
        assertEquals("out", noValue.getArgument());
        assertEquals(ArgumentException.MISSING_ARGUMENT, noValue.getMessage());

        // a lone dash or an empty word is a bare word, here one too many
        for (String word : new String[] { "-", "" }) {
            ArgumentException bare = assertThrows(ArgumentException.class,
                    () -> declare().getList(new String[] { "in.txt", word }));
            assertEquals(word, bare.getArgument());
            assertEquals(ArgumentException.NOT_RECOGNIZED, bare.getMessage());
        }
    }

    @Test
    void mainStoresTheParsedArguments() {
        // Before makeArgumentList runs there is no store to read from, so getArgument throws
        // NullPointerException.
        Main plain = new Main();
        assertThrows(NullPointerException.class, () -> plain.getArgument("0"));
        // Without an ArgumentMap the words are stored by position under the keys 0, 1 and so on.
        plain.makeArgumentList(new String[] { "a", "b" });
        assertEquals("a", plain.getArgument("0"));
        assertEquals("b", plain.getArgument("1"));
        plain.setArgument("extra", "c");
        assertEquals("c", plain.getArgument("extra"));

        Main mapped = new Main();
        mapped.setArgumentMap(declare());
        mapped.makeArgumentList(new String[] { "in.txt", "-v" });
        assertEquals("in.txt", mapped.getArgument("source"));
        assertEquals("true", mapped.getArgument("verbose"));
        // An option that was not given reads as null.
        assertNull(mapped.getArgument("out"));
    }

    @Test
    void aSubclassHandlesArgumentErrors() {
        // The anonymous subclass records the exception in a one-element array, since a local it
        // refers to must be effectively final.
        ArgumentException[] seen = new ArgumentException[1];
        Main main = new Main() {
            protected void handleException(ArgumentException ex) {
                seen[0] = ex;
            }
        };
        main.setArgumentMap(declare());
        // The failure goes to the overriding handler, and afterwards lookups return null instead
        // of throwing.
        main.makeArgumentList(new String[] { "--nope" });
        assertEquals("--nope", seen[0].getArgument());
        assertNull(main.getArgument("source"));
    }
}
