/*
 * Singly linked stack of Objects. addFirst pushes onto the head, removeFirst pops it and getFirst
 * peeks at it, while a counter tracks size. Pop and peek throw RuntimeException on an empty list.
 * clear drops all nodes at once by resetting head and size.
 */
package institute.lilac.xulip.backports;

public class LinkedList {
    private static class Node {
        Object data;
        Node next;
        Node(Object data) {
            this.data = data;
        }
    }

    private Node head;
    private int size = 0;

    public LinkedList() {}

    public void addFirst(Object value) {
        Node n = new Node(value);

        // The new node links to the old head, so the last value added is the first one removed.
        n.next = head;
        head = n;
        size += 1;
    }

    public Object removeFirst() {
        if (head == null) {
            throw new RuntimeException("LinkedList is empty");
        }

        Object value = head.data;

        head = head.next;
        size -= 1;

        return value;
    }

    public Object getFirst() {
        if (head == null) {
            throw new RuntimeException("LinkedList is empty");
        }

        return head.data;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        head = null;
        size = 0;
    }
}
