package com.ps.consul.eclipse.ui.pvscleditor.edit;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLFunctionRegistry;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinitions;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLElementRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLFunctionCall;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLLocalDecls;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLPropertyRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLSemParser;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLVariableDecl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class checks an approximate validity of non-evaluated PSCL expressions (e.g. properties).
 * 
 */
public class PVSCLChecker
{
	/**
	 * A class holding different contexts used while checking. 
	 * 
	 */
	public class CheckContext
	{
		/** A map of available functions/definitions in the current scope: function name -> PVSCLDefinition. */
		public Map<String, PVSCLDefinition> functions = new HashMap<String, PVSCLDefinition>();
		/** 
		 * A map of available symbols (PVSCLElementRef) in the current scope: full Reference string -> reference object (variable or parameter, etc). 
		 * The symbol can be used as an expression.
		 * 
		 */
		public Map<String, PVSCLObject> locals = new HashMap<String, PVSCLObject>();
		/** The PSL code being checked. */
		public String code = null;
		/** The problems found in the whole source. */
		public List<PVSCLCheckProblem> problems = new ArrayList<PVSCLCheckProblem>();
		
		public CheckContext(String code)
		{
			this.code = code;
		}
		
		public CheckContext(CheckContext other)
		{
			this.functions = new HashMap<String, PVSCLDefinition>(other.functions);
			this.locals = new HashMap<String, PVSCLObject>(other.locals);
			this.code = other.code;
			// The problem list is shared by reference so that nested scopes report into the one
			// result list, while functions and locals are copied so that scope-local names never
			// leak back out.
			this.problems = other.problems;
		}
	}
	
	/** A flag that indicates if the checker should ignore self references (@self, $this). */
	private boolean m_IgnoreSelf = false;
	/** A flag that indicates if the checker should ignore context references (@context). */
	private boolean m_IgnoreContext = false;
	/** A flag that indicates if meta attributes (isA, etc.) can be used. */
	private boolean m_AllowMetaAttributes = true;
	
	/**
	 * @param ignore true - ignore self references (@self, $this).
	 */
	public void setIgnoreSelf(boolean ignore)
	{
		this.m_IgnoreSelf = ignore;
	}

	/**
	 * @param ignore true - ignore context references (@context). 
	 */
	public void setIgnoreContext(boolean ignore)
	{
		this.m_IgnoreContext = ignore;
	}

	/**
	 * @param allow true if meta attributes (isA, etc.) can be used.
	 */
	public void setAllowMetaAttributes(boolean allow)
	{
		this.m_AllowMetaAttributes = allow;
	}

	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param refmodel a reference model to resolve symbols. The model must be an active runtime model.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkConstraint(String code, IPVModel refmodel)
	{
		return this.checkConstraint(code, new Locator(refmodel));
	}

	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param context a reference model element as context reference.
	 * @param self a reference model element as self reference.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkConstraint(String code, IPVIdentifiable context, IPVRestrictable self)
	{
		return this.checkConstraint(code, new Locator(context, self));
	}
	
	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param models a reference list of query result models.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkConstraint(String code, IPVModel[] models)
	{
		return this.checkConstraint(code, new ResultLocator(models));
	}
	
	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param resolver a designated Locator.
	 * @return a list with all found problems.
	 */
	protected List<PVSCLCheckProblem> checkConstraint(String code, Locator resolver)
	{
		// Each call gets a fresh context and problem list. The checker keeps only its flags
		// between calls, so one instance can check many sources.
		CheckContext context = new CheckContext(code);
		this.checkConstraint(resolver, context);
		
		return context.problems;
	}
	
	/**
	 * Perform the check for constraint by first parsing and then checking.
	 * 
	 * @param resolver a designated Locator.
	 * @param context a designated CheckContext and setup.
	 */
	protected void checkConstraint(Locator resolver, CheckContext context)
	{
		PVSCLObject obj = this.parseConstraint(context);
		this.check(obj, resolver, context);
	}
	
	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param refmodel a reference model to resolve symbols. The model must be an active runtime model.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkCalculation(String code, IPVModel refmodel)
	{
		return this.checkCalculation(code, new Locator(refmodel));
	}

	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param context a reference model element as context reference.
	 * @param self a reference model element as self reference.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkCalculation(String code, IPVIdentifiable context, IPVRestrictable self)
	{
		return this.checkCalculation(code, new Locator(context, self));
	}
	
	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param models a reference list of query result models.
	 * @return a list with all found problems.
	 */
	public List<PVSCLCheckProblem> checkCalculation(String code, IPVModel[] models)
	{
		return this.checkCalculation(code, new ResultLocator(models));
	}
	
