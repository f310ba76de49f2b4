/*
 * Contract for a language-specific verifier: init receives the reference store, input store and
 * type model, and expression strings are then checked as restrictions or constraints, or evaluated
 * as calculations. Each check returns a VerifierResult or throws CoreException.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

import org.eclipse.core.runtime.CoreException;

public interface IVerifier {

	public String getLanguage();
	
	public void init(
				ReferenceStore refstore, 
				InputStore inputstore,
				TypeModel typemodel);
	
	public VerifierResult verifyRestriction(
				String str,
				IPVRestrictable restrictable) throws CoreException;
	
	public VerifierResult verifyConstraint(
				String str,
				IPVElement element) throws CoreException;
	
	public VerifierResult evaluateCalculation(
				String str,
				IPVCalculate calculate) throws CoreException;
}
