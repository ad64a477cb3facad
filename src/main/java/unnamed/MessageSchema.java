/*
 * Declares per-message operations: creating instances, comparing and hashing messages, reading
 * from a MessageReader with extensions, and writing to a ResultHolder.
 */
package unnamed;

import java.io.IOException;

public interface MessageSchema {
    void equals(Object obj, Object other);

    boolean equals(ProtoMessage protoMessage, ProtoMessage other);

    void fieldOffset(Object obj, ResultHolder holder) throws IOException;

    boolean getBuildHash(Object obj);

    void getOptionalBuilder(Object obj, MessageReader reader, ExtensionLookup extensions) throws IOException;

    int hashCode(ProtoMessage protoMessage);

    ProtoMessage newInstance();

    int reflectClass(ProtoMessage protoMessage);

    void replace(Object obj);
}
