/*
 * Elements live in m_Item while the list holds at most one element and no array exists. The insert
 * that makes a second element moves both into a four-slot array, which doubles whenever it is
 * full. Once the array exists it stays in use even if the list shrinks back to one or zero
 * elements, until clear() drops it. Every access checks its index first, and add and remove bump
 * modCount so AbstractList iterators can detect concurrent changes.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * Mutable list for lists that mostly hold zero or one element: one element is kept in a field, and
 * an array is used only from the second element on.
 */
public class SingletonList<E> extends AbstractList<E> implements List<E> {

	private Object m_Item = null;
	private Object[] m_Items = null;
	private int m_Size = 0;

	public SingletonList() {
	}

	@Override
	public int size() {
		return m_Size;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		checkIndex(index, m_Size);
		return (E)((m_Items != null) ? m_Items[index] : m_Item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E set(int index, E element) {
		checkIndex(index, m_Size);
		Object old;
		if (m_Items != null) {
			old = m_Items[index];
			m_Items[index] = element;
		} else {
			old = m_Item;
			m_Item = element;
		}
		return (E)old;
	}

	@Override
	public void add(int index, E element) {
		// The limit is size plus one because inserting at the end is allowed, e.g. add(1, x) on a
		// one-element list appends.
		checkIndex(index, m_Size + 1);
		if (m_Size == 0 && m_Items == null) {
			m_Item = element;
		} else {
			if (m_Items == null) {
				m_Items = new Object[4];
				m_Items[0] = m_Item;
				m_Item = null;
			} else if (m_Size == m_Items.length) {
				m_Items = Arrays.copyOf(m_Items, m_Size * 2);
			}
			System.arraycopy(m_Items, index, m_Items, index + 1, m_Size - index);
			m_Items[index] = element;
		}
		m_Size++;
		modCount++;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E remove(int index) {
		checkIndex(index, m_Size);
		Object old;
		if (m_Items != null) {
			old = m_Items[index];
			System.arraycopy(m_Items, index + 1, m_Items, index, m_Size - index - 1);
			// Nulls the vacated last slot so the array keeps no reference to the removed element.
			m_Items[m_Size - 1] = null;
		} else {
			old = m_Item;
			m_Item = null;
		}
		m_Size--;
		modCount++;
		return (E)old;
	}

	@Override
	public void clear() {
		m_Item = null;
		m_Items = null;
		m_Size = 0;
		modCount++;
	}

	private void checkIndex(int index, int limit) {
		if (index < 0 || index >= limit)
			throw new IndexOutOfBoundsException(MessageFormat.format(Messages.SingletonList_0, index, m_Size));
	}
}
