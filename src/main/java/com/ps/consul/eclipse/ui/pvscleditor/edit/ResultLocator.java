package com.ps.consul.eclipse.ui.pvscleditor.edit;

import com.ps.consul.eclipse.core.evaluate.evaluator.ReferenceCollector;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;

import java.util.HashMap;
import java.util.Map;

/**
 * A specialized object locator which resolves elements and models
 * by their ID and name references within a set of result models.
 * 
 */
public class ResultLocator extends Locator
{
	private Map<String,IPVElement> m_SymbolMap = new HashMap<String,IPVElement>();
	private Map<String,IPVModel> m_ModelMap = new HashMap<String,IPVModel>();
	
	/**
	 * Construct a locator out of the given array of models - all must be runtime models.
	 * 
	 * @param models an array of result models.
	 */
	public ResultLocator(IPVModel[] models)
	{
		// Context and self start as null and are only set by the second constructor.
		super(null,null);

		for(IPVModel model:models)
		{
			// Names and ID strings share one map. On a key collision, the model processed later
			// replaces the earlier one.
			m_ModelMap.put(model.getName(), model);
			m_ModelMap.put(model.getID().toString(), model);
			for(IPVElement e:model.getElementList())
			{
				// ID and name references share one map, and a later element overwrites an earlier
				// one with the same key. A name therefore never resolves to more than one element.
				for(String sym:ReferenceCollector.getIDReferences(e))
					m_SymbolMap.put(sym,e);
				for(String sym:ReferenceCollector.getNameReferences(e))
					m_SymbolMap.put(sym,e);
			}
		}
	}

	/**
	 * Construct a locator out of the given array of models and a context object.<br>
	 * 
	 * <b>Note:</b> all context object shall be in the model, and all models shall be runtime models.
	 * 
	 * @param models an array of result models.
	 */
	public ResultLocator(IPVModel[] models, IPVIdentifiable context, IPVRestrictable self)
	{
		this(models);

		this.setSelf(self);
		this.setContext(context);
	}

	@Override
	public IPVElement findElementById(String id)
	{
		return m_SymbolMap.get(id);
	}

	@Override
	public IPVElement[] findElementByName(String name)
	{
		IPVElement e =  m_SymbolMap.get(name);
		// An empty array is returned instead of null, matching the length check done by callers.
		return e != null?new IPVElement[]{e}:new IPVElement[0];
	}

	@Override
	public IPVModel findModelByName(String name)
	{
		return m_ModelMap.get(name);
	}

	@Override
	public IPVModel findModelById(String id)
	{
		return m_ModelMap.get(id);
	}
}
