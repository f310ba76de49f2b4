/*
 * Implements pv:IsKindOf(type), which tests whether the current object's type equals or derives
 * from a named type. getObjectType turns a model, element, attribute or relation into a type
 * string and adds "[]" or "{}" for list or set attributes. getStartOfDim finds where that suffix
 * begins. process compares the suffixes, then hands the bare names to isSameOrDerived, which looks
 * both up in the context's type model.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.Collection;
import java.util.List;

/**
 * IsKindOf()
 */

public class IsKindOfFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public IsKindOfFunction()
	{
		super("pv:IsKindOf");
	}

	/*
	 * process
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		validateForCurrentObject(context);
		// Exactly one argument is accepted: the type name to test against.
		validateArguments(context, args, 1, 1);
		
		boolean result = true;

		PVSCLValue object	= context.getCurrentObject();
		String type			= getObjectType(context, object);
		String ofType		= getStringArgument(context, args, 0);
		
		// Validate type dimensions
		int idx = getStartOfDim(type);
		int ofIdx = getStartOfDim(ofType);
		
		// both of them have dimensions
		if (idx != -1 && ofIdx != -1)
		{
			// When both sides carry a suffix, the compared length is the longer suffix, so
			// suffixes of different length fail because the region runs past the shorter string:
			// "ps:integer[]" against "ps:integer[]{}" compares 4 characters from index 10 and
			// gives false. If only one side has a suffix, this check is skipped and the unstripped
			// strings go to the hierarchy check.
			int len1 = type.length() - idx;
			int len2 = ofType.length() - ofIdx;
			
			// dimensions have to match
			result = type.regionMatches(idx, ofType, ofIdx, len1 > len2 ? len1 : len2);
		}

		// validate hierarchy
		if (result == true)
		{
			String objType		= type;
			String ofObjType	= ofType;
			
			// we need to strip dimensions for the type check
			if (idx != -1 && ofIdx != -1)
			{
				// For example, "ps:integer[]" becomes "ps:integer" before the type model lookup.
				objType		= objType.substring(0, idx);
				ofObjType	= ofObjType.substring(0, ofIdx);
			}
			
			// Is the object of the given type?
			result = isSameOrDerived(context, objType, ofObjType);
		}

		return new PVSCLValue(result, "ps:boolean", "ps:boolean");
	}
	
	/*
	 * getObjectType ()
	 * 
	 */
	
	@SuppressWarnings("deprecation")
	private String getObjectType(PVSCLEvaluationContext context, PVSCLValue object)
		throws PVSCLException
	{
		// The value's own type is kept when the object is none of the four kinds handled below.
		String type = object.getType();

		if (object.isModel())
		{
			IPVModel model = getModel(context, object);
			
			if (model != null)
			{
				type = model.getType();
			}
			else
			{
				makeResolveError(object);
			}
		}
		else if (object.isElement())
		{
			IPVElement elem = getElement(context, object);
			
			if (elem != null)
			{
				type = elem.getType();
			}
			else
			{
				makeResolveError(object);
			}
		}
		else if (object.isAttribute())
		{
			IPVProperty prop = getProperty(context, object);
			
			if (prop != null)
			{
				type = prop.getType();
				
				// Containers become suffixes so process can compare dimensions: a ps:string
				// property in a ps:list gives "ps:string[]", and in a ps:set it gives
				// "ps:string{}".
				if ("ps:list".equals(prop.getContainer()))
				{
					type = type + "[]";
				}
				else if ("ps:set".equals(prop.getContainer()))
				{
					type = type + "{}";
				}
			}
			else
			{
				makeResolveError(object);
			}
		}
		else if (object.isRelation())
		{
			IPVRelation rel = object.getRelation();
			
			if (rel != null)
			{
				type = rel.getType();
			}
			else
			{
				makeResolveError(object);
			}
		}
		
		return type;
	}

	/*
	 * isSameOrDerived ()
	 * 
	 */
	
	private boolean isSameOrDerived(PVSCLEvaluationContext context, String typeName, String ofTypeName)
	{
		boolean result = false;

		Collection<Type> types = context.getTypeModel().getTypes(typeName);
		Collection<Type> ofTypes = context.getTypeModel().getTypes(ofTypeName);

		// The result is true when any type registered under the first name is an instance of any
		// type under the second; a null lookup on either side gives false.
		if (types != null && ofTypes != null)
		{
			for (Type type : types)
			{
				for (Type ofType : ofTypes)
				{
					if (type.isInstanceOf(ofType))
					{
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	private int getStartOfDim(String type)
	{
		int start = -1;
		
		int idx1 = type.indexOf('[');
		int idx2 = type.indexOf('{');

		// Returns the index of whichever of '[' or '{' comes first, or -1 when neither occurs;
		// "ps:integer{}[]" gives 10.
		if( idx1 == -1 || idx2 == -1)
		{
			start = idx1 != -1 ? idx1 : idx2;
		}
		else
		{
			start = idx1 < idx2 ? idx1 : idx2;
		}
		
		return start;
	}
}
