/*
 * Implements the "ps:pvscl" verifier by delegating to a PVSCLEvaluator created in init, which must
 * run before any verify or evaluate call or that call throws IllegalStateException. Each call
 * makes a fresh VerifierResult and builds an evaluation context that holds context and self values
 * for the model object. It then runs the evaluator and records either the outcome or the
 * PVSCLException message as an "error" problem. A CoreException is passed on to the caller.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.evaluate.evaluator.IVerifier;
import com.ps.consul.eclipse.core.evaluate.evaluator.InputStore;
import com.ps.consul.eclipse.core.evaluate.evaluator.VerifierResult;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

import org.eclipse.core.runtime.CoreException;

public class PVSCLVerifier implements IVerifier {

	/**
	 * Stays null until init, which is what the public methods test for.
	 */
	private PVSCLEvaluator m_Eval = null;

	public PVSCLVerifier() {

	}

	/**
	 * Every call builds a new evaluator and replaces any earlier one along with its store and
	 * input.
	 */
	public void init(com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore store, InputStore input, TypeModel tm) {
		m_Eval = new PVSCLEvaluator(store, tm);
		m_Eval.setInput(input);
	}

	public String getLanguage() {
		return "ps:pvscl";
	}

	public VerifierResult verifyRestriction(String code, IPVRestrictable context) throws CoreException {
		if (m_Eval != null) {
			VerifierResult vr = new VerifierResult();
			try {
				// Restrictions pass isConstraint as false, so the context becomes the nearest
				// enclosing element rather than the model.
				boolean success = m_Eval.evaluateConstraint(createEvalContext(context, false, vr), code);
				vr.setResult(success);
			} catch (PVSCLException e) {
				vr.addProblem("error", "user", e.getMessage());
			}
			return vr;
		} else {
			throw new IllegalStateException("PVSCLConstraintChecker needs initialization");
		}
	}

	public VerifierResult verifyConstraint(String code, IPVElement context) throws CoreException {
		if (m_Eval != null) {
			VerifierResult vr = new VerifierResult();
			try {
				// Constraints pass true, so for an element the context is its model container and
				// self is the element itself.
				boolean success = m_Eval.evaluateConstraint(createEvalContext(context, true, vr), code);
				vr.setResult(success);
			} catch (PVSCLException e) {
				vr.addProblem("error", "user", e.getMessage());
			}
			return vr;
		} else {
			throw new IllegalStateException("PVSCLConstraintChecker needs initialization");
		}
	}

	public VerifierResult evaluateCalculation(String code, IPVCalculate context) throws CoreException {
		if (m_Eval != null) {
			VerifierResult vr = new VerifierResult();
			try {
				// The calculated value is stored as text through getStringValue, so a model object
				// comes back as its target string.
				String value = m_Eval.evaluateCalculation(createEvalContext(context, false, vr), code).getStringValue();
				vr.setResult(true, value);
			} catch (PVSCLException e) {
				vr.addProblem("error", "user", e.getMessage());
			}
			return vr;
		} else {
			throw new IllegalStateException("PVSCLConstraintChecker needs initialization");
		}
	}

	// internal helper methods ---------------------------------------------------------

	protected PVSCLEvaluationContext createEvalContext(IPVRestrictable context, boolean isConstraint, VerifierResult vr) throws PVSCLException {
		// A null context leaves both context and self unset and returns the empty context. A
		// context with no enclosing element, or of a kind not listed below, throws a
		// PVSCLException.
		PVSCLEvaluationContext evalctxt = new PVSCLEvaluationContext(vr);
		if (isConstraint && (context instanceof IPVElement)) {
			evalctxt.setContext(new PVSCLValue(context.getModelContainer()));
			evalctxt.setSelf(new PVSCLValue((IPVElement)context));
		} else if (context != null) {
			// For an attribute, for example, context becomes its owning element found by walking
			// up the parents, and self becomes the attribute.
			IPVElement element = getElement(context);
			if (element == null) {
				throw new PVSCLException("Unable to initialize 'context'");
			}
			evalctxt.setContext(new PVSCLValue(element));
			if (context instanceof IPVElement) {
				evalctxt.setSelf(new PVSCLValue((IPVElement)context));
			} else if (context instanceof IPVRelation) {
				evalctxt.setSelf(new PVSCLValue((IPVRelation)context));
			} else if (context instanceof IPVProperty) {
				evalctxt.setSelf(new PVSCLValue((IPVProperty)context));
			} else if (context instanceof IPVConstant) {
				evalctxt.setSelf(new PVSCLValue((IPVConstant)context));
			} else if (context instanceof IPVCalculate) {
				evalctxt.setSelf(new PVSCLValue((IPVCalculate)context));
			} else {
				throw new PVSCLException("Unable to initialize 'self'");
			}
		}
		return evalctxt;
	}

	/**
	 * Starts from the argument itself and follows getParentContainer upward, returning the first
	 * IPVElement found, or null when the chain ends without one.
	 */
	protected IPVElement getElement(IPVIdentifiable identifiable) {
		IPVElement element = null;
		while (identifiable != null) {
			if (identifiable instanceof IPVElement) {
				element = (IPVElement)identifiable;
				break;
			}
			identifiable = identifiable.getParentContainer();
		}
		return element;
	}

}
