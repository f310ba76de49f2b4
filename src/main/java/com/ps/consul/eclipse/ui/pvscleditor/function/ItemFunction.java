/*
 * Implements pv:Item(index), which uses a zero-based index. On a collection it returns the element
 * at that position. On a string it returns a one-character ps:string taken from that position.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Item()
 *
 * 	self[index]
 */

public class ItemFunction extends PVSCLFunctionBase
{

	/*
	 * Constructor.
	 * 
	 */

	public ItemFunction()
	{
		super("pv:Item");
	}

	/*
	 * process
	 * 
	 */

	public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args)
		throws PVSCLException
	{
		PVSCLValue result = null;
		
		validateForCurrentObject(context);
		validateArguments(context, args, 1);
		
		PVSCLValue object	= context.convertToValue(context.getCurrentObject());
		int idx				= getIntegerArgument(context, args, 0);
		
		if (object.isCollection())
		{
			Collection<PVSCLValue> collection = object.getCollectionValue();

			// The index is checked against the collection before either access path below uses it.
			validateIndex(idx, collection);
			
			// if it's a list, do a simple index access
			if (collection instanceof List<?>)
			{
				result = ((List<PVSCLValue>)collection).get(idx);
			}
			// else move through the set
			else
			{
				Iterator<PVSCLValue> iter = collection.iterator();
				
				// A non-list collection is walked in iteration order, calling next idx+1 times, so
				// idx 2 returns the third item.
				while(idx >= 0)
				{
					result = iter.next();
					idx--;
				}
				
			}
		}
		else if (object.isString())
		{
			String strvalue = object.getStringValue();
			
			// Valid positions run from 0 to length-1, so "abc" accepts 0 to 2 and an empty string
			// accepts none.
			validateIndex(idx, 0, strvalue.length() - 1);

			char c = strvalue.charAt(idx);
			
			result = new PVSCLValue(c + "", "ps:string");
		}
		else
		{
			makeContextErrorCollectionString();
		}
		
		return result;
	}
	
}
