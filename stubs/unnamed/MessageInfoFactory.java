// Stand-in for the protobuf lite runtime's source of message info by message type.
package unnamed;

public interface MessageInfoFactory {
    boolean isSupported(Class type);

    MessageInfo messageInfoFor(Class type);
}
