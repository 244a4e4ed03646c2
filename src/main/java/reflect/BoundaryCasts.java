/*
 * Gives an untyped glue handler a typed boundary interface by wrapping it in a dynamic proxy.
 */
package reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class BoundaryCasts {
    /**
     * Returns a proxy of the boundary interface that hands each call to the WebView glue's
     * handler, or null when there is no handler.
     */
    public static Object cast(Class boundaryInterface, InvocationHandler handler) {
        // FactoryHolder relies on this null to detect that the glue is missing.
        if (handler == null) {
            return null;
        }
        return Proxy.newProxyInstance(BoundaryCasts.class.getClassLoader(),
                new Class[]{boundaryInterface}, handler);
    }
}
