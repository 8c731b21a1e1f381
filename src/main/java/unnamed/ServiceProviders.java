package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import coroutines.core.internal.DispatcherFactory;
import coroutines.core.ExceptionHandler;

/** Fixed provider lists used in place of service loader lookups. */
public final class ServiceProviders {
    /**
     * Builds a fresh one-element iterator per call. Any construction failure, errors included, is
     * rethrown as ServiceConfigurationError, as ServiceLoader iteration would.
     */
    public static Iterator<DispatcherFactory> loadDispatcherFactories() {
        try {
            return Arrays.<DispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Same contract as the dispatcher factory list.
     */
    public static Iterator<ExceptionHandler> loadExceptionPreHandlers() {
        try {
            return Arrays.<ExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

}
