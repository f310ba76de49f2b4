package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/* ====================================================================================================================
	M o d e l 

	J M1
									.Class					ps:model

-----------------------------------------------------------------------------------------------------------------------
	E l e m e n t s 

	Element	
										.Class					Node

-----------------------------------------------------------------------------------------------------------------------
	A t t r i b u t e

	/.Logic								.Class					ps:attribute

-----------------------------------------------------------------------------------------------------------------------
	C o n s t a n t  

	'auto'								.Class					ps:string
										
-----------------------------------------------------------------------------------------------------------------------
	R e l a t i o n s h i p

	/Node->MachineCommand				.Class					class of the relation
									
=====================================================================================================================
             A s s u m p t i o n s
                None
 
===================================================================================================================== */
public class ClassFunction extends PVSCLFunctionBase {
	/**
	 * Constructor
	 */
	public ClassFunction() {
		super("pv:Class");
	}

	/**
	 * Evaluate the function.
	 * 
	 * @param context The evaluation context
	 * 
	 * @param args The list of arguments
	 * 
	 * @return The function result value
	 * 
	 * @throws PVSCLException if error during evaluation 
	 */
	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
		validateForCurrentObject(context);
		validateArguments(context, args, 0);

		PVSCLValue object = context.getCurrentObject();	
		// Starts empty; a relation value with no IPVRelation leaves it empty, so '' is returned.
		String klass = "";
		// Models and attributes get fixed class names; elements and relations report their own
		// class.
		if (object.isModel()) {
			klass = "ps:model";
		} else if (object.isElement()) {
			IPVElement elem = getElement(context, object);
			if (elem != null) {
				klass = elem.getKlass();
			} else {
				makeResolveError(object);
			}
		} else if (object.isRelation()) {
			IPVRelation rel = object.getRelation();
			if (rel != null) {
				klass = rel.getKlass();
			}
		} else if (object.isAttribute()) {
			klass = "ps:attribute";
		} else if (object.isConstant()) {
			// Constants, calculations and config spaces report their base type, e.g. 'auto' gives
			// ps:string.
			klass = object.getBaseType();
		} else if (object.isCalculate()) {
			klass = object.getBaseType();
		} else if (object.isConfigSpace()) {
			klass = object.getBaseType();
		} else {
			makeContextErrorConfigSpaceModelElementAttributeRelationValue();
		}
		
		// The class name is always returned as a ps:string value.
		return new PVSCLValue(klass, "ps:string", "ps:string");
	}
}
