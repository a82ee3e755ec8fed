/*
 * First-in first-out queue over a chain of QueueNode links: enqueue appends at tail, dequeue
 * removes from head, and size tracks the count.
 */
package com.obterel.javaclient;

import java.util.NoSuchElementException;

/**
 * First-in first-out queue built from linked nodes.
 */
public final class LinkedQueue { 
    public LinkedQueue() {
        head = tail = null;
        size = 0;
    }

    public void enqueue(Object item) {
        size++;
        if(head == null)
            head = tail = new QueueNode(this,item, null);
        else {
            // When head is non-null, tail is the last node, so linking after it keeps arrival
            // order.
            tail.next = new QueueNode(this,item, null);
            tail = tail.next;
        }
    }

    public Object dequeue() {
        if(head == null)
            throw new NoSuchElementException("No more elements");
        size--;
        Object obj = head.value;
        QueueNode q = head;
        head = head.next;
        // Emptying the queue also clears tail; otherwise the removed node is unlinked from the
        // chain.
        if(head == null)
            tail = null;
        else
            q.next = null;
        return obj;
    }

    public Object peek() {
        if(head == null)
            throw new NoSuchElementException("No more elements");
        else
            return head.value;
    }

    public boolean isEmpty() {
        return head == null;
    }

    public int getSize() {
        return size;
    }

    QueueNode head;
    QueueNode tail;
    int size;
}
