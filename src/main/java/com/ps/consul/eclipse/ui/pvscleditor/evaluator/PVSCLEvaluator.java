/*
 * Evaluates PVSCL constraint and calculation text by parsing it into a tree of PVSCLObject nodes
 * and walking that tree recursively into PVSCLValue results. The public entry points bind the
 * context to this evaluator and parse the text. resolve then dispatches each node to a handler for
 * references, literals, list literals, operators, function calls, conditionals, local declarations
 * or definitions. Elements, models and properties are looked up in the input store first and then
 * in the reference store. Attribute and constant values become typed values through the type
 * model's base-type chain. User-defined functions and local variables are registered in the shared
 * function registry and in the context only while their enclosing expression is evaluated.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.evaluator.InputStore;
import com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceStore;
import com.ps.consul.eclipse.core.evaluate.evaluator.VerifierResult;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.consul.eclipse.ui.pvscleditor.Messages;
import com.ps.consul.eclipse.ui.pvscleditor.acquire.PVSCLScriptParser;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLUserDefFunction;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLParserTokenTypes;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLConditional;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinitions;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLElementRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLFunctionCall;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLListLiteral;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLLiteral;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLLocalDecls;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLOperation;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLPropertyRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLVariableDecl;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Covers the raw List and Set collections that convertToValue builds when it rebuilds collections.
 */
@SuppressWarnings("unchecked")
public class PVSCLEvaluator
{
	/**
	 * The four primitive type names at which getBaseType stops walking a type's base-type chain.
	 */
	private static Set<String> BASETYPES = new HashSet<String>();
	static {
		BASETYPES.add("ps:boolean");
		BASETYPES.add("ps:integer");
		BASETYPES.add("ps:float");
		BASETYPES.add("ps:string");
	}
	
	/**
	 * Starts as an empty store and is replaced by the variant-model constructor or setInput.
	 * Element, model and named-property lookups try it before the reference store.
	 */
	private InputStore m_Input = new InputStore();
	/**
	 * Null until a constructor or setReferenceStore supplies it. Boolean conversion of element
	 * values, attribute conversion and every lookup dereference it, so it has to be set before
	 * those paths run.
	 */
	private ReferenceStore m_ReferenceStore = null;
	/**
	 * While this is null, getBaseType returns any type unchanged.
	 */
	private TypeModel m_TypeModel = null;
	/**
	 * A registry of this evaluator's own, built from the global instance. resolveDefinitions
	 * registers and unregisters user-defined functions in it around one expression.
	 */
	private PVSCLFunctionRegistry m_Functions = 
			new PVSCLFunctionRegistry(PVSCLFunctionRegistry.getInstance());
	
	/**
	 * Leaves the reference store and type model null and keeps the empty input store.
	 */
	public PVSCLEvaluator()
	{
	}
	
	public PVSCLEvaluator(ReferenceStore referenceStore)
	{
		setReferenceStore(referenceStore);
	}
	
	/**
	 * A non-null variant model supplies both the type model and a new input store. A null one
	 * keeps the defaults set by the field initializers.
	 */
	public PVSCLEvaluator(ReferenceStore referenceStore, IPVVariantModel vdm)
	{
		this(referenceStore);
		if (vdm != null)
		{
			setTypeModel(vdm.getTypeModel());			
			m_Input = new InputStore(vdm);
		}
	}
	
	/**
	 * Keeps the default empty input store.
	 */
	public PVSCLEvaluator(ReferenceStore referenceStore, TypeModel typeModel)
	{
		setReferenceStore(referenceStore);
		setTypeModel(typeModel);
	}
	
	public void setReferenceStore(ReferenceStore referenceStore)
	{
		m_ReferenceStore = referenceStore;
	}
	
	public ReferenceStore getReferenceStore()
	{
		return m_ReferenceStore;
	}
	
	public void setInput(InputStore input)
	{
		m_Input = input;
	}
	
	public InputStore getInput()
	{
		return m_Input;
	}
	
	public void setTypeModel(TypeModel typeModel)
	{
		m_TypeModel = typeModel;
	}
	
	public TypeModel getTypeModel()
	{
		return m_TypeModel;
	}
	
	public boolean evaluateConstraint(String constraint) throws PVSCLException
	{
		// Uses a fresh context backed by a new VerifierResult, so nothing carries over between
		// calls.
		return evaluateConstraint(
				new PVSCLEvaluationContext(new VerifierResult()), constraint);
	}

	public boolean evaluateConstraint(PVSCLEvaluationContext context, 
			String constraint) throws PVSCLException
	{
		// Binds the context to this evaluator before parsing, so the context refers to this
		// evaluator throughout the walk.
		context.setEvaluator(this);
		// Wraps the text in a Script with a new ID, language ps:pvscl and result type ps:boolean,
		// which is the form the script parser accepts.
		IPVScript script = new Script(new ID(), null, 
				"ps:pvscl", 
				"ps:boolean", constraint);
		// A null root means the text could not be parsed. That case falls through to the exception
		// built from Messages.PVSCLEvaluator_0.
		PVSCLObject root = PVSCLScriptParser.parse2(script, false);
		if (root != null)
		{
			return resolveToBoolean(context, root);
		}
		throw new PVSCLException(MessageFormat.format(
				Messages.PVSCLEvaluator_0, constraint));
	}

	public PVSCLValue evaluateCalculation(String code) throws PVSCLException
	{
		return evaluateCalculation(
				new PVSCLEvaluationContext(new VerifierResult()), code);
	}
	
	public PVSCLValue evaluateCalculation(PVSCLEvaluationContext context, 
			String code) throws PVSCLException
	{
		context.setEvaluator(this);
		// Calculations are parsed straight from the code string, with no Script wrapper.
		// resolveToValue converts attribute and constant references into plain values before they
		// are returned.
		PVSCLObject root = PVSCLScriptParser.parseCalculation(code, false);
		if (root != null)
		{
			return resolveToValue(context, root);
		}
		throw new PVSCLException(MessageFormat.format(Messages.PVSCLEvaluator_3, code));
	}

