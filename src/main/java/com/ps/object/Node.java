/*
 * Node of a doubly linked chain holding one data value and links to its predecessor and successor.
 * append and remove rewire the neighbours directly.
 */
package com.ps.object;

public class Node<D>
{
	private Node<D> m_Succ = null;
	private Node<D> m_Prev = null;
	private D m_Data = null;
	
	public Node(D data)
	{
		m_Data = data;
	}

	public D getData()
	{
		return(m_Data);
	}
	public void setData(D data)
	{
		m_Data = data;
	}

	public Node<D> getSucc()
	{
		return(m_Succ);
	}
	public Node<D> getPred()
	{
		return(m_Prev);
	}
	public void setSucc(Node<D> succ)
	{
		m_Succ = succ;
	}
	public void setPred(Node<D> pred)
	{
		m_Prev = pred;
	}
	
	public void append(Node<D> item)
	{
		item.setSucc(getSucc());
		item.setPred(this);
		// Needs this node to already have a successor, otherwise this throws NullPointerException.
		getSucc().setPred(item);
		setSucc(item);
	}
	
	public void remove()
	{
		// Needs both neighbours to be present. The removed node keeps its own links.
		getPred().setSucc(getSucc());
		getSucc().setPred(getPred());
	}
}
