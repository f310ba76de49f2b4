/*
 * Singleton value provider that returns an element's string form with its line breaks turned into
 * spaces.
 */
package com.ps.consul.eclipse.ui.editors;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ValueProvider;

public class RemoveNewLines extends ValueProvider {
	private static final String WHITE_SPACE = " ";
	
	private static RemoveNewLines m_Instance = new RemoveNewLines();
	
	private RemoveNewLines() {
		}
		
	public static IValueProvider getInstance() {
		return m_Instance;
		}

	@Override
	public String getValue(Object el) {
		String result = el.toString();
		// CR and LF are replaced one by one, so "a\r\nb" becomes "a  b" with two spaces.
		result = result.replaceAll("\\n|\\r", WHITE_SPACE);
		return result;
		}

	@Override
	public String getAttributeDescriptor() {
		return "New Line Filter";
		}
	}