	/**
	 * Resolves a subtree without the final conversion, so attribute and constant references come
	 * back as they are.
	 */
	protected PVSCLValue evaluate(PVSCLEvaluationContext context, PVSCLObject obj) 
			throws PVSCLException
	{
		return resolve(context, obj);
	}
	
	private boolean resolveToBoolean(PVSCLEvaluationContext context, 
			PVSCLObject obj) throws PVSCLException
	{
		// Only booleans and element references can yield true. Numbers, strings and collections
		// all map to false.
		boolean result = false;
		PVSCLValue value = resolveToValue(context, obj);
		if (value.isBoolean())
		{
			result = value.getBooleanValue();
		}
		else if (value.isElement())
		{
			// return true if element exists
			result = m_ReferenceStore.hasElementWithID(
					value.getElementRefValue());
		}
		return result;
	}
	
	private PVSCLValue resolveToValue(PVSCLEvaluationContext context, 
			PVSCLObject obj) throws PVSCLException
	{
		PVSCLValue result = resolve(context, obj);
		// Converts after resolving, so callers get constant values rather than attribute
		// references.
		return convertToValue(context, result);
	}
	
	/**
	 * Replaces attribute and constant references with values built from their constants and
	 * recurses into collections. Any other value is returned as it was passed in.
	 */
	protected PVSCLValue convertToValue(PVSCLEvaluationContext context, 
			PVSCLValue value) throws PVSCLException
	{
		PVSCLValue result = value;
		if (result.isAttribute())
		{
			IPVProperty attribute = 
				m_ReferenceStore.getPropertyWithID(result.getAttributeRefValue());
			// An attribute ID that the reference store does not know leaves the attribute
			// reference unchanged.
			if (attribute != null)
			{
				List<IPVConstant> constants = attribute.getConstantList();
				// An attribute without constants also stays an attribute reference.
				if (constants.size() > 0)
				{
					// list and set attributes consolidate all their constants
					if (attribute.getContainer().equals("ps:list"))
					{
						List<PVSCLValue> values = new ArrayList<PVSCLValue>();
						for (IPVConstant constant : constants)
						{
							values.add(convertToValue(context, constant));
						}
						result = new PVSCLValue(
								values, attribute.getType() + "[]", getBaseType(
								context, attribute.getType()) + "[]");
						return result;
					}
					else if (attribute.getContainer().equals("ps:set"))
					{
						// The LinkedHashSet keeps the constants' order and drops items that
						// PVSCLValue equality treats as duplicates.
						LinkedHashSet<PVSCLValue> values = new LinkedHashSet<PVSCLValue>();
						for (IPVConstant constant : constants)
						{
							values.add(convertToValue(context, constant));
						}
						result = new PVSCLValue(
								values, attribute.getType() + "{}", getBaseType(
								context, attribute.getType()) + "{}");
						return result;
					}
					// just take first constant
					result = convertToValue(context, constants.get(0));
				}
			}
		}
		else if (result.isConstant())
		{
			// A constant value whose constant is null is returned unchanged.
			IPVConstant constant = result.getConstant();
			if (constant != null)
			{
				result = convertToValue(context, constant);
			}
		}
		else if (result.isCollection() && !result.getCollectionValue().isEmpty())
		{
			// Only the first item decides whether the collection is converted. When that item is
			// already a plain value, the whole collection is returned as it is.
			PVSCLValue first = result.getCollectionValue().iterator().next();
			if (first.isAttribute() || first.isConstant() || first.isCollection())
			{
				if (result.isList())
				{
					// The rebuilt list and set use the single-argument PVSCLValue constructor,
					// with no explicit type. A collection that is neither a list nor a set passes
					// through unchanged.
					List col = new ArrayList();
					for (PVSCLValue v : result.getListValue())
					{
						col.add(convertToValue(context, v));
					}
					result = new PVSCLValue(col);
					return result;
				}
				else if (result.isSet())
				{
					Set set = new LinkedHashSet();
					for (PVSCLValue v : result.getSetValue())
					{
						set.add(convertToValue(context, v));
					}
					result = new PVSCLValue(set);
					return result;
				}
			}
		}
		return result;
	}

	protected boolean convertToBoolean(PVSCLEvaluationContext context, 
			PVSCLValue value) throws PVSCLException
	{
		// Applies the same truth rule as resolveToBoolean, but to a value that has already been
		// resolved.
		boolean result = false;
		value = convertToValue(context, value);
		if (value.isBoolean())
		{
			result = value.getBooleanValue();
		}
		else if (value.isElement())
		{
			// return true if element exists
			result = m_ReferenceStore.hasElementWithID(
					value.getElementRefValue());
		}
		return result;
	}

	/**
	 * Parses the constant's text according to its base type but keeps the declared type, so a user
	 * type derived from ps:integer still carries its own name.
	 */
	protected PVSCLValue convertToValue(PVSCLEvaluationContext context, 
			IPVConstant constant) throws PVSCLException
	{
		PVSCLValue result = null;
		String baseType = getBaseType(context, constant.getType());
		if (baseType.equals("ps:boolean"))
		{
			// Boolean.valueOf yields true only for the text true, ignoring case. Any other
			// content, null included, gives false.
			result = new PVSCLValue(
					Boolean.valueOf(constant.getContent()), constant.getType());
		}
		else if (baseType.equals("ps:float"))
		{
			Double value = null;
			// Unparseable or missing content falls back to 0.0, and for integers to 0. For
			// example, integer content 12a yields 0.
			try { value = Double.valueOf(constant.getContent()); }
			catch (Exception e) { value = Double.valueOf(0.0d); }
			result = new PVSCLValue(value, constant.getType());
		}
		else if (baseType.equals("ps:integer"))
		{
			Long value = null;
			try { value = Long.valueOf(constant.getContent()); }
			catch (Exception e) { value = Long.valueOf(0l); }
			result = new PVSCLValue(value, constant.getType());
		}
		else
		{
			// Every other base type keeps the raw content string, tagged with both the declared
			// type and the base type.
			result = new PVSCLValue(
					constant.getContent(), constant.getType(), baseType);
		}
		return result;
	}

