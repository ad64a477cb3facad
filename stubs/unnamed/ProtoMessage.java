// Stand-in for the protobuf lite runtime's generated message base: each message type registers its
// default instance, and dynamicMethod answers the runtime's numbered questions about the type.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ProtoMessage {
    private static final Map<Class<?>, ProtoMessage> defaultInstances = new ConcurrentHashMap<>();

    protected static <T extends ProtoMessage> void registerDefaultInstance(Class<T> type, T instance) {
        defaultInstances.put(type, instance);
    }

    /** A type registers in its static initializer, so the class is loaded before it is looked up. */
    public static <T extends ProtoMessage> T getDefaultInstance(Class<T> type) {
        if (!defaultInstances.containsKey(type)) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Class initialization cannot fail.", exception);
            }
        }
        ProtoMessage instance = defaultInstances.get(type);
        if (instance == null) throw new IllegalStateException("No default instance for " + type.getName());
        return type.cast(instance);
    }

    public abstract Object dynamicMethod(int method);
}
