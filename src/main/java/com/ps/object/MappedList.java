/*
 * Holds keyed elements in insertion order and serves them through the List interface while
 * allowing lookup by key. It has two storage modes sharing the fields m_Listing and m_Mapping. In
 * single mode m_Listing is the one element and m_Mapping its key. In list mode they are a NodeList
 * of elements and a HashMap from key to the element's Node. The first put of a second key switches
 * to list mode through convert. Content changes only through put, removeKey and clear, and the
 * List add, remove and set methods throw UnsupportedOperationException.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class MappedList<K,E> implements List<E>
{
	/**
	 * Yields either every element of the NodeList or, in single mode, the one element exactly
	 * once.
	 */
	private static class MappedListIterator<E> implements Iterator<E>
	{
		private Iterator<E> m_Iterator = null;
		private E m_Object = null;
		
		private boolean isIterator()
		{
			if(m_Iterator != null)
				return(true);
			return(false);
		}
		private boolean isObject()
		{
			if(m_Object != null)
				return(true);
			return(false);
		}
		
		public MappedListIterator(NodeList<E> list)
		{
			m_Iterator = list.iterator();
		}
		public MappedListIterator(E object)
		{
			m_Object = object;
		}
		
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasNext()
		{
			boolean ret = isObject();
			if(isIterator())
				ret = m_Iterator.hasNext();
			return(ret);
		}

		@Override
		public E next()
		{
			E ret = m_Object;
			// Clearing the object after returning it makes hasNext false, so a single element is
			// yielded once.
			m_Object = null;
			if(isIterator())
				ret = m_Iterator.next();
			return(ret);
		}
	}
	
	/**
	 * Not static, so set can write the enclosing list's m_Listing when the single element is being
	 * replaced.
	 */
	class MappedListListIterator implements ListIterator<E> 
	{
		private ListIterator<E> m_Iterator = null;
		private E m_Object = null;
		
		private boolean isIterator()
		{
			if(m_Iterator != null)
				return(true);
			return(false);
		}
		private boolean isObject()
		{
			if(m_Object != null)
				return(true);
			return(false);
		}
	
		public MappedListListIterator(E object)
		{
			m_Object = object;
		}
		
		
		public MappedListListIterator(ListIterator<E> iterator)
		{
			m_Iterator = iterator;
		}
		
		public int nextIndex()
		{
			// Before the single element is consumed the next index is 0, afterwards -1.
			int ret = isObject() ? 0 : -1;
			if(isIterator())
				ret = m_Iterator.nextIndex();
			return(ret);
		}

		@Override
		public int previousIndex()
		{
			int ret = -1;
			if(isIterator())
				ret = m_Iterator.previousIndex();
			return(ret);
		}
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasNext()
		{
			boolean ret = isObject();
			if(isIterator())
				ret = m_Iterator.hasNext();
			return(ret);
		}

		@Override
		public boolean hasPrevious()
		{
			// TODO: support listiterator iteration in other directions?
			return(false);
		}

		@Override
		public E next()
		{
			E ret = m_Object;
			m_Object = null;
			if(isIterator())
				ret = m_Iterator.next();
			return(ret);
		}

		@Override
		public E previous()
		{
			// TODO: support listiterator iteration in other directions?
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(E element)
		{
			throw new UnsupportedOperationException();			
		}

		@Override
		public void set(E item)
		{
			// Both null means the single element was already returned by next, or the list is
			// empty. The item then becomes the enclosing single member, e.g. next() on a
			// one-element list followed by set(x) stores x.
			if((m_Object == null)&&(m_Iterator == null))
				m_Listing = item;
			else if(isIterator())
				m_Iterator.set(item);
		}
	}
	/**
	 * Either null (empty), the single element, or a NodeList in list mode.
	 */
	private Object m_Listing = null;
	/**
	 * Either the single element's key, or the HashMap from key to Node in list mode.
	 */
	private Object m_Mapping = null;
	
	private boolean isMember()
	{
		// An element that is itself a NodeList would be read as list mode, so isMember excludes
		// it.
		if((m_Listing != null)&&(!(m_Listing instanceof NodeList)))
			return(true);
		return(false);
	}
	private E getMember()
	{			
		E member = (E)m_Listing;
		return(member);
	}
	private K getKey()
	{			
		K key = (K)m_Mapping;
		return(key);
	}
	
	private boolean isList()
	{
		return(m_Listing instanceof NodeList);
	}
	
	private NodeList<E> getList()
	{			
		NodeList<E> list = (NodeList<E>)m_Listing;
		return(list);
	}
	private Map<K,Node<E>> getMap()
	{			
		Map<K,Node<E>> map = (Map<K,Node<E>>)m_Mapping;
		return(map);
	}
	
	private boolean isInit()
	{
		// A put of a null element in the empty state leaves m_Listing null, so the list still
		// counts as empty.
		if(m_Listing==null)
			return(true);
		return(false);
	}

	@Override
	public void add(int index, E element)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean add(E element)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear()
	{
		m_Listing = null;
		m_Mapping = null;
	}

	@Override
	public boolean contains(Object o)
	{
		boolean ret = false;
		if(o != null)
		{
			if(isMember())
				ret = o.equals(getMember());
			else if(isList())
				ret = getList().contains(o);
		}
		return(ret);
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		boolean ret = false;
		if(c != null)
		{
			if(c.isEmpty())
				ret = true;
			else if((c.size() == 1)&&(isMember()))
				ret = c.iterator().next().equals(getMember());
			else if(isList())
				ret = getList().containsAll(c);
		}
		return(ret);
	}

	@Override
	public E get(int index)
	{
		// Empty lists and negative indexes throw with a message built from Messages.MappedList_0,
		// the index and the size.
		if(isEmpty()||(index < 0))
			throw new IndexOutOfBoundsException(MessageFormat.format(Messages.MappedList_0, index,size()));
		
		E object = null;
		if((index == 0)&&(isMember()))
			object = getMember();
		else if(isList())
			object = getList().get(index);
		
		return(object);
	}

	@Override
	public int indexOf(Object o)
	{
		int index = -1;
			
		if(o != null)
		{
			if((isMember())&&(o.equals(getMember())))
				index = 0;

			if(isList())
				index  = getList().indexOf(o);
		}
		
		return(index);
	}

	@Override
	public boolean isEmpty()
	{
		if((!isMember())&&((!isList())||getList().isEmpty()))
			return(true);
		return(false);
	}

	@Override
	public Iterator<E> iterator()
	{
		Iterator<E> iterator = null;

		if(isList())
			iterator = new MappedListIterator<E>(getList());
		else
			iterator = new MappedListIterator<E>(getMember());
		
		return(iterator);
	}

	@Override
	public int lastIndexOf(Object o)
	{
		int index = -1;
			
		if(o != null)
		{
			if((isMember())&&(o.equals(getMember())))
				index = 0;
			else if(isList())
				index  = getList().lastIndexOf(o);
		}
		
		return(index);
	}

	@Override
	public ListIterator<E> listIterator()
	{
		// getMember is only an unchecked cast, so in list mode this first iterator is built from
		// the NodeList object and then replaced below.
		ListIterator<E> iterator = new MappedListListIterator(getMember());
		
		if(isList())
			iterator = new MappedListListIterator(getList().listIterator());
		
		return(iterator);
	}

	@Override
	public ListIterator<E> listIterator(int index)
	{
		ListIterator<E> iterator = new MappedListListIterator((E)null);
		
		// In single mode any index other than 0 gives an iterator over nothing.
		if((index == 0)&&(isMember()))
			iterator = new MappedListListIterator(getMember());
		else if(isList())
			iterator = new MappedListListIterator(getList().listIterator(index));

		return(iterator);
	}

	@Override
	public E remove(int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object o)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public E set(int index, E element)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int size()
	{
		int size = isMember() ? 1 : (isList() ? getList().size() : 0);
		return(size);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object[] toArray()
	{
		Object[] ret = new Object[0];
		if(isMember())
			ret = new Object[]{ getMember() };
		else if(isList())
			ret = getList().toArray();
		
		return(ret);
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		Object [] ret = (Object [])a;
		
		if(isList())
			ret = getList().toArray(a);
		else
		{
			// In single mode the member is written only into an array of length exactly 1, and any
			// other array comes back unchanged.
			if((a != null)&&(a.length == 1)&&(isMember()))
				ret[0] = getMember();
		}
		return((T[])ret);
	}
	
	private void convert()
	{
		// Must run only in single mode, since it reads the current member and key before replacing
		// both fields.
		E e = getMember();
		
		m_Listing = new NodeList<E>();
		
		// A null position is used to place the first node into the new NodeList.
		Node<E> node = getList().add(null, e);
		
		K k = getKey();
		
		m_Mapping = new HashMap<K, Node<E>>();
		
		getMap().put(k, node);
	}
	
	public boolean containsKey(K key)
	{
		// In single mode the key is compared with m_Mapping, which is null when empty, so an empty
		// list contains no key.
		boolean ret = (key != null)&&(key.equals(m_Mapping));
		
		if(isList())
			ret = getMap().containsKey(key);
		
		return(ret);
	}

	public boolean containsValue(E value)
	{
		boolean ret = (value != null)&&(value.equals(m_Listing));
		
		if(isList())
			ret = getList().contains(value);
		
		return(ret);
	}

	public E get(K key)
	{
		E ret = null;
		if((isMember())&&(getKey().equals(key)))
			ret = getMember();
		else
		{
			if(isList())
			{
				Node<E> node= getMap().get(key);
				ret = node == null ? null : node.getData();
			}
		}
		return(ret);
	}

	public Set<K> keySet()
	{
		Set<K> keys = new HashSet<K>();
		
		if(isMember())
			keys.add(getKey());
		else
		if(isList())
				keys = getMap().keySet();
		
		return(keys);
	}

	public E put(K key, E obj)
	{
		E ret = null;

		if(isInit())
		{
			m_Mapping = key;
			m_Listing = obj;
		} 
		else if((isMember())&&(getKey().equals(key)))
		{
			ret = getMember();
			// Putting an existing key in single mode replaces the element and returns the old one,
			// e.g. put("a",1) then put("a",2) returns 1.
			m_Listing = obj;
		} 
		else if(isMember())
		{
			convert();
			// A second distinct key converts to list mode and appends after the last node, so
			// insertion order is kept.
			Node<E> node = getList().add(getList().lastNode(), obj);
			getMap().put(key, node);
		} 
		else
		{
			Node<E> node = getMap().get(key);
			if(node != null)
			{
				ret = node.getData();
				// An existing key updates its node in place, so the element keeps its position and
				// the old value is returned.
				node.setData(obj);
			}
			else
			{
				node = getList().add(getList().lastNode(), obj);
				getMap().put(key, node);
			}
		}
		
		return(ret);
	}

	public Collection<E> values()
	{
		// Values are collected into a HashSet, so equal elements appear once and list order is not
		// kept.
		Collection<E> values = new HashSet<E>();
		
		if(isMember())
			values.add(getMember());
		else if(isList())
			values.addAll(getList());
		
		return(values);
	}
	
	public Object removeKey(K key)
	{
		E ret = null;
		if((isMember())&&(getKey().equals(key)))
		{
			ret = getMember();
			// Removing the only key returns the list to the empty state.
			m_Listing = null;
			m_Mapping = null;
		} 
		else if(isList())
		{
			Node<E> n = getMap().remove(key);
			if(n != null)
			{
				getList().remove(n);
				ret = n.getData();
			}
		}
		
		return(ret);
	}

	public E put(K prevKey, K key, E obj)
	{
		E ret = null;
		
		// Inserting after a key is impossible when nothing is stored, so a non-null prevKey throws
		// here.
		if((isInit())&&(prevKey != null))
			throw new IndexOutOfBoundsException();
		else if(isInit())
		{
			m_Mapping = key;
			m_Listing = obj;
		} 
		else if((isMember())&&(getKey().equals(key))&&(prevKey != null))
			throw new IndexOutOfBoundsException();
		else if((isMember())&&(getKey().equals(key)))
		{
			ret = getMember();
			m_Listing = obj;
		} 
		else if(isMember())
		{
			convert();
			Node<E> node = getMap().get(prevKey);
			// A prevKey with no node gives a null position, the same one convert uses for the
			// first node.
			Node<E> nNode = getList().add(node, obj);
			getMap().put(key, nNode);
			ret = obj;
		} 
		else
		{
			Node<E> old = getMap().get(key);
			// An existing node for the key is unlinked first, so the element moves to its new
			// place after prevKey, and the return is the new element.
			if(old != null)
				getList().remove(old);
			Node<E> node = getMap().get(prevKey);
			Node<E> nNode = getList().add(node, obj);
			getMap().put(key, nNode);
			ret = obj;
		}
		
		return(ret);		
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if(isMember())
			sb.append(getKey()).append("=").append(getMember());
		else if(isList())
		{
			// Entries follow the HashMap's iteration order, not list order.
			for(Map.Entry<K,Node<E>> entry : getMap().entrySet())
			{
				// The builder holds only "[" until the first entry, so the separator goes before
				// every later entry.
				if(sb.length() > 1)
					sb.append(", ");
				sb.append(entry.getKey().toString());
				sb.append("=");
				sb.append(entry.getValue().getData().toString());
			}
		}
		sb.append("]");
		return(sb.toString());
	}
}
