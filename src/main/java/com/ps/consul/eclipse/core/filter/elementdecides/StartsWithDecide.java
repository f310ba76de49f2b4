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
 * Leaf decide built on RegularExpressionDecide. Every constructor passes operator STARTS_WITH, so all
 * instances, including copies, use the same mode.
 */
public class StartsWithDecide extends RegularExpressionDecide implements LeafDecide {

	public StartsWithDecide() {
		super();
		setOperator(STARTS_WITH);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
	}

	/**
	 * Declares PatternSyntaxException, which the superclass constructor may raise for an invalid
	 * value.
	 */
	public StartsWithDecide(String value, boolean caseSensitive, IValueProvider prov) throws PatternSyntaxException {
		super(value, caseSensitive, STARTS_WITH);
		setValueProvider(prov);
	}

	public StartsWithDecide(String value, boolean caseSensitive) {
		super(value, caseSensitive, STARTS_WITH);
		setValueProvider(ModelLogic.DEFAULT_VALUE_PROVIDER);
	}

	@Override
	public LeafDecide createCopy() {
		// Starts from the two-argument constructor, which uses the default provider, and then runs
		// the superclass's applyValues on the copy.
		StartsWithDecide d = new StartsWithDecide(getValue(), getCaseSensitive());
		applyValues(d);
		return d;
	}

}
