/*
 * Keeps a variant description model whose elements record selections, plus three caches over those
 * elements: reference path to element ID, element ID to VariantElementState, and a temporary
 * path-to-state overlay that callers fill. parse rebuilds the caches from scratch after
 * construction, refresh and fromXML, while refreshElement and syncCaches patch them one element at
 * a time. State lookups try the overlay first, then the ID map, and otherwise build a fresh state.
 * One static listener records update events per model, so isChanged can optionally ignore changes
 * that no non-vetoed update event accounts for.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelUpdateEvent;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@jsClass
public class VariantDescriptionModel extends PVModel implements IPVVariantModel {
	/**
	 * When true, isChanged reports the inherited dirty flag unchanged; when false it also requires
	 * isUserChanged to be true.
	 */
	public static boolean g_DirtyOnAllChanges = true;
	/**
	 * A single listener serves every instance; the static block registers it with the plugin's
	 * model manager when the class loads, and it filters events by model type.
	 */
	private static IModelUpdateListener m_UpdateListener = new UserChangeListener();
	
	static {
		ConsulCorePlugin.getDefault().getModelManager().addUpdateListener(VariantDescriptionModel.m_UpdateListener);
	}
	
	/**
	 * Most recent update event seen by the listener; whether it was vetoed is checked lazily in
	 * isUserChanged, and save resets it to null.
	 */
	private ModelUpdateEvent m_LastUpdateEvent = null;
	/**
	 * Sticky flag that becomes true once an earlier event was found not vetoed; only save sets it
	 * back to false.
	 */
	private boolean m_UserChanged = false;
	private final HashMap<String, ID> m_ElementPathVariantIDMap = new HashMap<String, ID>();
	private final HashMap<ID, VariantElementState> m_VariantIDVariantStateMap = new HashMap<ID, VariantElementState>();
	/**
	 * Overlay of states written by setTempVariantState and read before m_VariantIDVariantStateMap;
	 * every updateMaps call empties it entirely, as do parse, clear and dispose.
	 */
	private final HashMap<String, VariantElementState> m_ElementPathVariantStateMap_Temporary = new HashMap<String, VariantElementState>();
	
	public VariantDescriptionModel() {
		this(new ID());
	}
	
	/**
	 * Copies the given model and then runs parse so the caches match the copied elements; a
	 * ModelException is only logged, so the object can be left partly built.
	 */
	public VariantDescriptionModel(IPVVariantModel model) {
		super(model);
		
		try {
			initialize();
			parse();
			
			finish();
		} catch (ModelException expcetion) {
			Logger.log(expcetion);
		}
	}
	
	/**
	 * Creates an empty model with a fresh or given ID; the fixed version and type are what a new
	 * file gets.
	 */
	public VariantDescriptionModel(ID id) {
		try {
			initialize();
			
			setID(id);
			setVersion("1.5");
			setType("ps:vdm");
			
			finish();
		} catch (ModelException exception) {
			Logger.log(exception);
		}
	}
	
	/**
	 * No explicit parse call is needed here, because the fromXML override already rebuilds the
	 * caches.
	 */
	public VariantDescriptionModel(Node n) {
		try {
			initialize();
			
			fromXML(n);
			
			finish();
		} catch (ModelException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Parser and IO exceptions propagate to the caller, but a ModelException during loading is
	 * only logged.
	 */
	public VariantDescriptionModel(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		is = ModelLogic.prepareInputStream(is);
		Node n = new DocumentEx(is).getRootNode();
		
		try {
			initialize();
			
			fromXML(n);
			
			finish();		
		} catch (ModelException e) {
			Logger.log(e);
		}
	}

	@Override
	public ModelFactory getFactory() {
		return PVVariantDescriptionModelFactory.getInstance();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		this.m_ElementPathVariantIDMap.clear();
		this.m_ElementPathVariantStateMap_Temporary.clear();
		this.m_VariantIDVariantStateMap.clear();
	}
	
	@Override
	protected void clear() {
		super.clear();
		
		this.m_ElementPathVariantIDMap.clear();
		this.m_ElementPathVariantStateMap_Temporary.clear();
		this.m_VariantIDVariantStateMap.clear();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		this.parse();
	}
	
	@Override
	public void refreshElement(IPVElement item, IPVElement old) {
		super.refreshElement(item, old);
		
		// Both arguments are cast to IPVVariantElement, so this model expects only variant
		// elements (or null).
		this.updateMaps((IPVVariantElement) item, (IPVVariantElement) old);
	}
	
	/**
	 * Starts from empty maps, so an element that no longer exists leaves no stale entry; if two
	 * elements share a reference, the later one wins the path mapping.
	 */
	private void parse() {
		this.m_ElementPathVariantIDMap.clear();
		this.m_ElementPathVariantStateMap_Temporary.clear();
		this.m_VariantIDVariantStateMap.clear();
		
		List<IPVElement> elements = this.getElementList();
		Iterator<IPVElement> idx = elements.iterator();
		
		while(idx.hasNext()) {
			IPVVariantElement element = (IPVVariantElement) idx.next();
			
			this.updateMaps(element, null);
		}
	}
	
	private void updateMaps(IPVVariantElement item, IPVVariantElement old) {
		// Drops every temporary state, not only the ones for item or old.
		this.m_ElementPathVariantStateMap_Temporary.clear();
		
		// remove old
		if (old != null) {
			this.m_VariantIDVariantStateMap.remove(old.getID());
			this.m_ElementPathVariantIDMap.remove(old.getReference());
		}
		
		// add item
		if (item != null) {
			this.m_ElementPathVariantIDMap.put(item.getReference(), item.getID());
			
			VariantElementState state = new VariantElementState(item);
			this.m_VariantIDVariantStateMap.put(item.getID(), state);
		}
	}
	
	@Override
	public void fromXML(Node n) {
		super.fromXML(n);
		
		this.parse();
	}
	
	@Override
	protected void syncCaches(int type, ID refid) {
		super.syncCaches(type, refid);
		
		if (type == ModelChangedEvent.CHANGE_ELEMENT) {
			if (refid != null) {
				IPVVariantElement element = this.getSelectionWithID(refid);
				// If the ID no longer resolves to an element, the caches stay as they are.
				if (element != null) {
					VariantElementState state = this.m_VariantIDVariantStateMap.get(refid);
					if (state == null) {
						state = new VariantElementState(element);
						this.m_VariantIDVariantStateMap.put(refid, state);
					} else {
						// Reuses the existing state object so that holders of it see the new
						// element.
						state.setElement(element);
					}
					
					this.m_ElementPathVariantStateMap_Temporary.remove(element.getReference());
				}
			} else {
				Logger.log(Messages.VariantDataModel_0);
			}
		} else if (type == ModelChangedEvent.ADD_ELEMENT) {
			if (refid != null) {
				IPVVariantElement element = this.getSelectionWithID(refid);
				
				if (element != null) {
					this.m_ElementPathVariantIDMap.put(element.getReference(), refid);
					
					VariantElementState state = this.m_VariantIDVariantStateMap.get(refid);
					if (state == null) {
						state = new VariantElementState(element);
						this.m_VariantIDVariantStateMap.put(refid, state);
					} else {
						state.setElement(element);
					}

					this.m_ElementPathVariantStateMap_Temporary.remove(element.getReference());
				}
			} else {
				Logger.log(Messages.VariantDataModel_1);
			}
		} else if (type == ModelChangedEvent.REMOVE_ELEMENT) {
			if (refid != null) {
				VariantElementState state = this.m_VariantIDVariantStateMap.remove(refid);
				if (state != null) {
					// The path comes from the removed state's reference rather than from the
					// element, which may already be gone from the model.
					IPVTarget target = state.getReference();
					if (target != null) {
						String path = target.getTarget();
						
						this.m_ElementPathVariantIDMap.remove(path);
						this.m_ElementPathVariantStateMap_Temporary.remove(path);
					}
				}
			} else {
				Logger.log(Messages.VariantDataModel_2);
			}
		}
	}
	
	public IPVVariantElement getSelectionWithID(ID id) {
		return (IPVVariantElement) this.getElementWithID(id);
	}
	
	/**
	 * Unchecked cast that returns the same list, retyped to variant elements.
	 */
	public List<IPVVariantElement> getSelectionList() {
		List<? extends IPVElement> list = this.getElementList();
		
		return (List<IPVVariantElement>) list;
	}
	
	@jsMethod
	public IPVElement getReferenceOfSelection(ID id) {
		IPVElement reference = null;
		IPVElement element = this.getSelectionWithID(id);
		
		if (element != null) {
			IModelManager manager = element.getModelContainer().getManager();
			IPVModel model = element.getModelContainer();
			String target = ((IPVVariantElement) element).getReference();
			
			reference = TargetResolver.resolve(manager, model, target);
		} 
		
		return reference;
	}

	@jsMethod
	public boolean hasSelectionOfReference(IPVElement reference) {
		if (this.getSelectionOfReference(reference) != null) {
			return true;
		} else {
			return false;
		}
	}

	@jsMethod
	public IPVVariantElement getSelectionOfReference(IPVElement reference) {
		String target = TargetResolver.getPrefixedID(reference);
		
		return this.getSelectionOfReference(target);
	}
	
	@jsMethod
	public boolean hasSelectionOfReference(String reference) {
		if (this.getSelectionOfReference(reference) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@jsMethod
	public IPVVariantElement getSelectionOfReference(String reference) {
		// Translates the reference path to an element ID through the cache, then looks the element
		// up by that ID.
		return (IPVVariantElement) this.getElementWithID(this.m_ElementPathVariantIDMap.get(reference));
	}

	@jsMethod
	public boolean isSelected(ID id) {
		// getState never returns null, so the fallback branch is not reached; each call to
		// getState repeats the lookups.
		return this.getState(id) != null ? this.getState(id).isSelected() : false;
	}
	
	@jsMethod
	public int getSelection(ID id) {
		return this.getState(id) != null ? this.getState(id).getSelection() : VariantElementState.NOT_AVAILABLE;
	}
	
	@jsMethod
	public VariantElementState getState(ID id) {
		VariantElementState state = null;
		IPVVariantElement e = this.getSelectionWithID(id);
		if (e != null) {
			String path = e.getReference();
			state = this.m_ElementPathVariantStateMap_Temporary.get(path);
		}
		
		if (state == null) {
			state = this.m_VariantIDVariantStateMap.get(id);
		}
		
		if (state == null) {
			if (id == null) {
				state = new VariantElementState();
			} else {
				state = new VariantElementState(this.getSelectionWithID(id));
			}
		}
		
		return state;
	}
	
	
	@jsMethod
	public boolean isSelected(IPVElement reference) {
		return this.getState(reference) != null ? this.getState(reference).isSelected() : false;
	}

	@jsMethod
	public int getSelection(IPVElement reference) {
		return this.getState(reference) != null ? this.getState(reference).getSelection() : VariantElementState.NOT_AVAILABLE;
	}

	@jsMethod
	public VariantElementState getState(IPVElement reference) {
		// Converts the element to its prefixed target string so it can be matched against the path
		// keys.
		String target = TargetResolver.getPrefixedID(reference);
		
		return this.getState(target);
	}
	
	@jsMethod
	public boolean isSelected(String reference) {
		return this.getState(reference) != null ? this.getState(reference).isSelected() : false;
	}

	@jsMethod
	public int getSelection(String reference) {
		return this.getState(reference) != null ? this.getState(reference).getSelection() : VariantElementState.NOT_AVAILABLE;
	}
	
	@jsMethod
	public VariantElementState getState(String reference) {
		// On an overlay miss it goes through the path-to-ID map; an unmapped path gives a null ID,
		// which getState(ID) answers with an empty state.
		VariantElementState state = this.m_ElementPathVariantStateMap_Temporary.get(reference);
		if (state == null) {
			ID id = this.m_ElementPathVariantIDMap.get(reference);
			
			state = this.getState(id);
		}
		
		return state;
	}
	
	/**
	 * Keys the overlay by TargetResolver.createTarget of the depot ID and the element ID, so the
	 * reference must have a depot; the entry lasts until the next updateMaps, parse or clear, or
	 * until an ADD/CHANGE sync for the same path.
	 */
	public void setTempVariantState(IPVElement reference, VariantElementState state) {
		ID modelID = reference.getDepot().getID();
		ID elemID = reference.getID();
		String path = TargetResolver.createTarget(modelID, elemID);
		
		this.m_ElementPathVariantStateMap_Temporary.put(path, state);
	}
	
	public void unsetTempVariantState(IPVElement reference) {
		ID modelID = reference.getDepot().getID();
		ID elemID = reference.getID();
		String path = TargetResolver.createTarget(modelID, elemID);
		
		this.m_ElementPathVariantStateMap_Temporary.remove(path);
	}
	
	@Override
	public boolean isChanged() {
		// Example: with g_DirtyOnAllChanges false, super reporting a change and no update event
		// since save, isUserChanged is false, so the model reports unchanged.
		return g_DirtyOnAllChanges ? super.isChanged() : super.isChanged() && this.isUserChanged();
	}
	
	private boolean isUserChanged() {
		// True if an earlier non-vetoed event was already folded into the flag or the latest
		// recorded event is not vetoed.
		if (this.m_UserChanged || (this.m_LastUpdateEvent != null && !this.m_LastUpdateEvent.getVeto())) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void save() throws ModelException {
		super.save();
		
		// Reached only if super.save did not throw, so a failed save keeps the user-change
		// tracking.
		this.m_UserChanged = false;
		this.m_LastUpdateEvent = null;
	}
	
	private static class UserChangeListener implements IModelUpdateListener {
		public void doModelUpdate(IPVModel model, ModelUpdateEvent event) {
			if (model instanceof VariantDescriptionModel) {
				VariantDescriptionModel vmodel = (VariantDescriptionModel) model;
				
				if (vmodel.m_LastUpdateEvent != null) {
					// Before the new event replaces the previous one, the previous event's veto
					// result is folded into the sticky flag.
					vmodel.m_UserChanged = vmodel.m_UserChanged | !vmodel.m_LastUpdateEvent.getVeto();
				}
				
				vmodel.m_LastUpdateEvent = event;
			}
		}
	}
}
