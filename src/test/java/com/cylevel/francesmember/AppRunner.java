package com.cylevel.francesmember;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric's runner, set to install the manifest's content providers before the Application's
 * onCreate, as Android does (FirebaseInitProvider initialises Firebase there). A sandbox serves
 * several tests with one class loader, where a process would start anew: the lifecycle library's
 * once-per-process flag is cleared so that each test's Application gets its dispatcher again.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Field initialized = sandbox.getRobolectricClassLoader()
                .loadClass("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
