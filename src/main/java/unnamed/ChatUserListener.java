package unnamed;

/**
 * This is an interface to get notifications of changes of items.
 */
public interface ChatUserListener
{
    /**
     * This method signals that the user at the specified position has changed
     * in some manner.
     * 
     * @param index The index of the user that has changed.
     * @param u A model of the user at the specified position.
     */
    public void onItemUpdate(int index, ChatUser u);
}
