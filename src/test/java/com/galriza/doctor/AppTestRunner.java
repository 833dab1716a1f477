package com.galriza.doctor;

import com.galriza.backend.BackendServer;
import com.galriza.backend.Store;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Runs the app under Robolectric with the backend replacement up before the application starts, and the
 * device's place (baidu.location) set when none is given; the backend's classes are shared with the
 * sandbox so tests reach its store.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Built once per JVM before any sandbox exists. The runner class is left to the outer loader,
     * so every test of the run shares this one server, its store and its log.
     */
    public static final BackendServer SERVER;

    static {
        try {
            SERVER = new BackendServer(new Store());
        } catch (IOException e) {
            // A failed start fails class initialisation, so every test using this runner errors.
            throw new ExceptionInInitializerError(e);
        }
        // Set before any test's application starts, so the app reads this server's url.
        System.setProperty("doctor.server", SERVER.url());
        // Only a default: a value already given is kept. A test may clear it for a while but must
        // put it back.
        if (System.getProperty("baidu.location") == null) System.setProperty("baidu.location", "39.93,116.42");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Each test starts as a new process of the app (the sandbox keeps statics between tests). */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Called through the sandbox's copy of the class, so it resets the statics the app under
        // test sees rather than the runner's copies.
        sandbox.bootstrappedClass(AppTestSupport.class).getMethod("newProcess").invoke(null);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The backend and Gson stay with the outer loader. Otherwise the sandbox would load its
        // own copies, and tests would see another store and JsonObject types that do not match the
        // server's.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.galriza.backend")
                .doNotAcquirePackage("com.google.gson")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
