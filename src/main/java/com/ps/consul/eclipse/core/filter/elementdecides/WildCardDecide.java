/*
 * Subclass of RegularExpressionDecide that fixes the operator and uses
 * ModelLogic.DEFAULT_VALUE_PROVIDER unless the three-argument constructor is given a provider.
 */
package com.ps.consul.eclipse.core.filter.elementdecides;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.RegularExpressionDecide;

import java.util.regex.PatternSyntaxException;

/**
 * Leaf decide built on RegularExpressionDecide. Every constructor passes operator MATCHES, so all
 * instances and copies share that mode.
 */
public class WildCardDecide extends RegularExpressionDecide implements LeafDecide {

	public WildCardDecide() {
		super();
		setOperator(MATCHES);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
	}

	/**
	 * Declares PatternSyntaxException, which the superclass constructor may raise for an invalid
	 * value.
	 */
	public WildCardDecide(String value, boolean caseSensitive, IValueProvider prov) throws PatternSyntaxException {
		super(value, caseSensitive, MATCHES);
		setValueProvider(prov);
	}

	public WildCardDecide(String value, boolean caseSensitive) {
		super(value, caseSensitive, MATCHES);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
	}

	@Override
	public LeafDecide createCopy() {
		// The copy first gets the default provider through the two-argument constructor, and then
		// the superclass's applyValues is run on it.
		WildCardDecide d = new WildCardDecide(getValue(), getCaseSensitive());
		applyValues(d);
		return d;
	}

}
