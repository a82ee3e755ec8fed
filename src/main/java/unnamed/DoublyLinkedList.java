package unnamed;

/**
  The list that DoublyLinkedNode and DoublyLinkedListIterator belong to: its first and last node.
*/
public class DoublyLinkedList
{
	protected DoublyLinkedNode head;
	protected DoublyLinkedNode tail;
}
