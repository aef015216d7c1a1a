// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Emits the signals of a registered bus object: to the other member of a session, or to every
 * connected attachment on a global broadcast (or with session id 0).
 */
public class SignalEmitter {

    public enum GlobalBroadcast {
        On,
        Off
    }

    private final BusObject source;

    private final int sessionId;

    private final boolean global;

    public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
        this.source = source;
        this.sessionId = sessionId;
        this.global = globalBroadcast == GlobalBroadcast.On;
    }

    /**
     * A call on the returned object emits the signal of that name; it returns once the signal is
     * queued for its receivers.
     */
    public <T> T getInterface(Class<T> intf) {
        return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[]{intf},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(SignalEmitter.this, args);
                        }
                        LocalBus.emit(source, sessionId, global, method, args);
                        return null;
                    }
                }));
    }
}