	/**
	 * Check the source in on the given reference model and return a list of all found problems.
	 * 
	 * @param code a parseable PSCL source.
	 * @param resolver a designated Locator.
	 * @return a list with all found problems.
	 */
	protected List<PVSCLCheckProblem> checkCalculation(String code, Locator resolver)
	{
		CheckContext context = new CheckContext(code);
		this.checkCalculation(resolver, context);
		
		return context.problems;
	}
	
	/**
	 * Perform the check for calculation by first parsing and then checking.
	 * 
	 * @param resolver a designated Locator.
	 * @param context a designated CheckContext and setup.
	 */
	protected void checkCalculation(Locator resolver, CheckContext context)
	{
		PVSCLObject obj = this.parseCalculation(context);
		this.check(obj, resolver, context);
	}
	
	/**
	 * Decide if an attribute represents a name that can be function name.<br>
	 * This method can be overridden to support custom defined functions.
	 * 
	 * @param ref an a reference to an attribute without a resolved subcontext.
	 * @return true - this attribute can represent a function name. 
	 */
	protected boolean isFunction(PVSCLPropertyRef ref, CheckContext context)
	{
		// everything already known to the function registry is allowed
		return PVSCLFunctionRegistry.getInstance().has(ref.getName());
	}

	/**
	 * Return true if this function is available in the current script, a user defined or global function.
	 * 
	 * @param fct the function call.
	 * @return true if the function can be used.     
	 */
	protected boolean isFunction(PVSCLFunctionCall fct, CheckContext context)
	{
		String fname = fct.getName();
		// Registry functions and definitions visible in the current scope both count.
		if(PVSCLFunctionRegistry.getInstance().has(fname) || context.functions.containsKey(fname))
			return true;
		
		return false;
	}
	
	/**
	 * Return a property with name in a property container - or a specialized version.
	 * 
	 * @param e the root element to search in.
	 * @param pref the reference to a property.
	 * @return a resolved property (or metaattribute resolver).
	 */
	protected IPVProperty getPropertyWithName(IPVPropertyContainer e, PVSCLPropertyRef pref, CheckContext context)
	{
		IPVProperty p = e.getPropertyWithName(pref.getName());
		
		return p;
	}
	
	/**
	 * Try to resolve a given reference to an element or a model.
	 * 
	 * @param eref a reference.
	 * @param resolver a need Locator used to resolve the references.
	 * @return a IPVIdentifiable element or model (null - not found).
	 */
	protected IPVIdentifiable resolve(PVSCLElementRef eref, Locator resolver)
	{
		String sref = eref.getFullRef();
		IPVIdentifiable elem = null;
		if(eref.isIDRef())
		{
			// The first character of the full reference is dropped before the ID lookup.
			elem = resolver.findElementById(sref.substring(1));
		}
		else if(eref.isContext())
		{
			elem = resolver.getContext();
		}
		else if(eref.isSelf())
		{
			elem = resolver.getSelf();
		}
		else
		{
			IPVElement[] elems = resolver.findElementByName(sref);
			// When a name matches several elements, the first one is taken and no ambiguity is
			// reported.
			if(elems.length > 0)
				elem = elems[0];
		}
		
		// If no element matches, the same reference is tried as a model. This also applies to
		// context and self references that resolved to null, which are then looked up by name.
		if(elem == null)
		{
			if(eref.isIDRef())
			{
				elem = resolver.findModelById(sref.substring(1));
			}
			else
			{
				elem = resolver.findModelByName(sref);
			}
		}
		
		return elem;
	}	
	
	/**
	 * Parse the source and return the top object of the syntax tree.
	 * 
	 * @return the top object, null - no object can be found.
	 */
	protected PVSCLObject parseConstraint(CheckContext context)
	{
		PVSCLObject res = null;
		
		PVSCLSemParser parser = new PVSCLSemParser(context.code);
		try
		{
			res = parser.parse();
			// Parser errors are recorded even when a tree is returned, and the check still runs on
			// that tree. Parse problems therefore precede check problems in the list.
			for(Object error:parser.getErrors())
			{
				String errstr = error.toString();
				context.problems.add(new PVSCLCheckProblem(errstr));
			}
		}
		catch(Exception e)
		{
			context.problems.add(new PVSCLCheckProblem(e.getMessage()));
		}
		
		return res;
	}
	
	/**
	 * Parse the source and return the top object of the syntax tree.
	 * In the case of calculation, the single result expression will be resolved.
	 * 
	 * @return the top object, null - no object can be found.
	 */
	protected PVSCLObject parseCalculation(CheckContext context)
	{
		PVSCLObject res = null;
		
		PVSCLSemParser parser = new PVSCLSemParser(context.code);
		try
		{
			res = parser.parseCalculation();
			for(Object error:parser.getErrors())
			{
				context.problems.add(new PVSCLCheckProblem(error.toString()));
			}
		}
		catch(Exception e)
		{
			context.problems.add(new PVSCLCheckProblem(e.getMessage()));
		}
		
		return res;
	}
	
