// Stand-in for the AllJoyn Java binding (in-process bus).
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.Position;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one bus of the process: which attachments are connected, which names they own, advertise
 * and look for, their bound ports and their sessions. Every table is guarded by the class lock;
 * listener callbacks are queued on the attachments' bus threads, and code of the attachments'
 * owners (port listeners, bus objects) runs outside the lock.
 */
final class LocalBus {

    private static final int LOST_REMOTE_END_LEFT = 1;

    private static final int LOST_REMOTE_END_DISCONNECTED = 2;

    private static final List<BusAttachment> connected = new ArrayList<BusAttachment>();

    /** Well-known and unique names, each with the attachment that owns it. */
    private static final Map<String, BusAttachment> owners = new HashMap<String, BusAttachment>();

    private static final Map<String, Advert> adverts = new HashMap<String, Advert>();

    private static final Map<BusAttachment, Set<String>> finds = new HashMap<BusAttachment, Set<String>>();

    private static final Map<BusAttachment, Map<Short, SessionPortListener>> ports =
            new HashMap<BusAttachment, Map<Short, SessionPortListener>>();

    private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();

    /**
     * Session ids are counted up from 1 in this stub, whereas the AllJoyn router picks the ids
     * itself.
     */
    private static int lastSessionId = 0;

    private static class Advert {
        BusAttachment owner;
        short transport;
    }

    /**
     * A point-to-point session; only the joiner has a listener.
     */
    private static class Session {
        BusAttachment host;
        BusAttachment joiner;
        SessionListener listener;
    }

    private LocalBus() {
    }

    static synchronized boolean isConnected(BusAttachment bus) {
        return connected.contains(bus);
    }

    static synchronized Status connect(BusAttachment bus) {
        if (!connected.contains(bus)) {
            connected.add(bus);
            owners.put(bus.getUniqueName(), bus);
            finds.put(bus, new HashSet<String>());
            ports.put(bus, new HashMap<Short, SessionPortListener>());
        }
        return Status.OK;
    }

