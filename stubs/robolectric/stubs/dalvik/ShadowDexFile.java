/*
 * Stand-in for ART's dalvik.system.DexFile, which Robolectric cannot run: a Robolectric shadow
 * (registered in src/test/resources/robolectric.properties) that turns the dex, or the classes.dex
 * inside a jar or apk, into JVM classes with the dex2jar translator, lists their names and loads them.
 */
package stubs.dalvik;

import com.googlecode.d2j.dex.Dex2jar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexFile;

@Implements(DexFile.class)
public class ShadowDexFile {
    private File jar;
    private URLClassLoader classLoader;

    @Implementation
    protected void __constructor__(String fileName) throws IOException {
        jar = File.createTempFile("dex", ".jar");
        jar.deleteOnExit();
        Dex2jar.from(new File(fileName)).to(jar.toPath());
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        ArrayList<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected Class<?> loadClass(String name, ClassLoader loader) throws IOException {
        if (classLoader == null) {
            classLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, loader);
        }
        try {
            return classLoader.loadClass(name);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null; // as on ART, a class that fails to load gives null
        }
    }
}
