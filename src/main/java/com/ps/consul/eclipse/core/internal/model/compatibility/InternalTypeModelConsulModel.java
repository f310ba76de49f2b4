/*
 * Lazily builds and caches a model's type model, fetching it again whenever the cached one is null
 * or invalid. The core type model is the base. A model of type "ps:typemodel" gets a new TypeModel
 * layered on that base and loaded from itself, and other models get one from TypeModelCacheObject.
 * The local one replaces the base only when it is non-null and valid.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.model.TypeModelCacheObject;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

public abstract class InternalTypeModelConsulModel extends InternalUpdateConsulModel {

	private TypeModel m_TypeModel = null;

	private ICoreManager getCore() {
		// Prefers this model's own core manager and falls back to the plugin's local one when that
		// is null.
		ICoreManager result = getCoreManager();
		if (result == null) {
			result = ConsulCorePlugin.getDefault().getLocalCoreManager();
		}
		return result;
	}
	
	public TypeModel getTypeModel() {
		if (m_TypeModel == null || !m_TypeModel.isValid()) {
			m_TypeModel = getCore().getTypeModel();
			// An invalid core model is still cached and returned, so the next call fetches again.
			if (m_TypeModel.isValid()) {
				TypeModel local = null;
				if (getType().equals("ps:typemodel")) {
					local = new TypeModel();
					local.setParentTypeModel(m_TypeModel);
					local.load(this);
					this.addStateListener(new TypeModelCacheObject.ModelStateListener(local));
				}
				else {
					local = TypeModelCacheObject.getObject(this).load(getID(), m_TypeModel);
				}
				if (local != null && local.isValid()) {
					m_TypeModel = local;
				}
			}
		}
		return m_TypeModel;
	}
	
	public void setTypeModel(TypeModel tm) {
		// A model set here is kept only while valid; the next getTypeModel call replaces it once
		// it is null or invalid.
		m_TypeModel = tm;
	}

}
