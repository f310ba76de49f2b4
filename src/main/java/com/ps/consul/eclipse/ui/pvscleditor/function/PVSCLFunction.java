package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

/**
 * PVSCLFunction
 *
 *	Interface to implement a new PVSCL function.
 */

public interface PVSCLFunction
{
	/*
	 * getName ()
	 * 
	 */
	
	public String getName();

	/*
	 * process ()
	 * 
	 */
	
	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException;
	
	/*
	 * getHelp ()
	 * 
	 */
	
	public String getHelp();
}