	/**
	 * Calculate the offset for the given line number in the given source.
	 * 
	 * @param code a source.
	 * @param num a line number.
	 * @return a calculated position referring the beginning of the source. 
	 */
	int calcLineOffset(String code, int num)
	{
		int offset = 0;
		String[] parts = code.split("\n");
		for(int i=0;i<num;i++)
		{
			// The +1 counts the "\n" that split removed. For "ab\ncd" and num 1 the result is 3. A
			// "\r" stays inside the part, so CRLF sources also give correct offsets.
			offset += parts[i].length()+1;
		}
		
		return offset;
	}
		
	
	/**
	 * Recursive check the given object.
	 * 
	 * @param obj a parsed object.
	 * @param resolver a designated model locator.
	 */
	protected void check(PVSCLObject obj, Locator resolver, CheckContext context)
	{
		// A failed parse yields null, and then only the parse problems are reported.
		if(obj == null)
			return;
		
		switch(obj.getType())
		{
		case PVSCLObject.ITERATOR:
			PVSCLIterator iter = (PVSCLIterator)obj;
			CheckContext itercontext = cloneContext(context);
			
			// The accumulator initializer is checked before the iterator and accumulator names are
			// bound, so it cannot refer to either of them.
			check(iter.getAccumulatorInit(), resolver, itercontext);
			// Both names map to the iterator object itself and are visible only inside the
			// iterator expression.
			itercontext.locals.put(iter.getIteratorName(), obj);
			itercontext.locals.put(iter.getAccumulatorName(), obj);
			check(iter.getExpression(), resolver, itercontext);
			break;
			
		case PVSCLObject.LOCAL_DECLS:
			PVSCLLocalDecls local = (PVSCLLocalDecls)obj;
			CheckContext lcontext = cloneContext(context);
			
			for(PVSCLObject decl:local.getDeclarators())
			{
				if(decl.getType() == PVSCLObject.VARIABLE_DECL)
				{
					PVSCLVariableDecl variable = (PVSCLVariableDecl)decl;
					// Each initializer is checked before its own variable is added. A declaration
					// can therefore use earlier declarators but not itself or later ones.
					check(variable.getInitializer(), resolver, lcontext);
					lcontext.locals.put(variable.getName(), variable);
				}
			}
			check(local.getExpression(), resolver, lcontext);
			break;
			
		case PVSCLObject.DEFINITIONS:
			// All definitions are registered before any body is checked, so bodies may call each
			// other in any order and themselves. Registration goes into the current context, not a
			// clone, so the trailing expression also sees them.
			for(PVSCLObject def:((PVSCLDefinitions)obj).getDefinitions())
				context.functions.put(((PVSCLDefinition)def).getName(),((PVSCLDefinition)def));
			
			for(PVSCLObject def:((PVSCLDefinitions)obj).getDefinitions())
			{
				if(def.getType() == PVSCLObject.DEFINITION)
				{
					CheckContext defcontext = cloneContext(context);
					for(String p:((PVSCLDefinition)def).getParameters())
						defcontext.locals.put(p, (PVSCLDefinition)def);
					
					PVSCLDefinition fct = (PVSCLDefinition)def;
					check(fct.getBody(), resolver, defcontext);
				}
			}
			check(((PVSCLDefinitions)obj).getExpression(), resolver, context);
			break;
			
		case PVSCLObject.FUNCTION:
			// The function name is checked first, then every argument as its own expression.
			this.checkFunction((PVSCLFunctionCall)obj, resolver, context);
			for(PVSCLObject arg:((PVSCLFunctionCall)obj).getArguments())
				this.check(arg, resolver, context);
			break;
			
		case PVSCLObject.PROPERTY:
			// This label must stay directly above default so that the attribute's children are
			// also checked.
			this.checkProperty((PVSCLPropertyRef)obj, resolver, context);
			// falls through to check the children

		default:
			for(PVSCLObject child:obj.getChildren())
				this.check(child, resolver, context);
			break;
			
		// This label is placed after default's break, so element references never run the children
		// loop.
		case PVSCLObject.ELEMENT:
			this.checkElement((PVSCLElementRef)obj, resolver, context);
			break;
		}
	}
	
	/**
	 * Clone the given check context.
	 * 
	 * @param context the context to clone.
	 * @return a clone of the given context.
	 */
	protected CheckContext cloneContext(CheckContext context)
	{
		return new CheckContext(context);
	}

