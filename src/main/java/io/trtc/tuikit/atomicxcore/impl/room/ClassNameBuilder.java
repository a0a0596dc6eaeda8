package io.trtc.tuikit.atomicxcore.impl.room;

import kotlin.jvm.internal.Reflection;

public abstract class ClassNameBuilder {

    // Appends the Kotlin simple name of the class and returns the builder's text.
    public static String appendSimpleName(Class cls, StringBuilder builder) {
        // Uses the Kotlin class name, which can differ from Java's getSimpleName for
        // Kotlin-specific types.
        builder.append(Reflection.getOrCreateKotlinClass(cls).getSimpleName());
        // Returns everything in the builder, including text added before this call.
        return builder.toString();
    }
}
