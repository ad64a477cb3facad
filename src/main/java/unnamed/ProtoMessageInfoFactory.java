/*
 * Answers message-info lookups for types assignable to ProtoMessage, but only when variant is 0,
 * which the shared instance uses. For a supported type it takes the type's default instance and
 * asks it for dynamic method 3, casting the result to MessageInfo. Any other variant reports
 * nothing as supported and throws if asked for info.
 */
package unnamed;

/** Provides message info for message types that extend {@link ProtoMessage}; only variant 0 supports any type. */
public final class ProtoMessageInfoFactory implements MessageInfoFactory {

    public static final ProtoMessageInfoFactory instance = new ProtoMessageInfoFactory(0);

    public final int variant;

    @Override
    public final boolean isSupported(Class type) {
        switch (variant) {
            case 0:
                return ProtoMessage.class.isAssignableFrom(type);
            default:
                return false;
        }
    }

    @Override
    public final MessageInfo messageInfoFor(Class type) {
        switch (variant) {
            case 0:
                if (ProtoMessage.class.isAssignableFrom(type)) {
                    try {
                        // Any exception from the lookup or the cast is wrapped in a
                        // RuntimeException that names the type.
                        return (MessageInfo) ProtoMessage.getDefaultInstance(type.asSubclass(ProtoMessage.class)).dynamicMethod(3);
                    } catch (Exception exception) {
                        throw new RuntimeException("Unable to get message info for " + type.getName(), exception);
                    }
                } else {
                    // Unsupported types are logged and yield null instead of throwing, so callers
                    // check isSupported first.
                    Logger.error("Unsupported message type: " + type.getName());
                    return null;
                }
            default:
                throw new IllegalStateException("This should never be called.");
        }
    }

    public ProtoMessageInfoFactory(int variant) {
        this.variant = variant;
    }
}
