package com.ps.consul.eclipse.ui;

import org.eclipse.jface.viewers.StyledString;

/**
 * Additional interface for {@link IValueProvider} to provide a
 * styled text for the value via formated strings.
 * 
 */
public interface IStyledTextProvider extends IStyledValueProvider
{
	/** Returns a styled presentation of this object.
	 * The internal {@link StyledString} could contains
	 * {@link StyledString#COUNTER_STYLER}.
	 * 
	 * @param obj
	 * @return
	 */
	StyledString getStyledText(Object obj);
}
