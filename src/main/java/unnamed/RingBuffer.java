package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Fixed-capacity circular queue of Objects that overwrites its oldest element when a new one
 * arrives while it is full. head indexes the oldest element and tail the newest. The live elements
 * are the count slots starting at head, wrapping modulo capacity, and every traversal walks them
 * in that order. Methods that change the contents bump modCount, which RingIterator checks to
 * detect changes made outside it. Most methods lock the instance; resize() rebuilds the array at a
 * new capacity, and serialize() writes the contents as length-prefixed strings.
 */
public final class RingBuffer implements Queue {

    private Object[] buffer;
    private int capacity;
    private int head;
    private int tail;
    private int count;
    private int modCount;

    public RingBuffer() {
        // Starts with room for five elements; only resize changes that.
        this.buffer = new Object[5];
        this.capacity = buffer.length;
        this.head = 0;
        // Java's remainder keeps the sign, so tail starts at -1 and the first add moves it to slot
        // 0.
        this.tail = (head - 1) % capacity;
        this.count = 0;
    }
    
    public final synchronized void resize(int targetCapacity) {
        if (targetCapacity != this.capacity) {
            // When shrinking below the current count, the oldest elements go first: with five held
            // and a target of 3, two are polled away.
            if (targetCapacity < this.capacity && targetCapacity < this.count) {
                int overflow = this.count - targetCapacity;
                for (int i = 0; i < overflow; ++i) {
                    poll(); //trim
                }
            }
            Object[] newBuffer = new Object[targetCapacity];
            int N = this.count;
            // poll hands elements back oldest first, so the copy lands in order from index 0; it
            // leaves count at zero until count is restored below.
            for (int i = 0; i < N; ++i) {
                newBuffer[i] = poll();
            }
            buffer = newBuffer;
            head = 0;
            tail = N - 1;
            count = N;
            modCount = 0;
            capacity = targetCapacity;
        }
    }

    public final synchronized byte[] serialize() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Only the low eight bits of count are written, so 300 elements are recorded as 44.
        bos.write((byte) (count & 0xff));
        int index = head;
        byte[] bitem;