	/**
	 * Resolve the given element and report a problem if it can't be found.
	 * 
	 * @param eref an object which represents an element.
	 * @return the resolved element, null - not found.
	 */
	protected Object checkElement(PVSCLElementRef eref, Locator resolver, CheckContext context)
	{
		// local symbols first, then the model
		String sym = eref.getFullRef();
		// Local symbols shadow model elements with the same full reference.
		Object result = context.locals.get(sym);
		if(result == null)
		{
			result = this.resolve(eref, resolver);
		}
		
		if(result == null && !this.ignore(eref, context))
		{
			// In MessageFormat, '' produces a literal single quote around the name.
			String msg = MessageFormat.format("Identifier ''{0}'' not found", sym);
			context.problems.add(this.makeProblem(msg, sym, eref,context));
		}
		
		return result;
	}
	
	/**
	 * Check that the called function is known and report a problem otherwise.
	 * 
	 * @param fct the function call.
	 */
	protected void checkFunction(PVSCLFunctionCall fct, Locator resolver, CheckContext context)
	{
		String fname = fct.getName();
		if(!this.isFunction(fct, context))
		{
			String msg = MessageFormat.format("Function ''{0}'' not found", fname);
			context.problems.add(this.makeProblem(msg, fname, fct,context));
		}
	}

	/**
	 * Check the given attribute reference and report a problem if it is not found or not allowed.
	 * 
	 * @param pref a reference to an attribute.
	 */
	protected void checkProperty(PVSCLPropertyRef pref, Locator resolver, CheckContext context)
	{
		String msg = null;
		
		String pname = pref.getName();
		boolean isFunction = this.isFunction(pref,context);
		
		// An attribute problem is only reported here if the context element resolves to a property
		// container. Ignored or unresolved context references produce no attribute problem.
		if(pref.getContext().getType() == PVSCLObject.ELEMENT)
		{
			PVSCLElementRef eref = (PVSCLElementRef)pref.getContext();
			if(!ignore(eref,context))
			{
				IPVIdentifiable elem = this.resolve(eref,resolver);
				if(elem instanceof IPVPropertyContainer)
				{
					// A known function name used as an attribute is only rejected when meta
					// attributes are disallowed.
					if(isFunction)
					{
						if(!m_AllowMetaAttributes)
						{
							msg = "Function '"+pname+"' not allowed";
						}
					}
					else
					{
						if(this.getPropertyWithName((IPVPropertyContainer)elem, pref, context) == null)
						{
							msg = "Attribute '"+pname+"' not found";
						}
					}
				}
			}
		}
		else
		{
			// Without an element context, only function names are accepted. Any other name is
			// reported as an unknown function.
			if(isFunction)
			{
				if(!m_AllowMetaAttributes)
				{
					msg = "Function '"+pname+"' not allowed";
				}
			}
			else
			{
				msg = "Function '"+pname+"' not found";
			}
		}
		
		
		if(msg != null)
		{
			context.problems.add(this.makeProblem(msg, pname, pref, context));
		}
	}

	/**
	 * Return true if the given reference being ignored according to settings.
	 * 
	 * @param ref a reference to be checked for ignorance.
	 * @return true if this reference must be ignored.
	 */
	protected boolean ignore(PVSCLElementRef ref, CheckContext context)
	{
		// Local symbols, the true and false literals, and flagged self or context references are
		// never resolved against the model.
		if(context.locals.containsKey(ref.getFullRef()) ||
			ref.isFalse() || ref.isTrue() || (ref.isSelf() && m_IgnoreSelf) || (ref.isContext() && m_IgnoreContext))
			return true;
		
		return false;
	}

	/**
	 * Make a new check problem out of the given parameters.
	 * 
	 * @param msg a problem description.
	 * @param name the problematic name, its length is the problem length.
	 * @param obj the object the problem belongs to, used for its position.
	 * @return a new PSCLCheckProblem.
	 */
	protected PVSCLCheckProblem makeProblem(String msg, String name, PVSCLObject obj, CheckContext context)
	{
		// Line and column are treated as 1-based. For code "ab\ncde", line 2 and column 3 give 3 +
		// 3 - 1 = 5, the index of 'e'.
		int offset = this.calcLineOffset(context.code, obj.getLine()-1) + obj.getColumn() - 1;
		
		/*
		 * For attribute references, move the offset onto the attribute name,
		 * which may follow a prepended context reference.
		 */
		if(obj instanceof PVSCLPropertyRef)
		{
			// The search starts at the reference's own position. A name that follows a prepended
			// context reference is found later in the same text.
			int correctoffset = context.code.indexOf(name, offset);		
			// This rejects -1 (not found) and any match that would run past the end of the code,
			// so the computed offset is kept in those cases.
			if(correctoffset >= offset && correctoffset <= context.code.length()-name.length())
			{
				offset = correctoffset;
			}
		}
		
		// The highlighted range is exactly as long as the problematic name.
		return new PVSCLCheckProblem(msg,obj.getLine(),obj.getColumn(),offset,name.length());
	}
}
