/*
 * Matches model elements that have no children as listed by ModelLogic.getOrderedChildren; any
 * other object, or null, does not match. It reads no text, so it ignores value providers and case
 * and needs neither a value nor a provider. It counts as equal only to another instance of exactly
 * this class with the same stored value.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.model.IPVElement;

import java.util.List;

public class IsLeafDecide implements LeafDecide
{
	public static final String LABEL = Messages.IsLeafDecide_0;

	
	/**
	 * Stays null until setValue. equalsDecide treats two null values as equal, and
	 * createCopy does not copy it.
	 */
	private String m_Value = null;
	String m_EID = null;
	
	
	public boolean equalsDecide(IDecide decide)
	{
		boolean result = false;
		
		// The exact class check rejects subclasses as well as other decides.
		if (decide.getClass() == getClass())
		{
			IsLeafDecide d = (IsLeafDecide)decide;
			result = d.getValue() == null ? getValue() == null : d.getValue().equals(getValue());
		}
		return result;
	}
	
	public String getValue()
	{
		return  m_Value;
	}

	/**
	 * Lowercases on storing, so instances given Leaf and leaf compare equal.
	 */
	public void setValue(String value)
	{
		m_Value = value.toLowerCase();
	}

	public boolean getCaseSensitive()
	{
		return false;
	}

	public void setCaseSensitive(boolean sensitive)
	{
	}

	public void setValueProvider(IValueProvider prov)
	{
	}

	/**
	 * Always null, matching requiresValueProvider returning false.
	 */
	public IValueProvider getValueProvider()
	{
		return null;
	}

	public boolean requiresValue()
	{
		return false;
	}

	public boolean distinguishsCase()
	{
		return false;
	}

	public boolean requiresElementValue()
	{
		return false;
	}

	public LeafDecide createCopy()
	{
		IsLeafDecide result = new IsLeafDecide();
		
		return result;
	}

	public String getLabel()
	{
		return LABEL;
	}

	public void init(Object o)
	{
	}

	public int getWeight()
	{
		return 5;
	}

	 public String toString()
    {
        return getLabel(); 
    }
	 
	/**
	 * An element whose ordered children list is empty counts as a leaf.
	 */
	public boolean match(Object o)
	{
		boolean result = false;
		
		if (o != null && o instanceof IPVElement)
		{
			IPVElement e = (IPVElement)o;
			List<IPVElement> children = ModelLogic.getOrderedChildren(e);
			if (children.isEmpty())
			{
				result = true;
			}
		}
		return result;
	}

	public boolean requiresValueProvider()
	{
		return false;
	}
}
