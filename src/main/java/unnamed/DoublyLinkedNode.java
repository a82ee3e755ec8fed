package unnamed;

/**
  Represents a single node in a doubly linked list
*/
public class DoublyLinkedNode
{
	protected DoublyLinkedNode next;
	protected DoublyLinkedNode prev;
	protected Object value;
	final DoublyLinkedList list;
		
	/**
	 * The owning list is fixed when the node is created.
	 */
	protected DoublyLinkedNode(DoublyLinkedList list)
	{
		this.list = list;
	}
}
