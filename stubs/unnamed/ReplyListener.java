// Stand-in for the Flutter embedding's reply callback of a message channel (BasicMessageChannel.Reply).
package unnamed;

public interface ReplyListener {
    void onMessageReply(Object reply);
}
