/*
 * A doubly linked list with sentinel head and tail nodes that holds no data, exposing both the
 * List interface and its Node objects so callers can insert or unlink at a known node without
 * searching. Index-based calls walk from the first node, so each costs time linear in the index.
 * m_Size is kept in step by hand at every link or unlink, including those done through
 * NodeIterator. Iterators read the list's nodes live, with no modification check.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class NodeList<E> extends AbstractCollection<E> implements List<E> {
	
	/**
	 * The cursor points at the node next() would return. The element last returned by next() is
	 * therefore the cursor's predecessor, and set() acts on that node.
	 */
	public class NodeIterator implements ListIterator<E> {

		/**
		 * Node that next() returns; it is m_Tail when the cursor is at the end.
		 */
		private Node<E> m_Cur = null;
		/**
		 * Node that remove() and set() act on; null before the first next()/previous() and again
		 * after remove().
		 */
		private Node<E> m_Last = null;
		private int m_Idx = 0;
		
		private NodeIterator(Node<E> cur) {
			m_Cur = cur;
			// The index is found by walking from the first node to cur, so building an iterator
			// costs time linear in its position.
			for (Node<E> n = m_Head.getSucc(); n != cur; n = n.getSucc())
				m_Idx++;
		}
		
		/**
		 * Unlinks the node last returned by next() or previous() and keeps m_Size in step.
		 */
		public void remove() {
			if (m_Last == null)
				throw new IllegalStateException();
			// After previous(), m_Last is the cursor node itself, so the cursor moves to its
			// successor and the index stays. After next(), the removed node lay before the cursor,
			// so the index drops by one.
			if (m_Last == m_Cur)
				m_Cur = m_Cur.getSucc();
			else
				m_Idx--;
			m_Last.remove();
			m_Size--;
			m_Last = null;
		}

		public boolean hasNext() {
			if (m_Cur != m_Tail)
				return true;
			return false;
		}

		public E next() {
			if (!hasNext())
				throw new NoSuchElementException();
			E res = m_Cur.getData();
			m_Last = m_Cur;
			m_Cur = m_Cur.getSucc();
			m_Idx++;
			return res;
		}


		public void add(E item) {
			// The new node goes in before the cursor, so the next call to next() still returns the
			// same element. The index grows to match.
			NodeList.this.add(m_Cur.getPred(), item);
			m_Idx++;
		}

		public boolean hasPrevious() {
			if (m_Cur != m_Head.getSucc())
				return true;
			return false;
		}

		public int nextIndex() {
			// Position of the cursor, kept in step by next(), previous(), add() and remove().
			return m_Idx;
		}

		public E previous() {
			if (!hasPrevious())
				throw new NoSuchElementException();
			m_Cur = m_Cur.getPred();
			m_Last = m_Cur;
			m_Idx--;
			return m_Cur.getData();
		}

		public int previousIndex() {
			return m_Idx - 1;
		}

		public void set(E item) {
			if (m_Last == null)
				throw new IllegalStateException();
			m_Last.setData(item);
		}
	}
	
	/**
	 * The sentinels are never counted in m_Size and never returned by firstNode() or lastNode().
	 * Only m_Tail has a null successor, which is how the search loops below detect the end.
	 */
	private Node<E> m_Head = new Node<E>(null);
	private Node<E> m_Tail = new Node<E>(null);
	private int m_Size = 0;
	
	public NodeList() {
		// Links the two sentinels together so the list starts empty.
		clear();
	}
	
	public int size() {
	    return m_Size;
    }

    public void clear() {
    	m_Head.setSucc(m_Tail);
    	m_Head.setPred(null);
    	m_Tail.setSucc(null);
    	m_Tail.setPred(m_Head);
    	m_Size = 0;
	}
	
	public boolean isEmpty() {
		if (m_Size == 0)
			return true;
		return false;
	}

    public Object[] toArray() {
	    // The array is exactly size() long, so AbstractCollection.toArray(T[]) fills it in place
	    // and returns it.
	    Object[] objs = new Object[size()];
	    return toArray(objs);
    }

	public Node<E> firstNode() {
	    return (isEmpty()) ? null : m_Head.getSucc();
    }

	public Node<E> lastNode() {
	    return (isEmpty()) ? null : m_Tail.getPred();
    }

	public boolean isFirstNode(Node<E> n) {
		if (n == m_Head.getSucc())
			return true;
		return false;
	}
	
	public boolean isLastNode(Node<E> n) {
		if (n == m_Tail.getPred())
			return true;
		return false;		
	}
	
	public Node<E> getNode(int idx) {
		if (idx >= size() || idx < 0)
			throw new IndexOutOfBoundsException(MessageFormat.format(Messages.NodeList_0, new Object[]{Integer.valueOf(idx),Integer.valueOf(size())}));
		Node<E> cur = firstNode();
		// Example: for [a,b,c], getNode(2) starts at a and steps twice to reach c.
		for(int i=0; i < idx; i++)
			cur = cur.getSucc();
		return cur;
	}

	public E get(int idx) {
    	return getNode(idx).getData();
    }

    public E remove(int idx) {
    	Node<E> tmp = getNode(idx);
    	// getData() is read from the node after it has been unlinked, so the removed element is
    	// returned.
    	tmp.remove();
    	m_Size--;
    	return tmp.getData();
    }

	public Node<E> add(Node<E> pred, E obj) {
		Node<E> n = new Node<E>(obj);
		// A null pred puts the new node first, the same as passing m_Head.
		if (pred != null) {
			pred.append(n);
		} else
			m_Head.append(n);
		m_Size++;
		return n;
	}

    public void add(int idx, E obj) {

    	Node<E> n = m_Head;
    	// Index 0 uses the head sentinel as predecessor. Otherwise node idx-1 is used, so add(2,x)
    	// on [a,b,c] links x after b, at index 2. idx equal to size() is accepted because
    	// getNode(size()-1) exists; anything larger throws.
    	if (idx != 0)
    		n = getNode(idx -1);
    	add(n, obj);
    }

    private boolean same(Node<E> n, Object o) {
    	return (o == null) ? n.getData() == null : o.equals(n.getData());
    }

    public int indexOf(Object obj) {
    	int i = 0;
    	Node<E> c = m_Head.getSucc();
    	// The loop stops at the first match or at m_Tail. Example: searching [a,b] for c passes a
    	// and b, reaches m_Tail, and returns -1.
    	while(c.getSucc() != null && !same(c, obj)) {
    		i++;
    		c = c.getSucc();
    	}
    	return (c.getSucc() == null) ? -1 : i; 
    }

    public int lastIndexOf(Object obj) {
    	int i = m_Size -1;
    	Node<E> c = m_Tail.getPred();
    	// This mirrors indexOf from the tail. m_Head is the only node with a null predecessor.
    	while(c.getPred() != null && !same(c, obj)) {
    		i--;
    		c = c.getPred();
    	}
    	return (c.getPred() == null) ? -1 : i; 
    }


	public boolean add(E obj) {
		Node<E> n = new Node<E>(obj);
		m_Tail.getPred().append(n);
		m_Size++;
		return true;
	}


    public Node<E> getNode(Object obj) {
    	Node<E> c = m_Head.getSucc();
    	while(c.getSucc() != null && !same(c, obj)) 
    		c = c.getSucc();
    	// A null return means no match, since the search ran through to the tail sentinel.
    	return (c != m_Tail) ? c : null; 
    }


	public boolean contains(Object obj) {
		if (isEmpty() || getNode(obj) == null)
			return false;
		return true;
	}

	public boolean remove(Node<E> n) {
		// n must be a node of this list: m_Size drops by one without any check.
		n.remove();
		m_Size--;
		return true;
	}
	
    public boolean remove(Object obj) {
    	Node<E> n = getNode(obj);
    	if (n != null)
    		remove(n);
    	return (n != null) ? true : false;
    }


	public boolean addAll(int idx, Collection<? extends E> collection) {
		throw new UnsupportedOperationException();
	}


	public boolean addAll(Collection<? extends E> collection) {
		Iterator<? extends E> it = collection.iterator();
		while(it.hasNext())
			add(it.next());
		// Returns true whenever the collection is non-empty, since each add(E) succeeds.
		return (collection.isEmpty()) ? false : true;
	}


	public boolean containsAll(Collection<?> collection) {
		boolean res = true;
		Iterator<?> it = collection.iterator(); 
		while(res && it.hasNext())
			res = contains(it.next());
		return res;
	}

	public boolean removeAll(Collection<?> collection) {
		boolean res = false;
		Iterator<?> it = collection.iterator();
		while(it.hasNext())
			res |= remove(it.next());
		return res;
	}

	public boolean retainAll(Collection<?> collection) {
		boolean res = false;
		Node<E> n = m_Head.getSucc();
		while(n.getSucc() != null) {
			Node<E> tmp = n;
			// The successor is saved before tmp may be unlinked, so the walk goes on after a
			// removal.
			n = n.getSucc();
			if (!collection.contains(tmp.getData()))
				res = remove(tmp);
		}
		return res;
	}

    public Iterator<E> iterator() {
	    return new NodeIterator(m_Head.getSucc());
    }

    public List<E> subList(int fromIndex, int toIndex) {
	    throw new UnsupportedOperationException();
    }

    public ListIterator<E> listIterator() {
	    return new NodeIterator(m_Head.getSucc());
    }

    public ListIterator<E> listIterator(int index) {
	    // index may be 0 to size(). getNode throws otherwise.
	    return new NodeIterator((index == m_Size) ? m_Tail : getNode(index));
    }

    public E set(int index, E item) {
    	throw new UnsupportedOperationException();
    }

}
