package androidx.webkit.internal;

import android.webkit.TracingConfig;

/**
 * Creates framework {@link TracingConfig.Builder} instances.
 */
public final class TracingConfigBuilderFactory {

    /**
     * Creates a new framework Tracing Config Builder.
     * @return a new Tracing Config Builder.
     */
    public static TracingConfig.Builder createTracingConfigBuilder() {
        // Returns a fresh builder on every call, so callers never share configuration state.
        return new TracingConfig.Builder();
    }

}
