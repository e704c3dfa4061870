/*
 * Builds class templates, writes them out as Java source, and checks the text and, for the main
 * template, how the compiled class behaves. counter() assembles one template with fields, a
 * constructor, loop, branch and try blocks, and an inner class. The first test writes it under the
 * temporary folder and compiles it with the system compiler. It then loads the class through a
 * URLClassLoader and calls its methods by reflection. The other tests cover renaming, blocks built
 * by hand, method comparison, and the exceptions raised for incomplete templates or a missing
 * output folder.
 */
package org.wellevia.typewriter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassTemplateTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; both the generated package
     * folders and the compiled classes go under it.
     */
    @TempDir
    Path dir;

    /**
     * Returns a new template on each call, so no test sees changes another made; the compiled
     * count adds one per word longer than three characters and subtracts one per empty word.
     */
    private static ClassTemplate counter() {
        ClassTemplate counter = new ClassTemplate("demo", "Counter", "java.util.ArrayList",
                new String[] { "java.io.Serializable" });
        counter.createComment().addText("Counts long words");
        counter.addImport("java.util.List");
        counter.createMember("int", "m_count");
        // A plain string initializer is copied as code; a one-element public array lets the test
        // read by reflection how many times parse's finally block ran.
        counter.createMember(Modifier.PUBLIC | Modifier.STATIC, "int[]", "CALLS", "new int[1]");
        // A Literal is written as a quoted string, as describe's result starting with n= shows.
        counter.createMember(Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL, "String", "PREFIX", new Literal("n="));

        // Parameters come as two rows, types first and names second, so this yields public
        // Counter(int start), as checked below.
        counter.createConstructor(new String[][] { { "int" }, { "start" } }).addText("m_count = start;");

        MethodTemplate count = counter.createMethod(Modifier.PUBLIC, "count", "int", new String[][] { { "String[]" }, { "words" } });
        IfTemplate longWord = count.createFor("int i = 0; i < words.length; i++").createIf("words[i].length() > 3");
        longWord.addText("m_count++;");
        // The else holding an if is written as "} else if(...)"; with words a, long and an empty
        // string and a start of 1, only long adds and the empty word subtracts, so count returns
        // 1.
        longWord.createElse().createIf("words[i].isEmpty()").addText("m_count--;");
        count.addText("return m_count;");

        MethodTemplate parse = counter.createMethod(Modifier.PUBLIC | Modifier.STATIC, "parse", "int", new String[][] { { "String" }, { "s" } });
        // The default exception block is the catch for the named type, written with the variable
        // nfex; the finally block runs whether parse returns normally or from the catch.
        TryTemplate attempt = parse.createTry("java.lang.NumberFormatException");
        attempt.addText("return Integer.parseInt(s);");
        attempt.getDefaultException().addText("return -1;");
        attempt.createFinally().addText("CALLS[0]++;");

        // A null parameter list gives a method with no parameters; sb starts as n= (length 2), the
        // loop appends two '+' to reach length 4, and appending m_count of 1 gives n=++1.
        MethodTemplate describe = counter.createMethod("describe", "String", null);
        describe.makeInstance("java.lang.StringBuilder", "sb", new Literal("n="));
        describe.createWhile("sb.length() < 4").addText("sb.append('+');");
        describe.invokeMethod("sb", "append", new Object[] { "m_count" });
        describe.addText("return sb.toString();");

        // Null superclass and interfaces give a plain nested class, compiled as demo.Counter$Pair.
        ClassTemplate inner = counter.createInnerClass("Pair", null, null);
        inner.createMember("String", "m_left");
        return counter;
    }

    @Test
    void writtenClassCompilesAndRuns() throws Exception {
        ClassTemplate counter = counter();
        // The base folder must exist; the package becomes a subfolder, giving demo/Counter.java.
        counter.writeClass(dir.toString());
        File source = counter.getCompleteFile();
        assertEquals(dir.resolve("demo/Counter.java").toFile(), source);
        String text = Files.readString(source.toPath());
        // The header comment comes before the package line, and the superclass and interface names
        // are turned into imports listed in alphabetical order, so the declaration can use simple
        // names.
        assertTrue(text.startsWith("/*\n * Counts long words\n */\npackage demo;\n\nimport java.io.Serializable;\nimport java.util.ArrayList;\nimport java.util.List;\n"));
        assertTrue(text.contains("public class Counter extends ArrayList implements Serializable {"));
        assertTrue(text.contains("} catch (NumberFormatException nfex) {"));
        assertTrue(text.contains("} else if(words[i].isEmpty()) {"));
        // The written order puts the constructor first, then the static method, then the instance
        // method, whatever order they were created in.
        assertTrue(text.indexOf("public Counter(int start)") < text.indexOf("public static int parse(String s)"));
        assertTrue(text.indexOf("public static int parse") < text.indexOf("public int count"));

        File classes = dir.resolve("classes").toFile();
        // Null streams make the compiler use the standard input, output and error streams; zero
        // means it compiled without errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.getPath()));
        Class c = new URLClassLoader(new URL[] { classes.toURI().toURL() }).loadClass("demo.Counter");
        Object instance = c.getConstructor(int.class).newInstance(1);
        // The cast to Object passes the array as the single argument instead of spreading it as
        // varargs.
        assertEquals(1, c.getMethod("count", String[].class).invoke(instance, (Object) new String[] { "a", "long", "" }));
        assertEquals("n=++1", c.getMethod("describe").invoke(instance));
        // Both calls run the finally block, one after the caught NumberFormatException and one
        // after a normal return, so CALLS[0] ends at 2.
        assertEquals(-1, c.getMethod("parse", String.class).invoke(null, "x"));
        assertEquals(5, c.getMethod("parse", String.class).invoke(null, "5"));
        assertEquals(2, ((int[]) c.getField("CALLS").get(null))[0]);
        // The nested class is found by the same loader because it was compiled into the same
        // classes folder.
        assertNotNull(c.getClassLoader().loadClass("demo.Counter$Pair"));
    }

    @Test
    void renamedClassesLoopsAndCatchesWriteValidSource() {
        // A constructor is made before the rename and another with the same parameters after it;
        // the check below shows the text holds no second "public New(int a)".
        ClassTemplate renamed = new ClassTemplate("demo", "Old", null, null);
        renamed.createConstructor(new String[][] { { "int" }, { "a" } });
        renamed.setName("New");
        renamed.createConstructor(new String[][] { { "int" }, { "a" } });
        MethodTemplate run = renamed.createMethod("run", null);
        // A DO loop is written with its condition after the body, as "} while (a > 0);".
        LoopTemplate loop = new LoopTemplate(LoopTemplate.DO, "a > 0");
        loop.addText("a--;");
        run.getContent().add(loop);
        TryTemplate attempt = new TryTemplate("Exception");
        // The try block is linked to run by hand before being added; an import requested from its
        // catch block then shows up at the top of the class text.
        attempt.setParent(run);
        run.getContent().add(attempt);
        attempt.getDefaultException().addImport("java.io.File");

        StringWriter text = new StringWriter();
        // Writing to a StringWriter at indent 0 produces the class text without touching a file.
        renamed.write(new PrintWriter(text), 0);
        assertEquals(text.toString().indexOf("public New(int a)"), text.toString().lastIndexOf("public New(int a)"));
        assertTrue(text.toString().contains("} while (a > 0);"));
        assertTrue(text.toString().contains("import java.io.File;"));

        // The cast picks the constructor overload that takes a String array; two methods with the
        // same name and no parameters compare as equal.
        MethodTemplate first = new MethodTemplate(renamed, Modifier.PUBLIC, "stop", null, (String[]) null);
        MethodTemplate second = new MethodTemplate(renamed, Modifier.PUBLIC, "stop", null, (String[]) null);
        assertEquals(0, first.compareTo(second));
        assertEquals(0, first.compareTo(first));
    }

    @Test
    void incompleteTemplatesAreRefused() {
        // An empty name or a null type is refused when the member is created, while a static final
        // member without a value and an if with an empty condition are refused only when written.
        assertThrows(TypeWriterException.class, () -> new MemberTemplate("int", ""));
        assertThrows(TypeWriterException.class, () -> new MemberTemplate(null, "x"));
        PrintWriter out = new PrintWriter(new StringWriter());
        MemberTemplate constant = new MemberTemplate(Modifier.STATIC | Modifier.FINAL, "int", "MAX");
        assertThrows(TypeWriterException.class, () -> constant.write(out, 0));
        assertThrows(TypeWriterException.class, () -> new IfTemplate("").write(out, 0));
        // Writing into a folder that does not exist throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> counter().writeClass(dir.resolve("missing").toString()));
    }
}
