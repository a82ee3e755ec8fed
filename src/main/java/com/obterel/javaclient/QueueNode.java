/*
 * One link of a LinkedQueue, holding its queue, an item and the next link.
 */
package com.obterel.javaclient;

final class QueueNode {
    public QueueNode(LinkedQueue owner,Object value,QueueNode next) {  this.owner=owner;
        this.value = value;
        this.next = next;
    }

    public Object value;
    public QueueNode next;
    final LinkedQueue owner;
}
