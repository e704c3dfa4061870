/*
 * Compiles two small classes outside the class path once for all tests and offers them both as a
 * folder and as a jar. The tests then load them through DynamicClassLoader. It is checked loading
 * a named class, loading every class under a location, and finding the classes that implement an
 * interface. Results are compared as sorted names, so the order the loader returns them in does
 * not matter.
 */
package org.wellevia.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicClassLoaderTest {

    @TempDir
    static Path dir;
    /**
     * Both URLs are set once in compilePlugins and only read by the tests.
     */
    static URL classes;
    static URL jar;

    /**
     * Compiles plugin.Job (a Runnable) and plugin.util.Helper into a folder that is not on the class
     * path, and packs them into a jar.
     */
    @BeforeAll
    static void compilePlugins() throws Exception {
        // Creating src/plugin/util also creates its parent src/plugin, which takes Job.java, so
        // each source sits in its package's folder.
        Path src = Files.createDirectories(dir.resolve("src/plugin/util"));
        Files.writeString(src.getParent().resolve("Job.java"),
                "package plugin; public class Job implements Runnable { public void run() {} }");
        Files.writeString(src.resolve("Helper.java"), "package plugin.util; public class Helper {}");
        File out = Files.createDirectories(dir.resolve("classes")).toFile();
        // The compiler writes the classes under classes/plugin/..., the same relative paths later
        // used as jar entry names.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
                src.getParent().resolve("Job.java").toString(), src.resolve("Helper.java").toString()));
        classes = out.toURI().toURL();

        File jarFile = dir.resolve("plugins.jar").toFile();
        // Entry names use forward slashes and mirror the package folders; the try block closes the
        // jar before its URL is handed to any loader.
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFile))) {
            for (String name : new String[] { "plugin/Job.class", "plugin/util/Helper.class" }) {
                jos.putNextEntry(new ZipEntry(name));
                jos.write(Files.readAllBytes(new File(out, name).toPath()));
                jos.closeEntry();
            }
        }
        jar = jarFile.toURI().toURL();
    }

    /**
     * Sorting makes the comparison independent of the order in which the folder or jar was
     * scanned.
     */
    private static List names(Class[] classes) {
        List names = new ArrayList();
        for (int i = 0; i < classes.length; i++)
            names.add(classes[i].getName());
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    void loadsAClassFromAJarPath() throws Exception {
        Class job = DynamicClassLoader.loadClass("plugin.Job", new URL[] { jar });
        assertTrue(Runnable.class.isAssignableFrom(job));
        // With null URLs a platform class still resolves to the very same Class object.
        assertSame(String.class, DynamicClassLoader.loadClass("java.lang.String", null));
        assertThrows(ClassNotFoundException.class, () -> DynamicClassLoader.loadClass("plugin.None", new URL[] { jar }));
    }

    @Test
    void loadsAllClassesOfADirectoryAndOfAJar() throws Exception {
        // Scanning reaches classes in sub-packages too, as plugin.util.Helper shows, for a folder
        // as well as a jar.
        assertEquals(List.of("plugin.Job", "plugin.util.Helper"), names(DynamicClassLoader.loadClasses(new URL[] { classes })));
        assertEquals(List.of("plugin.Job", "plugin.util.Helper"), names(DynamicClassLoader.loadClasses(new URL[] { jar })));
    }

    @Test
    void findsImplementationsInADirectoryAndInAJar() throws Exception {
        // Only classes assignable to the interface are returned; Helper is left out, and nothing
        // implements Cloneable, giving an empty array.
        assertEquals(List.of("plugin.Job"), names(DynamicClassLoader.findImplementation(Runnable.class, new URL[] { classes })));
        assertEquals(List.of("plugin.Job"), names(DynamicClassLoader.findImplementation(Runnable.class, new URL[] { jar })));
        assertEquals(0, DynamicClassLoader.findImplementation(Cloneable.class, new URL[] { jar }).length);
    }
}
