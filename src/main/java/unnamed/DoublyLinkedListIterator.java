package unnamed;

import java.util.NoSuchElementException;

/**
  An iterator for the DoublyLinkedList collection class
*/
public class DoublyLinkedListIterator
{
	private DoublyLinkedNode prevNode;
	private DoublyLinkedNode nextNode;
	final DoublyLinkedList list;
	
	/**
	  Constructs a new iterator for iterating a DoublyLinkedList and sets the current
	  position at the start of the linked list.
	  
	  @param list A DoublyLinkedList maintaining values of any type. 
	*/
	public DoublyLinkedListIterator(DoublyLinkedList list)
	{
		this.list = list;
		this.prevNode = null;
		this.nextNode = this.list.head;
	}
	
	/**
	  Indicates whether there is a value in the forward direction, and hence
	  whether a call should be made to the next method to retrieve it.
	  
	  @return True if a subsequent call to next will return a value, otherwise false.
	*/
	public boolean hasNext()
	{
	        if (nextNode == null)
	        {
	        	return false;
	        }
	        else
	        {
	        	return (nextNode != null);
	        }
	}
	
	/**
	  Indicates whether there is a value in the reverse direction and hence
	  whether a call should be made to the previous method to retrieve it.
	  
	  @return True if a subsequent call to previous will return a value, otherwise false.
	*/
	public boolean hasPrevious()
	{
	        if (prevNode == null)
	        {
	        	return false;
	        }
	        else
	        {
	        	return (prevNode != null);
	        }
	}
	
	/**
	  Returns the next value in the DoublyLinkedList and advances this iterator's
	  position to successive records in the linked list. This should not be called
	  if there is no subsequent value.
	  
	  @return The next value.
	*/
	public Object next()
	{
		// Calling next on an empty list throws right away.
		if (this.nextNode == null)
		{
	    		throw new NoSuchElementException("Attempt to retrieve next value from DoublyLinkedList after all values have already been retrieved. Verify hasNext method returns true before calling next method.");
		}
			Object value = this.nextNode.value;
			DoublyLinkedNode node = this.nextNode;
					
			this.nextNode = this.nextNode.next;
			this.prevNode = node;
			
			return value;
	}
	
	/**
	  Returns the preceding value in the DoublyLinkedList and sets the current position
	  of the iterator for iterating to successive values in the reverse direction.
	  
	  @return The preceding value.
	*/
	public Object previous()
	{
	        // After next has been called, previous returns that same value again.
	        if (this.prevNode == null)
	        {
	            throw new NoSuchElementException("Attempt to retrieve previous value from head node of DoublyLinkedList. Verify hasPrevious method returns true before calling previous method.");
	        }
	        	
	        Object value = this.prevNode.value;
	        DoublyLinkedNode node = this.prevNode; 
	    		    	
	        this.prevNode = this.prevNode.prev;
	        this.nextNode = node;
	    		
			return value;
	}
	    
	/**
	  Sets the current position of the iterator to the first value in the forward
	  direction and null in the reverse direction.
	*/
	public void toStart()
	{
		this.nextNode = this.list.head;
		this.prevNode = null;
	}
	
	/**
	  Sets the current position of the iterator to null in the forward direction and
	  the last value in the reverse direction.
	*/
	public void toEnd()
	{
		this.nextNode = null;
		this.prevNode = this.list.tail;
	}
}