	/**
	 * VARIABLE_DECL and DEFINITION are handled only inside their
	 * enclosing nodes, so here they hit the default case.
	 */
	protected PVSCLValue resolve(PVSCLEvaluationContext context, 
			PVSCLObject obj) throws PVSCLException
	{
		PVSCLValue result = null;
		// Every handler returns a value. ITERATOR nodes are wrapped without being evaluated.
		switch (obj.getType())
		{
			case PVSCLObject.ELEMENT: 
				result = resolveElementRef(context, (PVSCLElementRef) obj);
				break;
			case PVSCLObject.PROPERTY: 
				result = resolvePropertyRef(context, (PVSCLPropertyRef) obj); 
				break;
			case PVSCLObject.LITERAL: 
				result = resolveLiteral(context, (PVSCLLiteral) obj); 
				break;
			case PVSCLObject.LIST_LITERAL: 
				result = resolveListLiteral(context, (PVSCLListLiteral) obj); 
				break;
			case PVSCLObject.OPERATION: 
				result = resolveOperation(context, (PVSCLOperation) obj); 
				break;
			case PVSCLObject.FUNCTION: 
				result = resolveFunctionCall(context, (PVSCLFunctionCall) obj); 
				break;
			case PVSCLObject.CONDITIONAL: 
				result = resolveConditional(context, (PVSCLConditional) obj); 
				break;
			case PVSCLObject.ITERATOR: 
				result = resolveIterator(context, (PVSCLIterator) obj); 
				break;
			case PVSCLObject.LOCAL_DECLS: 
				result = resolveLocalDecls(context, (PVSCLLocalDecls) obj); 
				break;
			case PVSCLObject.DEFINITIONS: 
				result = resolveDefinitions(context, (PVSCLDefinitions) obj); 
				break;
			default: 
				throw new PVSCLException(obj.getAST(), "Unsupported object type");
		}
		return result;
	}

	private PVSCLValue resolveDefinitions(PVSCLEvaluationContext context, 
			PVSCLDefinitions obj) throws PVSCLException
	{
		// Registers each definition as a user-defined function before the expression is resolved,
		// so the expression can call it by name.
		for (PVSCLObject def : obj.getDefinitions())
		{
			if (def.getType() == PVSCLObject.DEFINITION)
			{
				PVSCLFunction fct = new PVSCLUserDefFunction((PVSCLDefinition) def);
				m_Functions.register(fct);
			}
		}
		PVSCLValue result = null;
		try
		{
			if (obj.getExpression() != null)
			{
				result = resolve(context, obj.getExpression());
			}
		}
		finally
		{
			// Unregistering by name in finally removes the definitions even when resolving the
			// expression throws.
			for (PVSCLObject def : obj.getDefinitions())
			{
				if (def.getType() == PVSCLObject.DEFINITION)
				{
					m_Functions.unregister(((PVSCLDefinition) def).getName());
				}
			}
		}
		// A block with no expression, or one whose expression resolves to null, yields boolean
		// true.
		return result != null ? result :
			new PVSCLValue(Boolean.valueOf(true), "ps:boolean");
	}
	
	private PVSCLValue resolveLocalDecls(PVSCLEvaluationContext context, 
			PVSCLLocalDecls obj) throws PVSCLException
	{
		PVSCLValue result = null;
		// Initializers are resolved in order, and each name is added before the next initializer
		// runs, so later initializers can use earlier names.
		for (PVSCLObject decl : obj.getDeclarators())
		{
			if (decl.getType() == PVSCLObject.VARIABLE_DECL)
			{
				PVSCLVariableDecl variable = (PVSCLVariableDecl) decl;
				PVSCLValue initializer = resolve(context, variable.getInitializer());
				context.addLocalName(variable.getName(), initializer);
			}
		}
		
		// The body sees every declared name. The names are removed once it has been resolved.
		result = resolve(context, obj.getExpression());
		
		for (PVSCLObject decl : obj.getDeclarators())
		{
			if (decl.getType() == PVSCLObject.VARIABLE_DECL)
			{
				PVSCLVariableDecl variable = (PVSCLVariableDecl) decl;
				context.removeLocalName(variable.getName());
			}
		}
		return result;
	}
	
	private PVSCLValue resolveConditional(PVSCLEvaluationContext context, 
			PVSCLConditional obj) throws PVSCLException
	{
		PVSCLValue result = null;
		// Only the chosen branch is resolved, so errors in the other branch never surface.
		boolean condition = resolveToBoolean(context, obj.getCondition());
		if (condition)
		{
			result = resolve(context, obj.getConsequence());
		}
		else
		{
			result = resolve(context, obj.getAlternative());
		}		
		return result;
	}

	private PVSCLValue resolveOperation(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		PVSCLValue result = null;
        // Each _U and _L pair of tokens shares one handler.
        switch (obj.getOperator()) 
        {
        	case PVSCLParserTokenTypes.POS:
        	case PVSCLParserTokenTypes.NEG:
        	case PVSCLParserTokenTypes.NOT_U:
        	case PVSCLParserTokenTypes.NOT_L:
        		result = resolveUnaryExpr(context, obj); break;

        	case PVSCLParserTokenTypes.PLUS:
        	case PVSCLParserTokenTypes.MINUS:
        	case PVSCLParserTokenTypes.MUL:
        	case PVSCLParserTokenTypes.DIV:
            	result = resolveArithmeticExpr(context, obj); break;
    	
        	case PVSCLParserTokenTypes.EQUAL:
        	case PVSCLParserTokenTypes.NOTEQUAL:
        	case PVSCLParserTokenTypes.GREATER:
        	case PVSCLParserTokenTypes.LESS:
        	case PVSCLParserTokenTypes.GREATER_EQUAL:
        	case PVSCLParserTokenTypes.LESS_EQUAL:
        		result = resolveComparativeExpr(context, obj); break;
        
        	case PVSCLParserTokenTypes.IMPLIES_U:
        	case PVSCLParserTokenTypes.IMPLIES_L:
        	case PVSCLParserTokenTypes.REQUIRES_U:
        	case PVSCLParserTokenTypes.REQUIRES_L:
        	case PVSCLParserTokenTypes.CONFLICTS_U:
        	case PVSCLParserTokenTypes.CONFLICTS_L:
        	case PVSCLParserTokenTypes.RECOMMENDS_U:
        	case PVSCLParserTokenTypes.RECOMMENDS_L:
        	case PVSCLParserTokenTypes.DISCOURAGES_U:
        	case PVSCLParserTokenTypes.DISCOURAGES_L:
        	case PVSCLParserTokenTypes.EQUALS_U:
        	case PVSCLParserTokenTypes.EQUALS_L:
        		result = resolveRelationalExpr(context, obj); break;
        
        	case PVSCLParserTokenTypes.AND_U: 
        	case PVSCLParserTokenTypes.AND_L: 
        	case PVSCLParserTokenTypes.OR_U: 
        	case PVSCLParserTokenTypes.OR_L: 
        	case PVSCLParserTokenTypes.XOR_U: 
        	case PVSCLParserTokenTypes.XOR_L: 
        		result = resolveLogicalExpr(context, obj); break;
        		
        	default: throw new PVSCLException(obj.getAST(), "Unsupported operator");
        }
		return result;
	}

