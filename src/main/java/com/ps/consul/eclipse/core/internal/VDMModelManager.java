/*
 * Maps each open variant model's ID to a VDMLoader that loads the model's linked input models and
 * serves its models, configuration space and environment. Loaders are created on first request
 * through getLoader, which calls openEnvironmentLinks. They are dropped when the model manager
 * reports a close, when a lookup finds the variant model closed, or on dispose. A shared change
 * listener on each loaded variant model keeps instance links in step as ps:vdmlink elements of
 * type ps:instantiation are added or removed.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IVDMManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps a loader for each opened variant model. The loader loads the variant model together
 * with its linked input models and provides access to these models, the configuration space
 * and the environment.
 */
public class VDMModelManager implements IVDMManager {
        
	/**
	 * IDs whose loader is being built. The add happens while the map lock is held, so only the
	 * same thread can hit a duplicate, for example when load() asks for the same model again.
	 */
	private Set<ID> m_ModelsInProgress = Collections.synchronizedSet(new HashSet<ID>());

	private IModelManager m_Man = ConsulCorePlugin.getDefault().getModelManager();
	private IModelOpenCloseListener m_Listener = new IModelOpenCloseListener() {
		public void openModel(IPVModel model, URL fileLocation, int usedCount) {
		}
		
		// Drops the loader only when closeModel is called for a variant model with a used count of
		// 1.
		public void closeModel(IPVModel model, int usedCount) {
			if( usedCount == 1 ) {
				if( model instanceof IPVVariantModel ) {
					closeVariantModel(model);
				}
			}
		}
	};
	
	class UpdateInstanceListener implements IModelChangeListener
	{
		/**
		 * Runs before the removal, so the removed element can still be looked up in the model.
		 */
		public void preModelChanged(IPVModel model, ModelChangedEvent msg)
		{
			// element is about to be removed
			if( msg.getType() == ModelChangedEvent.REMOVE_ELEMENT )
			{
				IPVElement removed = model.getElementWithID(msg.getElementID());
				
				if( isInstanceConnectElement(removed))
				{
					VDMLoader loader;
					synchronized( m_VariantModelMap ) {
						loader = m_VariantModelMap.get(model.getID());
					}
					// getLinkElement returns null when the loader is null, so a non-null link also
					// means loader is non-null.
					IPVElement link = getLinkElement(loader, removed);
					if( link != null ) {
						loader.removeInstance(link, removed.getName());
					}
				}
			}
		}

