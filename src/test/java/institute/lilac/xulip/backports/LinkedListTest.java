/*
 * Checks the backported list's front operations and that reading from an empty list fails.
 */
package institute.lilac.xulip.backports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkedListTest {
    @Test
    public void worksAtTheFrontAndThrowsWhenEmpty() {
        LinkedList list = new LinkedList();
        list.addFirst("a");
        list.addFirst("b");

        assertEquals(2, list.size());
        assertEquals("b", list.getFirst());
        assertEquals("b", list.removeFirst());
        assertEquals("a", list.removeFirst());
        assertTrue(list.isEmpty());
        // Only some RuntimeException is required, so the exact type can change.
        assertThrows(RuntimeException.class, list::getFirst);
        assertThrows(RuntimeException.class, list::removeFirst);

        list.addFirst("c");
        // clear must leave the list as empty as after removals, so getFirst fails again.
        list.clear();
        assertEquals(0, list.size());
        assertThrows(RuntimeException.class, list::getFirst);
    }
}
