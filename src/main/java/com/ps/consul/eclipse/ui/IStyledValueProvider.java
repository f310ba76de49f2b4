package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.core.IValueProvider;

import org.eclipse.jface.viewers.StyledString;

/** Interface to provide a value text for an object as a styled text.
 * @see #getStyledValue(Object)
 * 
 */
public interface IStyledValueProvider extends IValueProvider
{
	/** Returns the value text presentation of the given object as styled text.
	 * 
	 * @param element
	 * @return Styled text representing this object.
	 */
	StyledString getStyledValue(Object element);		
}
