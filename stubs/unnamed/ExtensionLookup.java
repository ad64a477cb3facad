// Stand-in for a protobuf lite runtime type that the message code names; nothing calls its members.
package unnamed;

public interface ExtensionLookup {
}
