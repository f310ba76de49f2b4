/*
 * Subclass of RegularExpressionDecide that fixes the operator and falls back to
 * ModelLogic.DEFAULT_VALUE_PROVIDER when no provider is supplied.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.RegularExpressionDecide;

import java.util.regex.PatternSyntaxException;

/**
 * Regular-expression leaf decide. Every constructor passes operator REGULAR, so all instances use the
 * same mode.
 */
public class RegularDecide extends RegularExpressionDecide implements LeafDecide {

	public RegularDecide() {
		super();
		setOperator(REGULAR);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
	}

	/**
	 * Declares PatternSyntaxException, which the superclass constructor may raise for an invalid
	 * pattern.
	 */
	public RegularDecide(String value, boolean caseSensitive, IValueProvider prov) throws PatternSyntaxException {
		super(value, caseSensitive, REGULAR);
		setValueProvider(prov);

	}

	public RegularDecide(String value, boolean caseSensitive) {
		super(value, caseSensitive, REGULAR);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);

	}

	@Override
	public LeafDecide createCopy() {
		// The copy is built with the default provider from the value and case flag, then passed to
		// the superclass's applyValues before it is returned.
		RegularDecide d = new RegularDecide(getValue(), getCaseSensitive());
		applyValues(d);
		return d;
	}

}
