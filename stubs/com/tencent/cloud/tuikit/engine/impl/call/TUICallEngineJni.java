// Stand-in for the call engine's com.tencent.cloud.tuikit.engine.impl.call.TUICallEngineJni (native bridge): hands out an address for a Java object.
package com.tencent.cloud.tuikit.engine.impl.call;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The native engine takes Java objects (video views) by address. The stand-in hands out a number per
 * object and keeps the object weakly under it, so the engine can find the object again.
 */
public class TUICallEngineJni {

    private static final Map<Long, WeakReference<Object>> objects = new HashMap<>();
    private static long lastAddress;

    public static synchronized long getJObjectAddress(Object object) {
        for (Map.Entry<Long, WeakReference<Object>> entry : objects.entrySet()) {
            if (entry.getValue().get() == object) {
                return entry.getKey();
            }
        }
        objects.put(++lastAddress, new WeakReference<>(object));
        return lastAddress;
    }

    // ---- stand-in internals (not part of the vendor API) ----

    /** The object handed out under this address, or null. */
    public static synchronized Object getJObject(long address) {
        WeakReference<Object> ref = objects.get(address);
        return ref == null ? null : ref.get();
    }
}
