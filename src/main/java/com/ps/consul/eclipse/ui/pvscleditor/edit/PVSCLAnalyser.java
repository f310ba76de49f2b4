package com.ps.consul.eclipse.ui.pvscleditor.edit;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLFunctionRegistry;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLElementRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLFunctionCall;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLPropertyRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyser that provides references to PVSCl-entities wherever they are used.
 */
public class PVSCLAnalyser extends PVSCLChecker
{
	/**
	 * Collects one entry per resolved reference (function, definition, property or element). Each
	 * entry has an empty message, a position, and the resolved target in object.
	 */
	public class AnalyseContext extends CheckContext {
		public List<PVSCLCheckProblem> infos = new ArrayList<PVSCLCheckProblem>();
		
		public AnalyseContext(String code) {
			super(code);
		}
		
		public AnalyseContext(CheckContext other) {
			super(other);
			if(other instanceof AnalyseContext) {
				// The clone shares the same list instance, so entries recorded while checking in
				// cloned contexts end up in the caller's list.
				infos = ((AnalyseContext)other).infos;
			}
		}
	}
	
	/**
	 * @see PVSCLChecker#cloneContext(CheckContext)
	 */
	@Override
	protected CheckContext cloneContext(CheckContext context) {
		// Clones must remain AnalyseContext. Otherwise the instanceof checks in the hooks below
		// fail and nothing more is recorded.
		return new AnalyseContext(context);
	}

	public AnalyseContext analyseConstraint(String code,IPVModel refmodel) {
		return analyseConstraint(code,new Locator(refmodel));
	}	
	
	public AnalyseContext analyseConstraint(String code,IPVIdentifiable context, IPVRestrictable self) {
		return analyseConstraint(code,new Locator(context,self));
	}	
	
	public AnalyseContext analyseConstraint(String code,IPVModel[] models) {
		return analyseConstraint(code,new ResultLocator(models));
	}	
	
	/**
	 * @param code The code to parse
	 * @param resolver The locator for the context
	 * @return The check-context containing infos about the given code
	 */
	protected AnalyseContext analyseConstraint(String code, Locator resolver) {
		AnalyseContext context = new AnalyseContext(code);
		// The hooks overridden below add to context.infos while the inherited check walks the
		// code.
		super.checkConstraint(resolver, context);
		return context;
	}
	
	public AnalyseContext analyseCalculation(String code,IPVModel refmodel) {
		return analyseCalculation(code,new Locator(refmodel));
	}	
	
	public AnalyseContext analyseCalculation(String code,IPVIdentifiable context, IPVRestrictable self) {
		return analyseCalculation(code,new Locator(context,self));
	}	
	
	public AnalyseContext analyseCalculation(String code,IPVModel[] models) {
		return analyseCalculation(code,new ResultLocator(models));
	}	
	
	/**
	 * @param code The code to parse
	 * @param resolver The locator for the context
	 * @return The check-context containing infos about the given code
	 */
	protected AnalyseContext analyseCalculation(String code, Locator resolver) {
		AnalyseContext context = new AnalyseContext(code);
		super.checkCalculation(resolver, context);
		return context;
	}	
	
	/**
	 * Checks if the specified property-ref has a function with the given name, and adds 
	 * information about the found function
	 * @param ref The property-ref refering to an element
	 * @param context The context used for checking the element
	 * @return If the function was found
	 */
	@Override
	protected boolean isFunction(PVSCLPropertyRef ref, CheckContext context) {
		// The base check decides the result. An entry is added only for a found function in an
		// AnalyseContext, and the result is returned unchanged.
		boolean result = super.isFunction(ref, context);
		
		if(result&&context instanceof AnalyseContext) {
			final PVSCLFunction f = PVSCLFunctionRegistry.getInstance().get(ref.getName());
			if(f!=null) {
				final PVSCLCheckProblem p = makeProblem("",ref.getName(),ref,context);
				p.object = f;
				((AnalyseContext)context).infos.add(p);
			}
		}

		return result;
	}
	
	/**
	 * Checks if the specified function-definition has a function with the given name, and 
	 * adds information about the found function or definition
	 * @param fct The function-definition
	 * @param context The context used for checking the function's parameters
	 * @return If a function with the given name was found
	 */
	@Override
	protected boolean isFunction(PVSCLFunctionCall fct, CheckContext context) {
		
		boolean result = super.isFunction(fct, context);
		if(result&&context instanceof AnalyseContext) {
			final PVSCLFunction f = PVSCLFunctionRegistry.getInstance().get(fct.getName());
			if(f!=null) {
				final PVSCLCheckProblem p = makeProblem("",fct.getName(),fct,context);
				p.object = f;
				((AnalyseContext)context).infos.add(p);
			} else {			
				// Registry functions take precedence over a same-named definition in
				// context.functions. If neither is found, nothing is recorded even though result
				// is true.
				final PVSCLDefinition def = context.functions.get(fct.getName());
				if(def!=null) {
					final PVSCLCheckProblem p = makeProblem("",fct.getName(),fct,context);
					p.object = def;
					((AnalyseContext)context).infos.add(p);
				}
			}
		}
		
		return result;
	}	
	
	/**
	 * Gets the property with the given name from the given element
	 * @param e The element of which's property should be returned
	 * @param pref The property-ref pointing to the property to get
	 * @param context The context used for checking this property
	 * @return The found property, or null if none was found
	 */
	@Override
	protected IPVProperty getPropertyWithName(IPVPropertyContainer e, PVSCLPropertyRef pref, CheckContext context) {
		
		final IPVProperty prop = super.getPropertyWithName(e, pref, context);
		if(prop!=null&&context instanceof AnalyseContext) {
			final PVSCLCheckProblem p = makeProblem("",pref.getName(),pref,context);
			p.object = prop;
			((AnalyseContext)context).infos.add(p);
		}
		return prop;
	}
	
	/**
	 * Checks if the specified element-ref can be resolved, by using the given resolver 
	 * to get the element.
	 * @param eref The element reference
	 * @param resolver The resolver used to get model-informations
	 * @param context The context used for checking the element
	 * @return The info about the element, as specified in each locator, or 
	 * null if the element wasn't found
	 */
	@Override
	protected Object checkElement(PVSCLElementRef eref,Locator resolver, CheckContext context)
	{

		// The object stored is whatever the base check returns for this locator, so its type
		// depends on the locator used.
		final Object obj = super.checkElement(eref,resolver,context);
		if(obj!=null&&context instanceof AnalyseContext) {
			// The full reference text is used as the entry's name, rather than a single segment.
			final PVSCLCheckProblem p = makeProblem("",eref.getFullRef(),eref,context);
			p.object = obj;
			((AnalyseContext)context).infos.add(p);
		}
		return obj;
	}

	
}