	/**
	 * PLUS is tried as string concatenation first and is numeric only when neither side is a
	 * string. Integer operands use long arithmetic. Any float operand switches to double.
	 */
	private PVSCLValue resolveArithmeticExpr(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		PVSCLValue result = null;
		// Both operands are resolved and converted before the operator is checked, so both sides
		// are always evaluated.
		PVSCLValue lhs = resolveToValue(context, obj.getFirstOperand());
		PVSCLValue rhs = resolveToValue(context, obj.getSecondOperand());
		if (obj.getOperator() == PVSCLParserTokenTypes.PLUS)
		{
			result = resolveConcatenation(context, lhs, rhs);
		}
		// Example: integers 7 - 2 give long 5 with the left operand's type. 7 * 2.5 gives double
		// 17.5.
		if (result == null && lhs.isNumber() && rhs.isNumber())
		{
            Number value = null;
			switch (obj.getOperator())
			{
				case PVSCLParserTokenTypes.PLUS:
					if (!lhs.isFloat() && !rhs.isFloat())
						value = lhs.toLong() + rhs.toLong();
					else
						value = lhs.toDouble() + rhs.toDouble();
					break;
				case PVSCLParserTokenTypes.MINUS:
					if (!lhs.isFloat() && !rhs.isFloat())
						value = lhs.toLong() - rhs.toLong();
					else
						value = lhs.toDouble() - rhs.toDouble();
					break;
				case PVSCLParserTokenTypes.MUL:
					if (!lhs.isFloat() && !rhs.isFloat())
						value = lhs.toLong() * rhs.toLong();
					else
						value = lhs.toDouble() * rhs.toDouble();
					break;
				case PVSCLParserTokenTypes.DIV:
					// Division always uses doubles, so 7 / 2 gives 3.5. Dividing by zero follows
					// Java double arithmetic and yields Infinity or NaN instead of throwing.
					value = lhs.toDouble() / rhs.toDouble();
					break;
				default: 
					throw new PVSCLException(obj.getAST(), "Unsupported arithmetic operator");
			}
			if (value instanceof Double)
			{
				// A double result takes the type of the float operand, preferring the left one.
				// Integer division with no float operand is typed ps:float.
				result = new PVSCLValue((Double) value, lhs.isFloat() ? lhs.getType() : 
					rhs.isFloat() ? rhs.getType() : "ps:float");
			}
			else
			{
				result = new PVSCLValue((Long) value, lhs.getType());
			}
		}
		// A null result here means PLUS with no string side, or an operator applied to
		// non-numbers. Example: true + 1.
		if (result == null)
		{
			throw new PVSCLException(obj.getAST(), 
					"Invalid operation '" + obj.getAST().getText() + 
					"' between types '" + lhs.getType() + "' and '" + 
					rhs.getType() + "'");
		}
		return result;
	}
	
	private PVSCLValue resolveConcatenation(PVSCLEvaluationContext context, 
			PVSCLValue lhs, PVSCLValue rhs) throws PVSCLException 
	{
		PVSCLValue result = null;
		// Either side being a string triggers concatenation through getStringValue on both sides.
		// The type comes from the string side, preferring the left one.
		if (lhs.isString() || rhs.isString())
		{
			String type = lhs.isString() ? lhs.getType() : rhs.getType();
			String basetype = lhs.isString() ? lhs.getBaseType() : rhs.getBaseType();
			result = new PVSCLValue(lhs.getStringValue() + 
					rhs.getStringValue(), 
					type, basetype);
		}
		// Null tells resolveArithmeticExpr to try numeric addition instead.
		return result;
	}

	private PVSCLValue resolveComparativeExpr(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		boolean result = false;
		PVSCLValue lhs = resolveToValue(context, obj.getFirstOperand());
		PVSCLValue rhs = resolveToValue(context, obj.getSecondOperand());
		int val = compareValues(context, lhs, rhs);
		// Integer.MIN_VALUE is treated as incomparable and leaves the result false for every
		// operator.
		if (val != Integer.MIN_VALUE)
		{
			switch (obj.getOperator())
			{
				case PVSCLParserTokenTypes.EQUAL: result = (val == 0); break;
				case PVSCLParserTokenTypes.NOTEQUAL: result = (val != 0); break;
				case PVSCLParserTokenTypes.GREATER: result = (val > 0); break;
				case PVSCLParserTokenTypes.LESS: result = (val < 0); break;
				case PVSCLParserTokenTypes.GREATER_EQUAL: result = (val >= 0); break;
				case PVSCLParserTokenTypes.LESS_EQUAL: result = (val <= 0); break;
	        	default: 
	        		throw new PVSCLException(obj.getAST(), "Unsupported comparative operator");
			}
		}
		return new PVSCLValue(new Boolean(result), "ps:boolean");
	}
	
