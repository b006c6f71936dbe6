/*
 * Tests how InjectClassLoader picks between an external loader and its parent, how Smith reads and
 * writes a named field on an object, and how SDKCore.resetSystemClassLoader puts an
 * InjectClassLoader into the application's context. The external loader answers with unrelated JDK
 * classes so each assertion shows which loader served the name. tearDown uses Smith to null
 * SDKCore's injectClassLoader field so no injected loader carries into the next test.
 */
package com.norrazo.lib.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * InjectClassLoader's lookup order, Smith's field access and SDKCore.resetSystemClassLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {

    /** An external loader that knows one plugin class, and claims Smith as another class. */
    private final ClassLoader external = new ClassLoader(null) {
        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            // Returning StringBuilder for this name proves the answer came from the external
            // loader.
            if (name.equals("com.example.PluginEntry")) {
                return StringBuilder.class;
            }
            // The parent can load Smith for real, so getting Integer back proves the external
            // loader is asked first.
            if (name.equals(Smith.class.getName())) {
                return Integer.class;
            }
            // Any other name falls through to the parent, or fails if the parent lacks it too.
            throw new ClassNotFoundException(name);
        }
    };

    @After
    public void tearDown() throws Exception {
        new Smith(new SDKCore(), "injectClassLoader").set(null);
    }

    @Test
    public void externalLoaderFirstThenParent() throws Exception {
        InjectClassLoader loader = new InjectClassLoader(getClass().getClassLoader(), external);
        assertSame(StringBuilder.class, loader.loadClass("com.example.PluginEntry"));
        assertSame(Integer.class, loader.loadClass(Smith.class.getName()));
        // A name unknown to the external loader is served by the parent.
        assertSame(ClassLoadingTest.class, loader.loadClass(ClassLoadingTest.class.getName()));
        try {
            // A name neither loader knows ends in ClassNotFoundException.
            loader.loadClass("com.example.Missing");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void smithReachesSuperclassFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // mBase is not declared on Application itself, so reading it shows Smith searches
        // superclasses for the field.
        Smith base = new Smith(app, "mBase"); // declared in ContextWrapper
        Context original = (Context) base.get();
        assertSame(app.getBaseContext(), original);
        base.set(null);
        assertSame(null, app.getBaseContext());
        // Restores the base context so later tests keep a working application.
        base.set(original);
        try {
            // An unknown field name throws NoSuchFieldException.
            new Smith(app, "noSuchField").get();
            fail();
        } catch (NoSuchFieldException expected) {
        }
    }

    @Test
    public void resetSystemClassLoaderInjectsTheExternalLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object contextImpl = new Smith(app, "mBase").get();
        Smith implLoader = new Smith(contextImpl, "mClassLoader");
        // The context's loader may sit in the ContextImpl's own mClassLoader or in mClassLoader of
        // its mPackageInfo object, so both are saved.
        Smith apkLoader = new Smith(new Smith(contextImpl, "mPackageInfo").get(), "mClassLoader");
        Object implOriginal = implLoader.get();
        Object apkOriginal = apkLoader.get();
        try {
            SDKCore.resetSystemClassLoader(app, external);
            InjectClassLoader injected = SDKCore.getSystemClassLoader();
            assertTrue(injected != null);
            // The injected loader replaces the ContextImpl's field when that field was set,
            // otherwise the one under mPackageInfo.
            assertSame(injected, implOriginal != null ? implLoader.get() : apkLoader.get());
            assertSame(StringBuilder.class, injected.loadClass("com.example.PluginEntry"));
        } finally {
            // Putting both original loaders back keeps the injection from leaking into other
            // tests.
            implLoader.set(implOriginal);
            apkLoader.set(apkOriginal);
        }
    }
}
