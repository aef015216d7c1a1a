// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The caller's handle on an object another attachment registered at a path, reached over a
 * joined session.
 */
public class ProxyBusObject {

    private final BusAttachment bus;

    private final String busName;

    private final String objPath;

    private final int sessionId;

    private volatile boolean released = false;

    ProxyBusObject(BusAttachment bus, String busName, String objPath, int sessionId) {
        this.bus = bus;
        this.busName = busName;
        this.objPath = objPath;
        this.sessionId = sessionId;
    }

    /**
     * Each call on the returned object runs the remote object's method in the caller's thread.
     */
    public <T> T getInterface(Class<T> intf) {
        return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[]{intf},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(ProxyBusObject.this, args);
                        }
                        if (released) {
                            throw new BusException("proxy of " + objPath + " released");
                        }
                        return LocalBus.call(bus, busName, objPath, sessionId, method, args);
                    }
                }));
    }

    public void release() {
        released = true;
    }
}
