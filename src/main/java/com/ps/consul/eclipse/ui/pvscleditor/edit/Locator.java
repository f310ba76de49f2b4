/*
 * Resolves element and model references, by id or name, against a context model. When the context
 * model lacks a match, it also searches related models opened through that model's manager. The
 * context model is fixed at construction. Context and self are only stored for callers and can be
 * replaced through the setters.
 */
package com.ps.consul.eclipse.ui.pvscleditor.edit;

import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.object.Logger;

import org.eclipse.core.runtime.CoreException;

public class Locator
{
	private IPVModel m_ContextModel = null;
	private IPVIdentifiable m_Context = null;
	private IPVRestrictable m_Self = null;
	/**
	 * Passed unchanged to ModelFinder.getRelatedModels and TargetResolver.resolveElementByName;
	 * nothing in this class changes it.
	 */
	private int m_Models = 3;
	
	public Locator(IPVModel contextmodel)
	{
		m_ContextModel = contextmodel;
	}
	
	/**
	 * The context model is taken from the context itself if it is a model, else from its model
	 * container, else from a ModelOperation depot; with a null context it stays null, and the
	 * lookup methods need it set.
	 */
	public Locator(IPVIdentifiable context, IPVRestrictable self)
	{
		// get the context model in multiple steps
		if(context instanceof IPVModel) {
			m_ContextModel = (IPVModel)context;

		} else if(context!=null) {
			m_ContextModel = context.getModelContainer();
			if(m_ContextModel==null&&context.getDepot() instanceof ModelOperation) {
				m_ContextModel = ((ModelOperation)context.getDepot()).getModel(); 
			}
		}
		
		m_Context = context;
		m_Self = self;
	}
	
	public IPVElement findElementById(String id) {
		IPVElement e = TargetResolver.resolve(m_ContextModel,id);
		// Related models are searched only when direct resolution failed, the id is a local target
		// and a manager exists; the first model that resolves the id wins, and models that fail to
		// open are logged and skipped.
		if(e==null&&TargetResolver.isLocalTarget(id)&&m_ContextModel.getManager()!=null) {
			IModelManager mman = m_ContextModel.getManager();
			for(ModelInfo info: ModelFinder.getRelatedModels(m_ContextModel,m_Models)) {
				try {
					IPVModel model = mman.openReferencedModel(m_ContextModel,info.getModelURL());
					e = TargetResolver.resolve(model,id);
					if(e!=null) return e;
				} catch(CoreException ex) {
					Logger.log(ex);
				}
			}
		}			
		return e;	
	}
	
	public IPVElement[] findElementByName(String name) {
		return TargetResolver.resolveElementByName(m_ContextModel,name,m_Models);
	}
	
	public IPVModel findModelByName(String name) {
		IPVModel m = null;
		// The context model is matched first, so related models are never opened when its own name
		// fits.
		if(m_ContextModel.getName().equals(name)) {
			m = m_ContextModel;
		} else if(m_ContextModel.getManager()!=null) {
			IModelManager mman = m_ContextModel.getManager();
			// The loop does not stop on a match: if several related models share the name, the
			// last one opened without error is returned, and a failed open keeps the previous
			// value.
			for(ModelInfo info: ModelFinder.getRelatedModels(m_ContextModel,m_Models)) {
				if(info.getName().equals(name)) {
					try {
						m = mman.openReferencedModel(m_ContextModel,info.getModelURL());
					} catch(CoreException ex) {
						Logger.log(ex);
					}
				}
			}
		}
		return m;
	}	
	
	public IPVModel findModelById(String id) {
		IPVModel m = null;
		// IDs are compared through their toString form against the given string, first for the
		// context model, then for each related model, with the same last-match rule as
		// findModelByName.
		if(m_ContextModel.getID().toString().equals(id)) {
			m = m_ContextModel;
		} else if(m_ContextModel.getManager()!=null) {
			IModelManager mman = m_ContextModel.getManager();
			for(ModelInfo info: ModelFinder.getRelatedModels(m_ContextModel,m_Models)) {
				if(info.getID().toString().equals(id)) {
					try {
						m = mman.openReferencedModel(m_ContextModel,info.getModelURL());
					} catch(CoreException ex) {
						Logger.log(ex);
					}
				}
			}
		}
		return m;
	}		
	
	public void setSelf(IPVRestrictable self) {
		m_Self = self;
	}
	
	public IPVRestrictable getSelf() {
		return m_Self;
	}
	
	public void setContext(IPVIdentifiable context) {
		m_Context = context;
	}
	
	public IPVIdentifiable getContext() {
		return m_Context;
	}
}
