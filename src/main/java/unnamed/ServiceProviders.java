/*
 * Builds one-element iterators for two coroutine services, the main dispatcher factory and the
 * exception pre-handler, each holding a newly constructed instance per call. A failure while
 * constructing an instance is rethrown as ServiceConfigurationError, the error type service loader
 * lookups report.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;

/** Fixed provider lists used in place of service loader lookups. */
public final class ServiceProviders {
    public static Iterator<MainDispatcherFactory> loadDispatcherFactories() {
        try {
            return Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable e) {
            // Keeps the original throwable as the cause; the message is null if the failure
            // carried none.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator<CoroutineExceptionHandler> loadExceptionPreHandlers() {
        try {
            return Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

}
