// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One party's connection to the in-process bus (LocalBus). It keeps its own listeners, bus
 * objects and signal handlers, which stay registered across disconnect and connect; names, finds,
 * adverts, ports and sessions live on the bus and are dropped on disconnect. Listener callbacks
 * and signals come on this attachment's own bus thread.
 */
public class BusAttachment {

    public enum RemoteMessage {
        Ignore,
        Receive
    }

    public static final int ALLJOYN_NAME_FLAG_DO_NOT_QUEUE = 0x04;

    private static final AtomicInteger lastId = new AtomicInteger();

    private final String uniqueName;

    private final ExecutorService busThread;

    private final List<BusListener> busListeners = new CopyOnWriteArrayList<BusListener>();

    private final Map<String, BusObject> busObjects = new ConcurrentHashMap<String, BusObject>();

    private final List<SignalHandler> signalHandlers = new CopyOnWriteArrayList<SignalHandler>();

    private static class SignalHandler {
        Object receiver;
        Method method;
        String iface;
        String signal;
    }

    /**
     * The application name and message policy are ignored here, unlike the binding, which uses the
     * policy to decide whether messages from other devices are received; the unique name is made
     * up locally as ":local." followed by a process-wide counter.
     */
    public BusAttachment(String applicationName, RemoteMessage policy) {
        uniqueName = ":local." + lastId.incrementAndGet();
        busThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AllJoyn " + uniqueName);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * A listener registered again counts once, as the binding keeps its listeners in a set.
     */
    public void registerBusListener(final BusListener listener) {
        if (!((CopyOnWriteArrayList<BusListener>) busListeners).addIfAbsent(listener)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.listenerRegistered(BusAttachment.this);
            }
        });
    }

    public void unregisterBusListener(final BusListener listener) {
        if (busListeners.remove(listener)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.listenerUnregistered();
                }
            });
        }
    }

    public Status registerBusObject(BusObject busObject, String objPath) {
        return busObjects.putIfAbsent(objPath, busObject) == null ? Status.OK : Status.FAIL;
    }

    public void unregisterBusObject(BusObject busObject) {
        busObjects.values().remove(busObject);
    }

    /**
     * Registers each method of the object marked @BusSignalHandler, once per object.
     */
    public Status registerSignalHandlers(Object receiver) {
        for (SignalHandler handler : signalHandlers) {
            if (handler.receiver == receiver) {
                return Status.OK;
            }
        }
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                BusSignalHandler annotation = method.getAnnotation(BusSignalHandler.class);
                if (annotation != null) {
                    method.setAccessible(true);
                    SignalHandler handler = new SignalHandler();
                    handler.receiver = receiver;
                    handler.method = method;
                    handler.iface = annotation.iface();
                    handler.signal = annotation.signal();
                    signalHandlers.add(handler);
                }
            }
        }
        return Status.OK;
    }

    public void unregisterSignalHandlers(Object receiver) {
        for (SignalHandler handler : signalHandlers) {
            if (handler.receiver == receiver) {
                signalHandlers.remove(handler);
            }
        }
    }

    public Status connect() {
        return LocalBus.connect(this);
    }

    public void disconnect() {
        if (LocalBus.disconnect(this) == Status.OK) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (BusListener listener : busListeners) {
                        listener.busDisconnected();
                    }
                }
            });
        }
    }

    public boolean isConnected() {
        return LocalBus.isConnected(this);
    }

    /**
     * Disconnects, tells the listeners the bus is stopping, and ends the bus thread once the
     * callbacks queued so far have run.
     */
    public void release() {
        disconnect();
        post(new Runnable() {
            @Override
            public void run() {
                for (BusListener listener : busListeners) {
                    listener.busStopping();
                }
            }
        });
        busThread.shutdown();
    }

    /**
     * Takes a well-known name; fails if another attachment owns it (nothing is ever queued).
     */
    public Status requestName(String name, int flags) {
        return LocalBus.requestName(this, name);
    }

    public Status releaseName(String name) {
        return LocalBus.releaseName(this, name);
    }

    public Status advertiseName(String name, short transports) {
        return LocalBus.advertiseName(this, name, transports);
    }

    /**
     * The transports argument is ignored here, whereas the binding cancels the advert only on the
     * transports named.
     */
    public Status cancelAdvertiseName(String name, short transports) {
        return LocalBus.cancelAdvertiseName(this, name);
    }

    public Status findAdvertisedName(String namePrefix) {
        return LocalBus.findAdvertisedName(this, namePrefix);
    }

    public Status cancelFindAdvertisedName(String namePrefix) {
        return LocalBus.cancelFindAdvertisedName(this, namePrefix);
    }

    /**
     * The session options are ignored and the port is bound exactly as given, unlike the binding,
     * which assigns a free port when SESSION_PORT_ANY is passed and writes it back into
     * sessionPort.
     */
    public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts,
                                  SessionPortListener listener) {
        return LocalBus.bindSessionPort(this, sessionPort.value, listener);
    }

    public Status unbindSessionPort(short sessionPort) {
        return LocalBus.unbindSessionPort(this, sessionPort);
    }

    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
                              SessionOpts opts, SessionListener listener) {
        return LocalBus.joinSession(this, sessionHost, sessionPort, sessionId, opts, listener);
    }

    public Status leaveSession(int sessionId) {
        return LocalBus.leaveSession(this, sessionId);
    }

    /**
     * The interface list is ignored here, whereas the binding builds the proxy from those
     * interfaces.
     */
    public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId,
                                            Class<?>[] busInterfaces) {
        return new ProxyBusObject(this, busName, objPath, sessionId);
    }

    BusObject busObject(String objPath) {
        return busObjects.get(objPath);
    }

    boolean hasBusObject(BusObject busObject) {
        return busObjects.containsValue(busObject);
    }

    void postFound(final String name, final short transport, final String namePrefix) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BusListener listener : busListeners) {
                    listener.foundAdvertisedName(name, transport, namePrefix);
                }
            }
        });
    }

    void postLost(final String name, final short transport, final String namePrefix) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BusListener listener : busListeners) {
                    listener.lostAdvertisedName(name, transport, namePrefix);
                }
            }
        });
    }

    void postSessionJoined(final SessionPortListener listener, final short port, final int id,
                           final String joiner) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.sessionJoined(port, id, joiner);
            }
        });
    }

    void postSessionLost(final SessionListener listener, final int id, final int reason) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.sessionLost(id, reason);
                }
            });
        }
    }

    /**
     * Queues the signal for each matching handler, each with its own copy of the arguments.
     */
    void deliverSignal(String iface, String signal, Object[] args) throws BusException {
        for (final SignalHandler handler : signalHandlers) {
            if (handler.iface.equals(iface) && handler.signal.equals(signal)) {
                final Object[] copy = (Object[]) LocalBus.copy(args);
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.method.invoke(handler.receiver, copy);
                        } catch (InvocationTargetException e) {
                            e.getCause().printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void post(Runnable callback) {
        if (!busThread.isShutdown()) {
            busThread.execute(callback);
        }
    }
}
