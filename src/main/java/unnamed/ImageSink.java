package unnamed;

/**
 * Takes the talk key of a user in the message board's list.
 */
public interface ImageSink {
    void requestTalk(ChatUser user);
}
