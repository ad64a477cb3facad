// Stand-in for the Flutter location plugin's holder of a pending channel reply, the target of
// FitnessChannelHandler.onLocationResult.
package unnamed;

public final class PendingReply {
    public MethodResult result;

    public PendingReply(MethodResult result) {
        this.result = result;
    }
}
