/*
 * Filter leaf for model elements that takes its value from SubTreeOfDecide but has its own label,
 * equality and matching. It matches by resolving an element's parent through the element's model
 * container and checking that parent in turn.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ChildOfDecide extends SubTreeOfDecide
{
	public static final String LABEL = Messages.ChildOfDecide_0;

	
	public String getLabel()
	{
		return LABEL;
	}
	
	/**
	 * The exact class check means a SubTreeOfDecide or another subclass with the same value is
	 * never equal; only values are compared.
	 */
	public boolean equalsDecide(IDecide decide)
	{
		boolean result = false;
		
		if (decide.getClass() == getClass())
		{
			SubTreeOfDecide d = (SubTreeOfDecide)decide;
			result = d.getValue().equals(getValue());
		}
		
		return result;
	}
	
	public LeafDecide createCopy()
	{
		ChildOfDecide result = new ChildOfDecide();
		result.setValue(getValue());
		
		return result;
	}

	/**
	 * Non-elements, null and elements whose parent ID cannot be found in their container give
	 * false.
	 */
	public boolean match(Object o)
	{
		boolean result = false;

		if (o != null && o instanceof IPVElement)
		{
			IPVElement e = (IPVElement)o;
			IPVElement p = e.getModelContainer().getElementWithID(e.getParentID());
			result = p != null && match(p);
		}
		return result;
	}
}
