package org.wellevia.loader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DynamicClassLoader
{  
    
    /**
     * Only the first character of the separator is kept, so it is usable with String.replace(char,
     * char) when turning a relative file path into a class name.
     */
    public static final char FILESEP = System.getProperty("file.separator").charAt(0);

    /**
     * loads a class
     * 
     * @param name the name of the Class
     * @param url the classpath
     */
    public final static Class loadClass(String name, URL[] url) throws ClassNotFoundException {
        // A null classpath falls back to the caller's own class loader; no URLClassLoader is
        // created.
        if (url == null) {
            return Class.forName(name);
        }
        URLClassLoader loader = URLClassLoader.newInstance(url);
        return loadClass(name, loader);
    }

    /**
     * loads a class
     * 
     * @param name the name of the Class
     * @param loader the URLClassLoader for this class
     */
    private static final Class loadClass(String name, URLClassLoader loader) throws ClassNotFoundException {
        // The default loader is tried first, so a class already visible there wins over a copy of
        // the same name in the given classpath.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfex) {
            Class c = loader.loadClass(name);
            // URLClassLoader.loadClass throws rather than returning null, so this branch only
            // guards against a loader that returns null.
            if (c == null) {
                throw new ClassNotFoundException(name + " cannot be found.");
            }
            return c;
        }
    }

    /**
     * load all Classes in the specified classpath.
     * 
     * @param url the classpath to search for Classes
     */
    public final static Class[] loadClasses(URL[] url) throws ClassNotFoundException {
        ArrayList l = new ArrayList();
        File f;

        for (int i = 0; i < url.length; i++) {
            // Each URL is treated as a local file path; a URL that is not a directory is assumed
            // to be a zip or jar archive.
            f = new File(url[i].getPath());
            if (f.isDirectory()) {
                // The directory is both the root used to derive package names and the first
                // directory searched.
                l.addAll(loadDir(f, f));
            } else {
                l.addAll(loadArchive(f));
            }
        }
        Class[] classes = new Class[l.size()];
        l.toArray(classes);
        return classes;
    }

    /**
     * loads all classes implementing the specified Java Interface or classes in the specified classpath.
     * 
     * @param superOrInterface the Interface or Class to check against
     * @param url the classpath to search for implementations
     */
    public final static Class[] findImplementation(Class superOrInterface, URL[] url) throws ClassNotFoundException {
        ArrayList l = new ArrayList();
        // Every class in the classpath is loaded, not only the matching ones, so static
        // initialisers of all of them run.
        Class[] all = loadClasses(url);
        for (int i = 0; i < all.length; i++) {
            // The given type itself matches too, if it appears in the classpath.
            if (superOrInterface.isAssignableFrom(all[i])) {
                l.add(all[i]);
            }
        }
        Class[] result = new Class[l.size()];
        l.toArray(result);
        return result;
    }

    /**
     * loads all Classes in the specified directory.
     * 
     * @param parent the classpath root directory
     * @param f The directory to search
     */
    private final static ArrayList loadDir(File parent, File f) throws ClassNotFoundException {
        ArrayList l = new ArrayList();
        File[] fs = f.listFiles();
        String className;
        Class clazz;
        try {
            // The loader is rooted at the classpath root, where the package folders start.
            URLClassLoader loader = URLClassLoader.newInstance(new URL[] { parent.toURL() });
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].isDirectory()) {
                        l.addAll(loadDir(parent, fs[i]));
                    } else if (fs[i].isFile() && fs[i].getName().endsWith(".class")) {
                        // Strips the root path and its trailing separator, e.g. root /cp and file
                        // /cp/a/B.class give a/B.class.
                        className = fs[i].getAbsolutePath().substring(parent.getAbsolutePath().length() + 1);
                        // Removes the six characters of ".class", giving a/B, then a.B after the
                        // separator is replaced.
                        className = className.substring(0, className.length() - 6);
                        className = className.replace(FILESEP, '.');
                        try {
                            clazz = loadClass(className, loader);
                            // A class seen twice is kept once in this list; duplicates can still
                            // occur across the lists merged by loadClasses.
                            if (!l.contains(clazz)) {
                                l.add(clazz);
                            }
                        } catch (NoClassDefFoundError ncdef) {
                        }
                    }
                }
            }
        } catch (MalformedURLException mfuex) {
        }
        return l;
    }

    /**
     * loads all Classes in the specified jar archive.
     * 
     * @param f The classpath jar archive
     */
    private final static ArrayList loadArchive(File f) throws ClassNotFoundException {
        ArrayList l = new ArrayList();
        String className;
        Class clazz;
        try {
            URLClassLoader loader = URLClassLoader.newInstance(new URL[] { f.toURL() });
            ZipEntry e;
            // The ZipFile is closed after the scan; the loader stays open, as the loaded classes
            // still load what they use through it.
            ZipFile zf = new ZipFile(f);
            Enumeration enu = zf.entries();
            while (enu.hasMoreElements()) {
                e = (ZipEntry) enu.nextElement();
                if (e.getName().endsWith(".class")) {
                    className = e.getName();
                    className = className.substring(0, className.length() - 6);
                    // Zip entry names always use '/', whatever the platform separator is.
                    className = className.replace('/', '.');
                    try {
                        clazz = loadClass(className, loader);
                        // Unlike loadDir, duplicates are not filtered here.
                        l.add(clazz);
                    } catch (NoClassDefFoundError ncdef) {
                    }
                }
            }
            zf.close();
        } catch (MalformedURLException muex) {
        } catch (ZipException zex) {
        } catch (IOException iex) {
        }
        return l;
    }
}