	private int compareValues(PVSCLEvaluationContext context, 
			PVSCLValue value1, PVSCLValue value2) throws PVSCLException
	{
		// The branches are tried in order. When the two kinds do not match any of them, the
		// values' toString forms are compared.
		int result = Integer.MIN_VALUE;
		value1 = convertToValue(context, value1);
		value2 = convertToValue(context, value2);
		if (value1.isBoolean() && value2.isBoolean())
		{
			// Orders false before true. Example: comparing true with false gives 1.
			result = value1.getBooleanValue().booleanValue()
				? (value2.getBooleanValue().booleanValue() ? 0 : 1) 
				: (value2.getBooleanValue().booleanValue() ? -1 : 0);
		}
		else if (value1.isNumber() && value2.isNumber())
		{
			// Numbers are compared as doubles, so integer 2 equals float 2.0.
			result = Double.compare(value1.toDouble(), value2.toDouble());
		}
		else if (value1.isString() && value2.isString())
		{
			result = value1.getStringValue().compareTo(value2.getStringValue());
		}
		else if (value1.isList() && value2.isList())
		{
			result = compareLists(context, 
					value1.getListValue(), value2.getListValue());
		}
		else if (value1.isSet() && value2.isSet())
		{
			result = compareSets(context,
					value1.getSetValue(), value2.getSetValue());
		}
		else if (value1.isCollection() && value2.isCollection())
		{			
			result = compareCollections(context, 
					value1.getCollectionValue(), value2.getCollectionValue());
		}
		else // compare string representations of values
		{
			result = value1.toString().compareTo(value2.toString());
		}
		return result;
	}

	private int compareLists(PVSCLEvaluationContext context, 
			List<PVSCLValue> list1, List<PVSCLValue> list2) throws PVSCLException 
	{
    	// Compares item by item, and the first nonzero result decides. Otherwise the shorter list
    	// is smaller. Example: [1,2] against [1] gives 1, [1] against [1,2] gives -1, and two
    	// empty lists give 0. The initial -2 is overwritten on every path.
    	int result = -2;
		int size1 = list1.size();
    	int size2 = list2.size();
    	int i = 0;
    	while (i != size1)
    	{
    		// Reaching size2 inside the loop means list2 ran out while list1 still has items, so i
    		// is never equal to size1 here and the result is 1.
    		if (i == size2)
    		{
    			result = i == size1 ? 0 : 1;
    			break;
    		}
    		result = compareValues(context, list1.get(i), list2.get(i));
    		if (result != 0)
    			break;
    		i++;
    	}
    	// This is reached only when every compared item was equal. If list1 is also exhausted,
    	// equal lengths give 0 and a longer list2 gives -1.
    	if (i == size1)
    	{
    		result = i == size2 ? 0 : -1;
    	}
    	return result;
	}

	private int compareSets(PVSCLEvaluationContext context, 
			Set<PVSCLValue> set1, Set<PVSCLValue> set2) throws PVSCLException 
	{
    	// Follows the same rules as compareLists, pairing items in each set's iteration order
    	// rather than matching them by membership.
    	int result = -2;
		int size1 = set1.size();
    	int size2 = set2.size();
    	Iterator<PVSCLValue> iter1 = set1.iterator();
    	Iterator<PVSCLValue> iter2 = set2.iterator();
    	PVSCLValue val1;
    	PVSCLValue val2;
    	int i = 0;
    	while (i != size1)
    	{
    		if (i == size2)
    		{
    			result = i == size1 ? 0 : 1;
    			break;
    		}
    		val1 = iter1.next();
    		val2 = iter2.next();
    		result = compareValues(context, val1, val2);
    		if (result != 0)
    			break;
    		i++;
    	}
    	if (i == size1)
    	{
    		result = i == size2 ? 0 : -1;
    	}
    	return result;
	}
	
	private int compareCollections(PVSCLEvaluationContext context, 
			Collection<PVSCLValue> col1, Collection<PVSCLValue> col2) 
			throws PVSCLException 
	{
    	int size1 = col1.size();
    	int size2 = col2.size();
    	int result = 0;
    	
    	Iterator<PVSCLValue> iter1 = col1.iterator();
    	Iterator<PVSCLValue> iter2 = col2.iterator();
    	PVSCLValue val1;
    	PVSCLValue val2;
    	// Stops at the first nonzero comparison or at the end of the shorter collection.
    	for (int i = 0; result == 0 && i < Math.min(size1, size2); i++)
    	{
    		val1 = iter1.next();
    		val2 = iter2.next();
    		result = compareValues(context, val1, val2);
    	}
    	// When all paired items are equal, the size difference is returned. It can be any integer,
    	// for example 2 for three items against one, and callers only test its sign.
    	return result != 0 ? result : (size1 - size2);
	}

	/**
	 * POS returns the number unchanged. NEG negates it, keeping its type and base type. NOT_U/NOT_L invert
	 * the operand's truth value as resolveToBoolean sees it.
	 */
	private PVSCLValue resolveUnaryExpr(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		PVSCLValue result = null;
		switch (obj.getOperator())
		{
			case PVSCLParserTokenTypes.POS: 
				// POS only checks that the operand is a number and returns the converted value.
				result = resolveToValue(context, obj.getFirstOperand());
				if (!result.isNumber())
				{
					throw new PVSCLException(obj.getFirstOperand().getAST(), 
						"Operand of '+' must be a number");
				}
				break;
			case PVSCLParserTokenTypes.NEG: 
				result = resolveToValue(context, obj.getFirstOperand());
				if (!result.isNumber())
				{
					throw new PVSCLException(obj.getFirstOperand().getAST(), 
						"Operand of '-' must be a number");
				}
				if (result.isInteger())
				{
					// Negation uses long arithmetic for integers. Long.MIN_VALUE wraps back to
					// itself under two's complement.
					result = new PVSCLValue(
							new Long(-(result.getNumberValue().longValue())), 
							result.getType(), result.getBaseType());
				}
				else
				{
					result = new PVSCLValue(
							new Double(-(result.getNumberValue().doubleValue())), 
							result.getType(), result.getBaseType());
				}
				break;
			case PVSCLParserTokenTypes.NOT_U: 
			case PVSCLParserTokenTypes.NOT_L: {
				// Because NOT goes through resolveToBoolean, a number or string operand counts as
				// false, so NOT of it is true.
				boolean value = resolveToBoolean(context, obj.getFirstOperand());
				result = new PVSCLValue(new Boolean(!value), "ps:boolean");
				break;
			}
        	default: 
        		throw new PVSCLException(obj.getAST(), "Unsupported unary operator");
		}
		return result;
	}

