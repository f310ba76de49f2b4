/*
 * Builds a variant result for a variant model environment, recording selected elements and
 * property values both in the inherited result and in a reference store. The inner store subclass
 * falls back to the outer instance's calc methods whenever its parent lookup returns null. Extra
 * models added after construction are registered with the input store and the model-ID lists, and
 * only elements from non-extra models are re-recorded. The result model is built once, on first
 * request, from the variant model plus one concrete model per collected feature, family and extra
 * model.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.VariantResult;
import com.ps.consul.eclipse.core.model.ConcreteModelGenerator;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalSelection extends VariantResult {

	@SuppressWarnings("serial")
	class GlobalRefStore extends ReferenceStore {

		public GlobalRefStore() {
			super();
		}

		public GlobalRefStore(ReferenceStore store) {
			super(store);
		}

		/**
		 * The parent store is asked first, and only a null answer falls through to calcProperty,
		 * which also returns null, so unknown IDs still yield null.
		 */
		@Override
		public IPVProperty getPropertyWithID(String propertyID) {
			IPVProperty p = super.getPropertyWithID(propertyID);
			if (p == null)
				p = GlobalSelection.this.calcProperty(propertyID);
			return p;
		}

		@Override
		public IPVProperty getPropertyWithName(String elementOrModelID, String propertyName) {
			IPVProperty p = super.getPropertyWithName(elementOrModelID, propertyName);
			if (p == null)
				p = GlobalSelection.this.calcProperty(elementOrModelID, propertyName);
			return p;
		}

		/**
		 * Only a null from the parent store triggers the fallback, which returns an empty list, so
		 * callers get an empty list instead of null; an empty non-null parent list is returned as
		 * is.
		 */
		@Override
		public List<IPVRelation> getRelations(String symbol) {
			List<IPVRelation> rels = super.getRelations(symbol);
			if (rels == null)
				rels = GlobalSelection.this.calcRelations(symbol);
			return rels;
		}
	}

	private IVariantModelEnvironment m_Env = null;
	private GlobalRefStore m_RefStore = null;
	/**
	 * Replaced in the constructor by a store filled from the environment.
	 */
	private InputStore m_InputStore = new InputStore();
	private Set<IPVElement> m_Elements = new HashSet<IPVElement>();
	/**
	 * Cached result model; stays null until getResultModel first runs.
	 */
	private VariantResultModel m_Vrm = null;
	/**
	 * Keyed by model ID; used to keep extra models out of the base model lists and to filter their
	 * elements.
	 */
	private Map<ID, IPVModel> m_ExtraModels = new HashMap<ID, IPVModel>();
	
	/**
	 * Constructor
	 */
	public GlobalSelection(IVariantModelEnvironment env) {
		this(env, null);
	}
	
	/**
	 * Constructor
	 */
	public GlobalSelection(IVariantModelEnvironment env, ReferenceStore store) {
		super();
		m_Env = env;
		// A supplied store is handed to the subclass constructor so its lookups gain the calc
		// fallbacks; without one a fresh store is made.
		m_RefStore = store != null ? new GlobalRefStore(store) : new GlobalRefStore();
		// env must be non-null, since its variant model is dereferenced here and below.
		m_RefStore.setVdm(env.getVariantModel());
		for (IPVModel model : env.getFeatureModels()) {
			getFeatureModelIDs().add(model.getID());
		}
		for (IPVModel model : env.getFamilyModels()) {
			getFamilyModelIDs().add(model.getID());
		}
		setVariantName(env.getVariantModel().getName());
		setVdmID(env.getVariantModel().getID());
		
		m_InputStore = new InputStore(env);
	}

	public void addExtraModels(List<IPVModel> models) {
		m_InputStore.addModels(models);
		
		for (IPVModel model : models) {
			m_ExtraModels.put(model.getID(), model);
			// A "ps:fm" model joins the feature-model IDs and a "ps:ccfm" model joins the
			// family-model IDs; any other type is kept only as an extra model.
			if (model.getType().equals("ps:fm")) {
				getFeatureModelIDs().add(model.getID());
			} else if (model.getType().equals("ps:ccfm")) {
				getFamilyModelIDs().add(model.getID());
			}
		}

		// Walks every element ID known to the reference store; an ID that resolves to null is
		// skipped, as is any element whose containing model is an extra model.
		for (String id : m_RefStore.m_ID2Element.keySet()) {
			IPVElement e = m_RefStore.getElement(id);
			if (e != null) {
				if (!m_ExtraModels.containsKey(e.getModelContainer().getID())) {
					m_Elements.add(e);
					super.addElement(e.getID().toString());
				}
			}
		}
	}
	
	public ReferenceStore getReferenceStore() {
		return m_RefStore;
	}
	
	public InputStore getInputStore() {
		return m_InputStore;
	}
	
	public Set<IPVElement> getElements() {
		return m_Elements;
	}

	/**
	 * Records the element in three places: the local set, the inherited result by ID string, and
	 * the reference store.
	 */
	public void addElement(IPVElement elem) {
		m_Elements.add(elem);
		super.addElement(elem.getID().toString());
		m_RefStore.addElement(elem);
	}

	public void addProperty(IPVElement elem, IPVProperty p) {
		// The property ID is registered, then one value is added per constant; a property with no
		// constants gets its ID recorded but no values.
		super.addElement(p.getID().toString());
		for (IPVConstant c : p.getConstantList()) {
			super.addValue(elem.getID().toString(), p.getID().toString(), c.getContent());
		}
		m_RefStore.addProperty(elem, p);
	}

	protected String getIDString(IPVIdentifiable ident) {
		String idstr = null;
		// Returns null for a null or zero-length ID.
		if (ident.getID() != null && ident.getID().length() > 0) {
			idstr = ident.getID().toString();
		}
		return idstr;
	}

	@Override
	public VariantResultModel getResultModel() {
		// Built only once, so elements added after the first call do not change the returned
		// model.
		if (m_Vrm == null) {
			m_Vrm = new VariantResultModel(m_Env.getVariantModel().getID());
			m_Vrm.setVariantName(m_Env.getVariantModel().getName());
			m_Vrm.setConcreteModels(makeConcreteModels());
			m_Vrm.setConfigSpace(m_Env.getConfigSpace());
		}
		
		return m_Vrm;
	}
	
	private IPVModel[] makeConcreteModels() {
		ConcreteModelGenerator gen = new ConcreteModelGenerator(this);
		List<IPVModel> models = new ArrayList<IPVModel>();
		
		// The variant model goes first, unchanged; a model for which the generator returns null is
		// left out.
		models.add(m_Env.getVariantModel());
		for (IPVModel model : collectConcreteModels()) {
			IPVModel cm = gen.createConcreteModel(model);
			if (cm != null) {
				models.add(cm);
			}
		}
		
		return models.toArray(new IPVModel[models.size()]);
	}
	
	private List<IPVModel> collectConcreteModels() {
		List<IPVModel> models = new ArrayList<IPVModel>();
		for (IPVModel model : m_Env.getFeatureModels()) {
			// Base models whose ID is also an extra model are skipped here, so each extra model
			// appears once, from the map; extras follow the HashMap's unspecified order.
			if (!m_ExtraModels.containsKey(model.getID())) {
				models.add(model);
			}
		}
		for (IPVModel model : m_Env.getFamilyModels()) {
			if (!m_ExtraModels.containsKey(model.getID())) {
				models.add(model);
			}
		}
		
		models.addAll(m_ExtraModels.values());
		
		return models;
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.evaluate.VariantResult#hasResultModel()
	 */
	@Override
	public boolean hasResultModel() {
		// Always true, since the model is built on demand.
		return true;
	}
	
	// stub: only logs the lookup and returns no property
	public IPVProperty calcProperty(String sym, String pname) {
		System.out.println("CALL: " + sym + "->" + pname);
		return null;
	}

	// stub: only logs the lookup and returns no property
	public IPVProperty calcProperty(String pid) {
		System.out.println("CALL: " + pid );
		return null;
	}

	// stub: only logs the lookup and returns no relations
	public List<IPVRelation> calcRelations(String sym) {
		System.out.println("CALL Rel: " + sym);
		return Collections.emptyList();
	}
}
