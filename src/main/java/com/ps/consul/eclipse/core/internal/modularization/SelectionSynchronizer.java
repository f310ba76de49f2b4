/*
 * Mirrors selection changes of a linked variant model into a main variant model. Added or changed
 * elements are gathered after each change, and removed ones before it as copies typed
 * ps:unselected. When the source finishes changing, each gathered element is copied through the
 * destination's VDMLoader with a VdmModelCloner over the ID mapping, and all edits run as one
 * ModelOperation. Instances are kept per link element in the model container's cache.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectionSynchronizer implements IModelChangeListener, IModelStateListener {
	/**
	 * Prefix for cache keys; the link's ID is appended, so each link has its own entry.
	 */
	private static final String INSTANCE_CACHE_KEY = "SELECTION SYNCHRONIZER # ";
	private IPVVariantModel m_DestModel;
	private IPVVariantModel m_SrcModel;
	/**
	 * Replaces any earlier instance stored for the same link; both accessors lock the cache map
	 * itself.
	 */
	public static void storeInstance(IPVElement link, SelectionSynchronizer instance) {
		Map<Object, Object>	cache = link.getModelContainer().getCache();
		synchronized (cache) {
				cache.put(INSTANCE_CACHE_KEY + link.getID().toString(), instance);
		}
	}
	public static SelectionSynchronizer getInstance(IPVElement link) {
		Map<Object, Object>	cache = link.getModelContainer().getCache();
		synchronized (cache) {
			return (SelectionSynchronizer) cache.get(INSTANCE_CACHE_KEY + link.getID().toString());
		}
	}
	private List<IPVVariantElement>	m_Elements = new ArrayList<IPVVariantElement>();
	private Map<ID, ID> m_Mapping;
    /**
     * @param dest main model
     * @param src variant/linked model
     * @param mapping of IDS
     */
	public SelectionSynchronizer(IPVVariantModel dest,
			IPVVariantModel src, Map<ID, ID> mapping) {
		m_DestModel = dest;
		m_Mapping = mapping;
		m_DestModel.addStateListener(this);
		link(src);
	}

	public Map<ID, ID> getMapping() {
		return m_Mapping;
	}

	/**
	 * Stops listening to the source but keeps the destination and mapping, so link can attach
	 * another source.
	 */
	public void unlink() {
		if(m_SrcModel!=null) {
			m_SrcModel.removeChangeListener(this);
			m_SrcModel.removeStateListener(this);
		}
		m_SrcModel = null;
	}

	public void link(IPVVariantModel src) {
		m_SrcModel = src;
		m_SrcModel.addStateListener(this);
		m_SrcModel.addChangeListener(this);
	}

	/**
	 * Detaches from both models and drops the mapping and the pending elements.
	 */
	public void destroy() {
		unlink();
		if(m_DestModel!=null) {
			m_DestModel.removeStateListener(this);
		}
		m_DestModel = null;
		m_Mapping = null;
		m_Elements.clear();
	}

	public void finishedChanging(IPVModel model) {
		try {
			ModelOperation op = new ModelOperation(m_DestModel);
			VDMLoader loader = (VDMLoader) ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(m_DestModel);
			VdmModelCloner mc = new VdmModelCloner(m_Mapping);
			// Edits are queued on op and applied together by perform. Any exception, from the
			// loader lookup or the copying, is logged, and the gathered elements are discarded
			// either way.
			for(IPVVariantElement elem: m_Elements){
				loader.copyAndUpdateSelection(op,mc,elem);
			}
			op.perform();
		} catch (Exception e) {
			Logger.log(e);
		}
		m_Elements.clear();
	}

	public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
		if(msg.getType() == ModelChangedEvent.ADD_ELEMENT || msg.getType() == ModelChangedEvent.CHANGE_ELEMENT) {
			// Read after the change, so the added or changed element is present in the model.
			IPVVariantElement elem = (IPVVariantElement) model.getElementWithID(msg.getElementID());
			m_Elements.add(elem);
		}
	}

	public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
		if(msg.getType() == ModelChangedEvent.REMOVE_ELEMENT) {
			IPVVariantElement elem = (IPVVariantElement) model.getElementWithID(msg.getElementID());
			// Captured before removal while the element still exists; the copy is retyped so the
			// removal propagates as a deselection.
			VariantElement ve = new VariantElement(elem);
			ve.setType("ps:unselected");
			m_Elements.add(ve);
		}
	}

	public void startChanging(IPVModel model) {
	}

	public void stateChanged(IPVModel model, int oldState, int newState) {
		// Either model reaching STATE_FINALIZING stops all syncing.
		if (newState == IModelState.STATE_FINALIZING) {
			destroy();
		}
	}
}