	/**
	 * Short-circuit evaluation. AND_U/AND_L evaluate the right side only when the left is true and yield
	 * false otherwise. OR_U/OR_L skip it when the left is true. XOR_U/XOR_L always evaluate it and yield
	 * true when exactly one side is true.
	 */
	private PVSCLValue resolveLogicalExpr(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		boolean result = false;
		// The left side is always evaluated first.
		boolean lhs = resolveToBoolean(context, obj.getFirstOperand());
		switch (obj.getOperator())
		{
			case PVSCLParserTokenTypes.AND_U:
			case PVSCLParserTokenTypes.AND_L:
				if (lhs) result = resolveToBoolean(context, obj.getSecondOperand());
				break;
			case PVSCLParserTokenTypes.OR_U:
			case PVSCLParserTokenTypes.OR_L:
				if (lhs) result = true;
				else result = resolveToBoolean(context, obj.getSecondOperand());
				break;
			case PVSCLParserTokenTypes.XOR_U:
			case PVSCLParserTokenTypes.XOR_L:
				// Example: with a true left side, XOR yields true only when the right side is
				// false.
				if (lhs) result = !resolveToBoolean(context, obj.getSecondOperand());
				else result = resolveToBoolean(context, obj.getSecondOperand());
				break;
        	default: 
        		throw new PVSCLException(obj.getAST(), "Unsupported logical operator");
		}
		return new PVSCLValue(new Boolean(result), "ps:boolean");
	}

	/**
	 * The result starts as true, so these operators yield true whenever the left side is false.
	 * IMPLIES_U to REQUIRES_L then depend on the right side. EQUALS_U/EQUALS_L always evaluate both sides and yield true when
	 * they agree.
	 */
	private PVSCLValue resolveRelationalExpr(PVSCLEvaluationContext context, 
			PVSCLOperation obj) throws PVSCLException 
	{
		boolean result = true;
		boolean lhs = resolveToBoolean(context, obj.getFirstOperand());
		switch (obj.getOperator())
		{
			case PVSCLParserTokenTypes.IMPLIES_U:
			case PVSCLParserTokenTypes.IMPLIES_L:
			case PVSCLParserTokenTypes.REQUIRES_U:
			case PVSCLParserTokenTypes.REQUIRES_L:
				// Example: false implies anything is true without the right side being evaluated.
				if (lhs) result = resolveToBoolean(context, obj.getSecondOperand());
				break;
			case PVSCLParserTokenTypes.CONFLICTS_U:
			case PVSCLParserTokenTypes.CONFLICTS_L:
				// Example: true conflicts true yields false.
				if (lhs) result = !resolveToBoolean(context, obj.getSecondOperand());
				break;
			// The right side's outcome never changes the result, which stays true. The right side
			// is still evaluated when the left holds, so errors raised in it still surface.
			case PVSCLParserTokenTypes.RECOMMENDS_U:
			case PVSCLParserTokenTypes.RECOMMENDS_L:
				if (lhs) resolveToBoolean(context, obj.getSecondOperand());
				break;
			case PVSCLParserTokenTypes.DISCOURAGES_U:
			case PVSCLParserTokenTypes.DISCOURAGES_L:
				if (lhs) resolveToBoolean(context, obj.getSecondOperand());
				break;
			case PVSCLParserTokenTypes.EQUALS_U: 
			case PVSCLParserTokenTypes.EQUALS_L:
				// Both sides are always evaluated.
				boolean rhs = resolveToBoolean(context, obj.getSecondOperand());
				result = lhs == rhs;
				break;
        	default: 
        		throw new PVSCLException(obj.getAST(), "Unsupported relational operator");
		}
		return new PVSCLValue(new Boolean(result), "ps:boolean");
	}

	private PVSCLValue resolveIterator(PVSCLEvaluationContext context, 
			PVSCLIterator obj)
	{
		// The iterator node is not evaluated here. It is wrapped unchanged in a value.
		return new PVSCLValue(obj);
	}

	private PVSCLValue resolveListLiteral(PVSCLEvaluationContext context, 
			PVSCLListLiteral obj) throws PVSCLException 
	{
		// Items are resolved without conversion, and their distinct base types are collected. A
		// string mixed with an item of any other base type throws with all the types listed.
		Set<String> types = new HashSet<String>();
		List<PVSCLValue> resolvedItems = new ArrayList<PVSCLValue>();
		for (PVSCLObject item : obj.getItems())
		{
			PVSCLValue value = resolve(context, item);
			types.add(value.getBaseType());
			resolvedItems.add(value);
		}
		// An empty list keeps the generic type ps:list. A homogeneous list of strings gets
		// ps:string[] as both its type and its base type.
		String type = "ps:list";
		if (types.size() > 1)
		{
			StringBuilder sb = new StringBuilder();
			for (String t : types)
			{
				if (sb.length() > 0)
					sb.append(", ");
				sb.append("'" + t + "'");
			}
			throw new PVSCLException("Incompatible types in list: " 
					+ sb.toString());
		}
		else if (types.size() == 1) // if homogeneous, set type
		{
			type = types.iterator().next() + "[]";
		}
		return new PVSCLValue(resolvedItems, type, type);
	}

	private PVSCLValue resolveLiteral(PVSCLEvaluationContext context, 
			PVSCLLiteral obj) throws PVSCLException 
	{
		PVSCLValue result = null;
		if (obj.isBoolean())
		{
			result = new PVSCLValue(new Boolean(obj.getBooleanValue()), 
				"ps:boolean");
		}
		else if (obj.isNumber())
		{
			// An integer literal whose value falls outside the long range becomes a ps:float
			// instead. A literal that is not boolean, numeric or string yields null.
			double value = obj.getDoubleValue();
			// if value fits into a long and not floating point
			if (obj.isInteger() && 
					value >= Long.MIN_VALUE && 
					value <= Long.MAX_VALUE)
			{
				result = new PVSCLValue(new Long((long) value),	
						"ps:integer");
			}
			else
				result = new PVSCLValue(new Double(obj.getDoubleValue()),	
					"ps:float");
		}
		else if (obj.isString())
		{
			result = new PVSCLValue(obj.getStringValue(), 
				"ps:string", "ps:string");
		}
		return result;
	}
	
