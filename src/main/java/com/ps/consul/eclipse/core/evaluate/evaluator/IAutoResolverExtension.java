/*
 * Contract for extensions that try to resolve a problem using the input store, exclusion list and
 * selection.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.marker.IProblem;

public interface IAutoResolverExtension {

	public boolean resolve(
				InputStore inputstore,
				IProblem problem,
				SelectionExclusionList exclusions,
				Selection selection);
}