    /**
     * Drops all the attachment holds on the bus: its adverts (finders are told), names, finds,
     * ports and sessions (the other ends are told).
     */
    static synchronized Status disconnect(BusAttachment bus) {
        if (!connected.contains(bus)) {
            return Status.BUS_NOT_CONNECTED;
        }
        for (String name : new ArrayList<String>(adverts.keySet())) {
            if (adverts.get(name).owner == bus) {
                withdraw(name);
            }
        }
        owners.values().removeAll(Collections.singleton(bus));
        Iterator<Map.Entry<Integer, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Session> entry = it.next();
            Session session = entry.getValue();
            if (session.host == bus || session.joiner == bus) {
                it.remove();
                if (session.host == bus) {
                    session.joiner.postSessionLost(session.listener, entry.getKey(),
                            LOST_REMOTE_END_DISCONNECTED);
                }
            }
        }
        finds.remove(bus);
        ports.remove(bus);
        connected.remove(bus);
        return Status.OK;
    }

    static synchronized Status requestName(BusAttachment bus, String name) {
        if (!connected.contains(bus)) {
            return Status.BUS_NOT_CONNECTED;
        }
        BusAttachment owner = owners.get(name);
        if (owner != null && owner != bus) {
            return Status.FAIL;
        }
        owners.put(name, bus);
        return Status.OK;
    }

    /**
     * Releasing a name also withdraws its advert.
     */
    static synchronized Status releaseName(BusAttachment bus, String name) {
        if (owners.get(name) != bus) {
            return Status.FAIL;
        }
        owners.remove(name);
        Advert advert = adverts.get(name);
        if (advert != null && advert.owner == bus) {
            withdraw(name);
        }
        return Status.OK;
    }

    /**
     * The transport is only stored and passed on to finders; discovery never leaves the process,
     * unlike the binding, which advertises over the named transports.
     */
    static synchronized Status advertiseName(BusAttachment bus, String name, short transport) {
        if (!connected.contains(bus)) {
            return Status.BUS_NOT_CONNECTED;
        }
        if (adverts.containsKey(name)) {
            return adverts.get(name).owner == bus ? Status.OK : Status.FAIL;
        }
        Advert advert = new Advert();
        advert.owner = bus;
        advert.transport = transport;
        adverts.put(name, advert);
        for (Map.Entry<BusAttachment, Set<String>> find : finds.entrySet()) {
            for (String prefix : find.getValue()) {
                if (name.startsWith(prefix)) {
                    find.getKey().postFound(name, transport, prefix);
                }
            }
        }
        return Status.OK;
    }

    static synchronized Status cancelAdvertiseName(BusAttachment bus, String name) {
        Advert advert = adverts.get(name);
        if (advert == null || advert.owner != bus) {
            return Status.FAIL;
        }
        withdraw(name);
        return Status.OK;
    }

    private static void withdraw(String name) {
        Advert advert = adverts.remove(name);
        for (Map.Entry<BusAttachment, Set<String>> find : finds.entrySet()) {
            for (String prefix : find.getValue()) {
                if (name.startsWith(prefix)) {
                    find.getKey().postLost(name, advert.transport, prefix);
                }
            }
        }
    }

    /**
     * Names advertised already are reported at once, later ones when they are advertised.
     */
    static synchronized Status findAdvertisedName(BusAttachment bus, String prefix) {
        if (!connected.contains(bus)) {
            return Status.BUS_NOT_CONNECTED;
        }
        if (finds.get(bus).add(prefix)) {
            for (Map.Entry<String, Advert> advert : adverts.entrySet()) {
                if (advert.getKey().startsWith(prefix)) {
                    bus.postFound(advert.getKey(), advert.getValue().transport, prefix);
                }
            }
        }
        return Status.OK;
    }

    static synchronized Status cancelFindAdvertisedName(BusAttachment bus, String prefix) {
        Set<String> prefixes = finds.get(bus);
        return prefixes != null && prefixes.remove(prefix) ? Status.OK : Status.FAIL;
    }

    static synchronized Status bindSessionPort(BusAttachment bus, short port,
                                               SessionPortListener listener) {
        if (!connected.contains(bus)) {
            return Status.BUS_NOT_CONNECTED;
        }
        Map<Short, SessionPortListener> bound = ports.get(bus);
        if (bound.containsKey(port)) {
            return Status.FAIL;
        }
        bound.put(port, listener);
        return Status.OK;
    }

    static synchronized Status unbindSessionPort(BusAttachment bus, short port) {
        Map<Short, SessionPortListener> bound = ports.get(bus);
        return bound != null && bound.remove(port) != null ? Status.OK : Status.FAIL;
    }

    /**
     * Asks the host's port listener outside the lock, then opens the session and tells the host.
     */
    static Status joinSession(BusAttachment joiner, String name, short port,
                              Mutable.IntegerValue sessionId, SessionOpts opts,
                              SessionListener listener) {
        BusAttachment host;
        SessionPortListener portListener;
        synchronized (LocalBus.class) {
            if (!connected.contains(joiner)) {
                return Status.BUS_NOT_CONNECTED;
            }
            host = owners.get(name);
            if (host == null) {
                return Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE;
            }
            portListener = ports.get(host).get(port);
        }
        if (portListener == null
                || !portListener.acceptSessionJoiner(port, joiner.getUniqueName(), opts)) {
            return Status.ALLJOYN_JOINSESSION_REPLY_FAILED;
        }
        synchronized (LocalBus.class) {
            if (!connected.contains(joiner) || !connected.contains(host)) {
                return Status.ALLJOYN_JOINSESSION_REPLY_FAILED;
            }
            Session session = new Session();
            session.host = host;
            session.joiner = joiner;
            session.listener = listener;
            sessionId.value = ++lastSessionId;
            sessions.put(sessionId.value, session);
            host.postSessionJoined(portListener, port, sessionId.value, joiner.getUniqueName());
        }
        return Status.OK;
    }

    /**
     * When the host leaves, the joiner is told.
     */
    static synchronized Status leaveSession(BusAttachment bus, int sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null || (session.host != bus && session.joiner != bus)) {
            return Status.FAIL;
        }
        sessions.remove(sessionId);
        if (session.host == bus) {
            session.joiner.postSessionLost(session.listener, sessionId, LOST_REMOTE_END_LEFT);
        }
        return Status.OK;
    }

    /**
     * Runs a proxy's method on the object that the owner of busName registered at path, in the
     * caller's thread. Arguments and result are copied.
     */
    static Object call(BusAttachment caller, String busName, String path, int sessionId,
                       Method method, Object[] args) throws BusException {
        BusObject target;
        synchronized (LocalBus.class) {
            Session session = sessions.get(sessionId);
            if (session == null || (session.host != caller && session.joiner != caller)) {
                throw new BusException("session " + sessionId + " lost");
            }
            BusAttachment owner = owners.get(busName);
            if (owner == null || (session.host != owner && session.joiner != owner)) {
                throw new BusException(busName + " is not in session " + sessionId);
            }
            target = owner.busObject(path);
        }
        if (!method.getDeclaringClass().isInstance(target)) {
            throw new BusException("no " + interfaceName(method.getDeclaringClass()) + " at "
                    + path + " of " + busName);
        }
        try {
            return copy(method.invoke(target, (Object[]) copy(args)));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof BusException) {
                throw new BusException(e.getCause().getMessage());
            }
            throw new BusException(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new BusException(e.toString());
        }
    }

    /**
     * Hands a signal to the other member of the session, or to every other connected attachment
     * when the emitter broadcasts or has no session.
     */
    static void emit(BusObject source, int sessionId, boolean global, Method signal, Object[] args)
            throws BusException {
        List<BusAttachment> targets = new ArrayList<BusAttachment>();
        BusAttachment sender = null;
        synchronized (LocalBus.class) {
            for (BusAttachment bus : connected) {
                if (bus.hasBusObject(source)) {
                    sender = bus;
                }
            }
            if (sender == null) {
                throw new BusException("signal source is not on a connected bus");
            }
            if (global || sessionId == 0) {
                targets.addAll(connected);
            } else {
                Session session = sessions.get(sessionId);
                if (session == null || (session.host != sender && session.joiner != sender)) {
                    throw new BusException("session " + sessionId + " lost");
                }
                targets.add(session.host);
                targets.add(session.joiner);
            }
            targets.remove(sender);
        }
        String iface = interfaceName(signal.getDeclaringClass());
        for (BusAttachment bus : targets) {
            bus.deliverSignal(iface, signal.getName(), args);
        }
    }

    static String interfaceName(Class<?> type) {
        BusInterface busInterface = type.getAnnotation(BusInterface.class);
        return busInterface == null || busInterface.name().isEmpty() ? type.getName()
                : busInterface.name();
    }

    /**
     * Copies a value as the wire would: strings and boxed primitives as they are, arrays element
     * by element, structs (classes with @Position fields) field by field.
     */
    static Object copy(Object value) throws BusException {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character) {
            return value;
        }
        Class<?> type = value.getClass();
        if (type.isArray()) {
            int length = Array.getLength(value);
            Object result = Array.newInstance(type.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(result, i, copy(Array.get(value, i)));
            }
            return result;
        }
        try {
            Object result = null;
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Position.class)) {
                    if (result == null) {
                        Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        result = constructor.newInstance();
                    }
                    field.setAccessible(true);
                    field.set(result, copy(field.get(value)));
                }
            }
            // A map, or any other object with no @Position field, ends here with BusException,
            // although the binding marshals maps as dictionaries.
            if (result == null) {
                throw new BusException("cannot marshal " + type.getName());
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new BusException("cannot marshal " + type.getName() + ": " + e);
        }
    }
}