	private PVSCLValue resolveFunctionCall(PVSCLEvaluationContext context, 
			PVSCLFunctionCall obj) throws PVSCLException
	{
		PVSCLValue result = null;
		
		String fctName = obj.getName();
		// The name is checked before the arguments are resolved, so an unknown function fails
		// without evaluating its arguments.
		if (!m_Functions.has(fctName))
		{
			throw new PVSCLException(obj.getAST(), 
					"Unknown function '" + fctName + "'");
		}
		
		List<PVSCLValue> resolvedArgs = new ArrayList<PVSCLValue>();
		for (PVSCLObject argument : obj.getArguments())
		{
			// Arguments are passed unconverted, so a function can still receive attribute and
			// constant references.
			resolvedArgs.add(resolve(context, argument));
		}

		PVSCLFunction function = m_Functions.get(fctName);
		try 
		{
			result = function.process(context, resolvedArgs);
		}
		catch (PVSCLException e) 
		{
			// A PVSCLException from the function is rethrown with this call's AST node attached.
			throw new PVSCLException(obj.getAST(), e.getMessage());
		}
		
		return result;
	}
	
	private PVSCLValue resolvePropertyRef(PVSCLEvaluationContext context, 
			PVSCLPropertyRef obj) throws PVSCLException
	{
		PVSCLValue result = null;

		String propertyName = obj.getName();		
		// The context is resolved without conversion, so it may be an element, a model or any
		// other value.
		PVSCLValue propContext = resolve(context, obj.getContext());
		
		// try property access
		if (propContext.isElement() || propContext.isModel())
		{
			// if property access with index
			if (obj.getArguments() != null)
			{
				// Indexed access needs exactly one argument that is a non-negative integer below
				// the constant count. It reads only the reference store and returns the converted
				// constant at that index.
				if (obj.getArguments().size() == 1)
				{
					PVSCLValue index = resolveToValue(context, 
						obj.getArguments().get(0));
					if (index.isInteger() && index.getIntegerValue() >= 0)
					{
						IPVProperty property = m_ReferenceStore.getPropertyWithName(
								propContext.getElementRefValue(), propertyName);
						if (property != null)
						{
							List<IPVConstant> constants = property.getConstantList();
							if (constants.size() > index.getIntegerValue())
							{
								result = convertToValue(context, constants.get(index.getIntegerValue().intValue()));
							}
						}
					}
				}
			}
			else // property access by name (priority to local input store)
			{
				// Access by name returns an unconverted attribute reference. The property is
				// looked up in the input store first and in the reference store after that.
				IPVProperty property =
					m_Input.getPropertyWithName(propContext.getElementRefValue(), 
						propertyName);
				if (property == null)
				{
					property = m_ReferenceStore.getPropertyWithName(
							propContext.getElementRefValue(), propertyName);
				}
				if (property != null)
				{
					result = new PVSCLValue(property);
				}
			}
		}
		
	    // try function access
		if (result == null && m_Functions.has(propertyName))
		{
			List<PVSCLValue> resolvedArgs = new ArrayList<PVSCLValue>();
			if (obj.getArguments() != null)
			{
				// An argument that was already resolved as an index is resolved a second time
				// here.
				for (PVSCLObject argument : obj.getArguments())
				{
					resolvedArgs.add(resolve(context, argument));
				}
			}
			try 
			{ 
				result = callFunction(context, propertyName, propContext, resolvedArgs); 
			}
			catch (PVSCLException e)
			{
				throw new PVSCLException(obj.getAST(), e.getMessage());
			}
		}

		// No property and no function by this name results in an Unknown attribute error.
		if (result == null)
		{
			throw new PVSCLException(obj.getAST(), "Unknown attribute '" +
					propertyName + "'");
		}
			
		return result;
	}
	
	public PVSCLValue callFunction(PVSCLEvaluationContext context, 
		String name, PVSCLValue object, List<PVSCLValue> arguments) 
		throws PVSCLException
	{
		PVSCLValue result = null;
	
		// Returns null when no function is registered under the name.
		PVSCLFunction function = m_Functions.get(name);
		if (function != null)
		{
			// Pushes the object as the context's current object around the call and pops it once
			// process returns.
			context.pushCurrentObject(object);
			result = function.process(context, arguments);
			context.popCurrentObject();
		}
		return result;
	}
	
	private PVSCLValue resolveElementRef(PVSCLEvaluationContext context, 
			PVSCLElementRef obj) throws PVSCLException
	{
		PVSCLValue result = null;
		
		String fullref = obj.getFullRef();
		if (obj.isIDRef())
		{
			// Drops the first character of the ID reference before any lookup.
			fullref = fullref.substring(1); 
			// 1. test literal ID
			result = lookupID(context, fullref);
			// 2. try for ID by resolve relative ID (of the context it was evaluated in) 
			if (result == null && context.getContext() != null)
			{
				// Example: with context ID a:b and element part c, the relative lookup tries a:c.
				int idx = context.getContext().getElementRefValue().lastIndexOf(':');
				if (idx != -1)
				{
					String contextID = context.getContext().getElementRefValue().substring(0, idx);
					result = lookupID(context, contextID + ":" + obj.getElementPart());
				}
			}
		}
		else if (fullref.equals("CONTEXT") || fullref.equals("context"))
			result = context.getContext();
		else if (fullref.equals("SELF") || fullref.equals("self"))
			result = context.getSelf();
		else
		{
			// 1. test local variables
			if (context.hasLocalName(fullref))
			{
				// Local variables shadow element and model names.
				result = context.getValueOfLocalName(fullref);
			}
			else
			{
				// 2. try for name by absolute reference 
				String variantContext = "";
				// For element contexts this is the element reference, otherwise the model
				// reference. It stays empty without a context and only affects parent: navigation.
				if (context.getContext() != null)
				{
					variantContext = context.getContext().isElement() ?
							context.getContext().getElementRefValue() :
							context.getContext().getModelRefValue();						
				}
				result = resolveName(context, fullref, variantContext, obj);
			}
		}
		
		if (result == null)
		{
			// An unresolved reference becomes an element value that holds the raw text. In boolean
			// position it is true only if the reference store has an element with that ID.
			result = new PVSCLValue(fullref, "ps:element", "ps:element");
		}
		
		return result;
	}
	