		public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
			// element has been added
			if( msg.getType() == ModelChangedEvent.ADD_ELEMENT ) {
				final IPVElement added = model.getElementWithID(msg.getElementID());
				
				if( isInstanceConnectElement(added) ) {
					final VDMLoader loader = m_VariantModelMap.get(model.getID());
					final IPVElement link = getLinkElement(loader, added);
					if( link != null ) {
						// The instance link update is deferred to the SWT display thread. A
						// CoreException is logged there and does not reach the caller.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									loader.updateInstanceLink(link, (IPVVariantElement)added);
								} catch (CoreException ce) {
									Logger.log(ce);
								}
							}
						});
					}
				}
			}
		}

		public void startChanging(IPVModel model) {
			//ignore
		}

		public void finishedChanging(IPVModel model) {
			//ignore
		}
		
		private boolean isInstanceConnectElement(IPVElement elem)
		{
			if( elem != null
				&& elem.getKlass().equals("ps:vdmlink") //$NON-NLS-1$
				&& elem.getType().equals("ps:instantiation")) { //$NON-NLS-1$
				return true;
			}
			
			return false;
		}
		
		private IPVElement getLinkElement(VDMLoader loader, IPVElement elem)
		{
			IPVElement result = null;
			
			// The property value holds a reference to another model and element. TargetResolver
			// splits it into a model ID and an element ID.
			String idRef = ModelLogic.getPropertyValue(elem, "ps:instanceparent"); //$NON-NLS-1$
			
			if( idRef != null 
				&& loader != null ) {
				// The result is null if the property is missing, no loader exists, or the loader
				// does not know the model.
				ID mid = new ID(TargetResolver.getModelPart(idRef));
				ID eid = new ID(TargetResolver.getElementPart(idRef));
				IPVModel imodel = loader.getModel(mid);
				
				if( imodel != null ) {
					result = imodel.getElementWithID(eid);
				}
			}
			
			return result;
		}
	}
	
	/**
	 * One shared instance is added to every loaded variant model, so removeChangeListener in
	 * dispose and closeVariantModel removes that same object.
	 */
	private IModelChangeListener m_InstanceLinkUpdater = new UpdateInstanceListener();

	public VDMModelManager() {
		m_Man.addOpenCloseListener(m_Listener);
	}
	
	private Map<ID, VDMLoader> m_VariantModelMap = new HashMap<ID, VDMLoader>();
	
	public void dispose() {
		// Detaches the listener from each variant model before destroying its loader, then empties
		// the map.
		synchronized( m_VariantModelMap ) {
			for( VDMLoader item : m_VariantModelMap.values() ) {
				item.getVariantModel().removeChangeListener(m_InstanceLinkUpdater);
				item.destroy();
			}
			m_VariantModelMap.clear();
		}
		m_Man.removeOpenCloseListener(m_Listener);
	}

	protected void openEnvironmentLinks(IPVVariantModel variantModel) throws CoreException {
		// Only models owned by the same model manager are accepted. Any other model gets an
		// IllegalArgumentException.
		if( variantModel.getManager() != this.m_Man ) {
			throw new IllegalArgumentException("Model not managed by the Model Manager"); //$NON-NLS-1$
		}
		ID vdmid = variantModel.getID();
		synchronized( m_VariantModelMap ) {
			// Does nothing if a loader is already registered for this ID.
			if( !m_VariantModelMap.containsKey(vdmid) ) {
				boolean ok = m_ModelsInProgress.add(vdmid);
				if( !ok ) {
					throw CoreManager.makeCoreException(5634, Messages.VDMModelManager_0);  
				}
				try {
					VDMLoader loader = new VDMLoader(variantModel);
					loader.load();
					// The loader is put into the map only after load() returns, so a failed load
					// leaves no entry. The finally block clears the in-progress mark either way.
					m_VariantModelMap.put(variantModel.getID(), loader);
					variantModel.addChangeListener(m_InstanceLinkUpdater);
				} finally {
					m_ModelsInProgress.remove(vdmid);
				}
			}
		}
	}
	
	protected void closeVariantModel(IPVModel model) {
		closeVariantModel(model.getID());
	}
	
	protected void closeVariantModel(ID vdmid) {
		synchronized( m_VariantModelMap ) {
			// Does nothing for an ID with no loader.
			VDMLoader loader = m_VariantModelMap.remove(vdmid);
			if( loader != null ) {
				loader.getVariantModel().removeChangeListener(m_InstanceLinkUpdater);
				loader.destroy();
			}
		}
	}
	
	/**
	 * Loads on demand. After openEnvironmentLinks the lookup repeats, and it can still return null
	 * if the model turns out to be closed.
	 */
	private VDMLoader getLoader(IPVVariantModel model) throws CoreException {
		VDMLoader loader = getLoader(model.getID());
		if( loader == null ) {
			openEnvironmentLinks(model);
			loader = getLoader(model.getID());
		}
		return loader;
	}
	
	private VDMLoader getLoader(ID mid) {
		synchronized(m_VariantModelMap) {
			VDMLoader current = m_VariantModelMap.get(mid); 
			if( current != null ) {
				// A loader whose variant model is closed is discarded and treated as absent.
				// closeVariantModel takes the same lock again, which is allowed because Java
				// monitors are reentrant.
				if( current.getVariantModel().getState() == IModelState.STATE_CLOSED ) {
					closeVariantModel(mid);	// If it's closed remove it from the map
					current = null;
				}
			}
			return current;
		}
	}
	
	public IPVModel openInputModel(IPVVariantModel model, ID mid) throws CoreException {
		VDMLoader loader = getLoader(model);
		return loader.getModel(mid); 
	}

	public List<IPVModel> getModels(IPVVariantModel vdm) throws CoreException {
		// Feature models come first, then family models. Each getter may trigger loading.
		List<IPVModel> list = new ArrayList<IPVModel>();
		list.addAll(getFeatureModels(vdm));
		list.addAll(getFamilyModels(vdm));
		return list;
	}
	
	public List<IPVModel> getFamilyModels(IPVVariantModel model) throws CoreException {
		return getLoader(model).getFamilyModels();
	}

	public List<IPVModel> getFeatureModels(IPVVariantModel model) throws CoreException  {
		return getLoader(model).getFeatureModels();
	}

	public boolean hasLinks(IPVVariantModel model) throws CoreException  {
		return getLoader(model).hasLinks();
	}

	public ConfigSpace getConfigSpace(IPVVariantModel model) throws CoreException {
		return getLoader(model).getConfigSpace();
	}

	/**
	 * Unlike the overload that takes a model, this never loads and returns null when no open
	 * loader exists.
	 */
	public ConfigSpace getConfigSpace(ID vdmID) {
		VDMLoader loader = getLoader(vdmID);
		ConfigSpace result = null;
		if( loader != null ) { 
			result = loader.getConfigSpace();
		}
		return result;
	}
	
	@Override
	public Environment getEnvironment(IPVVariantModel model)
			throws CoreException {
		// Delegates to the loader's createEnvironment on every call.
		return getLoader(model).createEnvironment();
	}
	
	@Override
	public IVariantModelEnvironment getVariantEnvironment(IPVVariantModel model)
			throws CoreException {
		// The loader itself serves as the variant model environment.
		return getLoader(model);
	}

	@Override
	public IVariantModelEnvironment getVariantEnvironment(ID vdmID) {
		// Does not load, so the result is null if the model has not been opened.
		return getLoader(vdmID);
	}
}