        for (int i = 0; i < count; ++i) {
            // A null element writes no bytes but is still counted in the leading byte.
            if (buffer[index] != null) {
                // Every element must be a String, or this cast throws; getBytes uses the platform
                // default charset.
                bitem = ((String) buffer[index]).getBytes();

                if (bitem != null) {
                    // The length is written as two big-endian bytes: a 300-byte string writes 0x01
                    // and then 0x2C.
                    bos.write((byte) ((bitem.length >> 8) & 0xff));
                    bos.write((byte) (bitem.length & 0xff));

                    try {
                        // The 0xffff mask limits how much is written, so a string longer than
                        // 65535 bytes is cut to the low 16 bits of its length, which matches the
                        // header.
                        bos.write(bitem, 0, bitem.length & 0xffff);
                    } catch (Exception e) {
                        try {
                            bos.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        return null;
                    }
                }
            }

            index = (index + 1) % capacity;
        }

        byte[] res = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public final synchronized boolean add(Object o) {
        modCount++;

        // Advance and set the tail
        tail = (tail + 1) % capacity;
        buffer[tail] = o;

        // Start over-writing the head when the buffer becomes full
        count = (count + 1 > capacity) ? capacity : count + 1;
        // head is recomputed from tail and count. With capacity 5 and count 3 after writing slot
        // 2, head is 0; once the buffer is full with tail 2, head becomes 3, which drops the
        // overwritten oldest element.
        head = (tail + 1 + capacity - count) % capacity;

        return true;
    }

    @Override
    public final synchronized boolean addAll(Collection c) {
        // Each element goes through add, so adding more than capacity keeps only the last capacity
        // of them; the result is true even for an empty collection.
        Iterator i = c.iterator();
        while (i.hasNext()) {
            add(i.next());
        }
        return true;
    }

    @Override
    public final synchronized void clear() {
        modCount++;
        // Slots are not nulled, so old references stay in the array until they are overwritten.
        count = 0;
        head = 0;
        tail = (head - 1) % capacity;
    }

    @Override
    public final synchronized boolean contains(Object o) {
        // A null argument matches a null slot, so stored nulls can be found.
        if (o == null) {
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity)
                if (buffer[index] == null) return true;
        } else {
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity)
                if (o.equals(buffer[index])) return true;
        }
        return false;
    }

    @Override
    public final synchronized boolean containsAll(Collection c) {
        if (c.size() > this.count) return false;

        Iterator i = c.iterator();
        while (i.hasNext()) {
            if (!contains(i.next())) return false;
        }

        return true;
    }

    @Override
    public final synchronized Object element() {
        if (count == 0) throw new NoSuchElementException();
        return buffer[head];
    }

    @Override
    public final synchronized boolean isEmpty() {
        return count == 0;
    }

    @Override
    public final synchronized Iterator iterator() {
        return new RingIterator();
    }

    @Override
    public final synchronized boolean offer(Object o) {
        return add(o);
    }

    @Override
    public final synchronized Object peek() {
        // Returns null both for an empty queue and for a null stored at the head.
        return (count == 0) ? null : buffer[head];
    }

    @Override
    public final synchronized Object poll() {
        // modCount rises even when the queue is empty and nothing is removed.
        modCount++;
        if (count == 0) return null;

        Object item = buffer[head];
        head = (head + 1) % capacity;
        count--;
        return item;
    }

    @Override
    public final synchronized Object remove() {
        modCount++;
        if (count == 0) throw new NoSuchElementException();

        Object item = buffer[head];
        head = (head + 1) % capacity;
        count--;
        return item;
    }

    @Override
    public final synchronized boolean remove(Object o) {
        modCount++;
        // Shift the preceding slice of references one slot
        // rather than shift the entire array.
        if (o == null) {
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
                if (buffer[index] == null) {
                    // index >= head means the match lies before the wrap point. The i elements
                    // before it shift one slot toward it and head advances: with head 1 and a
                    // match at 3, slots 1 and 2 move to 2 and 3.
                    if (index >= head) {
                        System.arraycopy(buffer, head, buffer, (head + 1) % capacity, i);
                        head = (head + 1) % capacity;
                        count--;
                    } else {
                        // The match lies past the wrap point, so the count - i - 1 elements after
                        // it shift back one slot and tail moves back one; tail can reach -1 here,
                        // and the next add maps that back to 0.
                        System.arraycopy(buffer, index + 1, buffer, index, count - i - 1);
                        tail = (tail - 1) % capacity;
                        count--;
                    }
                    return true;
                }
            }
        } else {
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
                if (o.equals(buffer[index])) {
                    if (index >= head) {
                        System.arraycopy(buffer, head, buffer, (head + 1) % capacity, i);
                        head = (head + 1) % capacity;
                        count--;
                    } else {
                        System.arraycopy(buffer, index + 1, buffer, index, count - i - 1);
                        tail = (tail - 1) % capacity;
                        count--;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final synchronized boolean removeAll(Collection c) {
        // Removals go through RingIterator.remove, which leaves modCount alone so this loop can
        // keep going; the total is added afterwards so other iterators still see the change.
        Iterator it = iterator();
        int triumph = 0; // keep track of the successful removals 
        while (it.hasNext()) {
            if (c.contains(it.next())) {
                it.remove();
                triumph++;
            }
        }
        modCount += triumph;
        return (triumph != 0);
    }

    @Override
    public final synchronized boolean retainAll(Collection c) {
        // Same scheme as removeAll, but it keeps only the elements that c contains.
        Iterator it = iterator();

        int triumph = 0; // keep track of the removals
        while (it.hasNext()) {
            if (!c.contains(it.next())) {
                it.remove();
                triumph++;
            }
        }
        modCount += triumph;
        return (triumph != 0);
    }

    @Override
    public final int size() {
        return count;
    }

    @Override
    public final synchronized Object[] toArray() {
        Object[] res = new Object[count];
        // Copies oldest first, so index 0 holds the head.
        for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
            res[i] = buffer[index];
        }
        return res;
    }

    @Override
    public final synchronized Object[] toArray(Object[] a) {
        Object[] res;

        // Make a new array of a's runtime type if it is too small
        if (a.length < count) {
            // Reflection builds an array of a's component type, which throws ArrayStoreException
            // if an element does not fit that type.
            res = (Object[]) Array.newInstance(a.getClass().getComponentType(), count);
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
                res[i] = buffer[index];
            }
        } else {
            for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
                a[i] = buffer[index];
            }
            // Mark the end of the elements with null
            // if the array is longer than the queue (count).
            if (a.length > count) a[count] = null;
            res = a;
        }

        return res;
    }

    @Override
    public final synchronized String toString() {
        StringBuilder str = new StringBuilder();
        // Joins with bare commas, as in "a,b,c", and prints null elements as "null".
        for (int i = 0, index = head; i < count; ++i, index = ++index % capacity) {
            if (i != 0) str.append(',');
            str.append(buffer[index]);
        }
        return str.toString();
    }

    /**
     * cursor counts positions from head, not array slots; next() reads slot (head + cursor) %
     * capacity.
     */
    final class RingIterator implements Iterator {

        int cursor; // index of next element to return; initially zero
        int lastReturned; // index of the last element returned; -1 if none
        int expectedModCount;

        RingIterator() {
            cursor = 0;
            lastReturned = -1;
            // Snapshot of modCount; next and remove throw if it has changed since.
            expectedModCount = modCount;
        }

        /**
         * Synchronized on the iterator object, not on the buffer.
         */
        private synchronized void checkForComodification() {
            if (modCount != expectedModCount) throw new ConcurrentModificationException();
        }

        @Override
        public final synchronized boolean hasNext() {
            int N = size();
            return cursor != N;
        }

        @Override
        public final synchronized Object next() {
            checkForComodification();

            Object res = buffer[(head + cursor) % capacity];
            lastReturned = cursor++;
            return res;
        }

        @Override
        public final synchronized void remove() {
            if (lastReturned == -1) throw new IllegalStateException();

            checkForComodification();

            // Shift the preceding slice of references 1 slot
            // rather than shift the entire array.
            int index = (head + lastReturned) % capacity;
            // Same two shift cases as remove(Object), chosen by whether the returned element lies
            // before or after the wrap point.
            if (index >= head) {
                System.arraycopy(buffer, head, buffer, (head + 1) % capacity, lastReturned);
                head = (head + 1) % capacity;
                count--;
            } else {
                System.arraycopy(buffer, index + 1, buffer, index, count - lastReturned - 1);
                tail = (tail - 1) % capacity;
                count--;
            }

            // Either shift puts the next unread element at position lastReturned, so cursor steps
            // back one to avoid skipping it; resetting lastReturned blocks a second remove.
            if (lastReturned < cursor) cursor--;
            lastReturned = -1;
        }
    }
}