	private PVSCLValue resolveName(PVSCLEvaluationContext context, String name, 
			String variantContext, PVSCLElementRef obj) throws PVSCLException
	{
		// 1. == replace leading context refs with name of root variation model
		//    so context.other_elem would become e.g. Car.other_elem
		if (name.startsWith("context.") && context.getContext() != null && context.getContext().isModel()) 
		{
			// Uses the context's own input rather than this evaluator's input store. A model it
			// cannot find leaves the name unchanged.
			IPVModel model = context.getInput().getModel(context.getContext().getModelRefValue());
			if (model != null)
			{
				name = model.getName() + "." + name.substring("context.".length());
			}
		}

		// 2. === test for element by (contextually unqualified) name
		PVSCLValue result = lookupName(context, name);	

		if (result == null)
		{
			if (name.charAt(0) == ':') // absolute reference
			{
				// A leading colon marks an absolute name, which is looked up again without it.
				result = lookupName(context, name.substring(1));
			}
			else if (name.startsWith("parent:")) // parent reference
			{
				// Strips the seven-character parent: prefix and cuts variantContext at its last
				// colon. Example: parent:parent:x with a:b:c resolves x against a.
				name = name.substring(7);
				int idx = variantContext.lastIndexOf(':');
				// An index below 1 means variantContext has no colon, or only a leading one.
				if (idx < 1)
					throw new PVSCLException(obj.getAST(), "There is no parent of '" + name + "'");
				result = resolveName(context, name, variantContext.substring(0, idx), obj);
			}
			else if (name.contains("[")) // indexing
			{
				// Example: for A[1].x, A is resolved first and must be an element. Its ordered
				// children are then used to pick the child at index 1.
				int indexBegin = name.indexOf('['), indexEnd = name.indexOf(']', indexBegin);
				String varColElem = name.substring(0, indexBegin);
				result = resolveName(context, varColElem, variantContext, obj);
				if (result == null) // result cannot be null
					throw new PVSCLException(obj.getAST(), "Unknown element '" + varColElem + "'");
				else if (!result.isElement()) // result must be element
					throw new PVSCLException(obj.getAST(), "'" + varColElem + "' must be an element");
				int index = Integer.parseInt(name.substring(indexBegin + 1, indexEnd));
				// The index is read as the text between the brackets.
				if (index < 0)
					throw new PVSCLException("Index must be positive");
				String child = null;
				IPVElement elem = m_ReferenceStore.getElement(result.getElementRefValue());
				if (elem != null)
				{
					List<IPVElement> children = ModelLogic.getOrderedChildren(elem);
					if (children.size() > index)
					{
						child = children.get(index).getID().toString();
					}
				}
				if (child == null)
					throw new PVSCLException(obj.getAST(), "Index out of bounds");
				// Replaces the indexed part with the child's name and keeps the rest. Example:
				// A[1].x becomes the name of A's second child plus .x, which is then resolved
				// again.
				name = m_ReferenceStore.getElementName(child) + name.substring(indexEnd + 1);
				result = resolveName(context, name, variantContext, obj);
			}
			else if (context.getContext() != null) // Parent:Child reference
			{
				// Sibling lookup: the context element's ID prefix before its last colon is mapped
				// to a name and prepended. Example: context ID p:q and name r look up the name of
				// p, then :r.
				if (context.getContext().isElement())
				{
					int idx = context.getContext().getElementRefValue().lastIndexOf(':');
					if (idx != -1)
					{
						String contextName = m_ReferenceStore.getElementName(
								context.getContext().getElementRefValue().substring(0, idx));
						if (contextName != null)
						{
							result = lookupName(context, contextName + ":" + name);
						}
					}
				}
			}
		}
		return result;
	}
	
	private PVSCLValue lookupID(PVSCLEvaluationContext context, String id)
	{
		PVSCLValue result = null;
		// The input store wins over the reference store, and elements are tried before models.
		IPVElement elem = m_Input.getElement(id);
		if (elem == null) elem = m_ReferenceStore.getElement(id);
		if (elem != null)
		{ 
			result = new PVSCLValue(elem);
		}
		else
		{
			IPVModel model = m_Input.getModel(id);
			if (model == null) model = m_ReferenceStore.getModel(id);
			if (model != null) 
			{
				result = new PVSCLValue(model);
			}
		}
		return result;
	}
	
	/**
	 * Follows the same order as lookupID, but passes a name to the stores' getElement and
	 * getModel.
	 */
	private PVSCLValue lookupName(PVSCLEvaluationContext context, String name)
	{
		PVSCLValue result = null;
		IPVElement elem = m_Input.getElement(name);
		if (elem == null) elem = m_ReferenceStore.getElement(name);
		if (elem != null)
		{ 
			result = new PVSCLValue(elem);
		}
		else
		{
			IPVModel model = m_Input.getModel(name);
			if (model == null) model = m_ReferenceStore.getModel(name);
			if (model != null) 
			{
				result = new PVSCLValue(model);
			}
		}
		return result;
	}

	public String getBaseType(PVSCLEvaluationContext context, String type)
	{
		String basetype = type;
		// A [] or {} suffix is removed before the lookup and added back afterwards.
		boolean isList = type.endsWith("[]");
		boolean isSet = type.endsWith("{}");
		if (isList || isSet) type = type.substring(0, type.length() - 2);
		
		// Base type names, or a missing type model, leave the original type as the result.
		if (m_TypeModel != null && !BASETYPES.contains(type))
		{
			// Walks up the base-type chain until a BASETYPES name is reached. Example: myint[],
			// where myint derives from ps:integer, gives ps:integer[]. A type that is not found,
			// or a chain without a base type, keeps the original.
			Type t = m_TypeModel.findType(type, "ps:attribute");
			while (t != null && !BASETYPES.contains(t.getName()))
			{
				t = t.getBaseType();
			}
			if (t != null)
			{
				basetype = t.getName() + (isList ? "[]" : (isSet ? "{}" : ""));
			}
		}
		return basetype;
	}
}
