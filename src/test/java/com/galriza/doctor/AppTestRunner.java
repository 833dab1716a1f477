package com.galriza.doctor;

import com.galriza.backend.BackendServer;
import com.galriza.backend.Store;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Runs the app under Robolectric with the backend replacement up before the application starts;
 * the backend's classes are shared with the sandbox so tests reach its store.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static final BackendServer SERVER;

    static {
        try {
            SERVER = new BackendServer(new Store());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("doctor.server", SERVER.url());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.galriza.backend")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
