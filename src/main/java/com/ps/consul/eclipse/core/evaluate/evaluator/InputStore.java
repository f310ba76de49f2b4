/*
 * Indexes models, elements and properties under several string keys, so that a symbol can be
 * resolved by ID, by name or in model-qualified form. Models are keyed by ID and by any non-empty
 * name. A visitor walks each added model and keys every element by ID, target string, name and
 * model-qualified name, and every property by ID and target string. A later entry under the same
 * key replaces the earlier one. The config space, when present, supplies each model's variation
 * type and default; otherwise fixed values are used.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class InputStore {

	/**
	 * Insertion-ordered, so getModels returns models in the order they were added.
	 */
	private Map<String, IPVModel> m_ModelMap = new LinkedHashMap<String, IPVModel>();
	private Map<String, IPVElement> m_ElementMap = new HashMap<String, IPVElement>();
	private Map<String, IPVProperty> m_PropMap = new HashMap<String, IPVProperty>();
	
	private ConfigSpace m_CS = null;
	/**
	 * Constructor
	 */
	public InputStore() {
		super();
	}

	/**
	 * Constructor
	 */
	public InputStore(IPVVariantModel vdm) {
		// A null environment from the manager leaves the store empty, because the environment
		// constructor skips everything when given null.
		this(ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(vdm.getID()));
	}
	
	/**
	 * Constructor
	 */
	public InputStore(IVariantModelEnvironment env) {
		if (env != null) {
			addModel(env.getVariantModel());
			addModels(env.getFeatureModels());
			addModels(env.getFamilyModels());
			
			m_CS = env.getConfigSpace();
		}
	}
	
	public Collection<IPVModel> getModels() {
		// Each model sits under both its ID and its name; the set collapses these into one entry
		// and keeps first-insertion order.
		return new LinkedHashSet<IPVModel>(m_ModelMap.values());
	}
	
	public void addModels(List<IPVModel> models) {
		for (IPVModel model : models) {
			addModel(model);
		}
	}

	public void addModel(IPVModel model) {
		m_ModelMap.put(model.getID().toString(), model);
		// The model name must be non-null; an empty name adds no name key.
		if (model.getName().length() > 0) {
			m_ModelMap.put(model.getName(), model);
		}
		Visitor vis = new Visitor() {
			@Override
			public int show(IPVElement element) {
				InputStore.this.addElement(element.getModelContainer(), element);
				return 0;
			}
			@Override
			public int show(IPVProperty property) {
				m_PropMap.put(property.getID().toString(), property);
				// A property without a containing model can be found only by its bare ID.
				if (property.getModelContainer() != null) {
					m_PropMap.put(
						TargetResolver.createTarget(property.getModelContainer().getID(), property.getID()), 
						property);
				}
				return 0;
			}
		};
		vis.accept(model);
	}

	/**
	 * For element ID "e1" named "Feat" in a model named "Root", the keys are "e1", the target
	 * string for the model and element IDs, "Feat" and "Root.Feat"; the bare ID and name keys are
	 * overwritten by a later model's element that shares them.
	 */
	protected void addElement(IPVModel model, IPVElement element) {
		String fullname;
		m_ElementMap.put(element.getID().toString(), element);
		m_ElementMap.put(TargetResolver.createTarget(model.getID(), element.getID()), element);
		if (element.hasName()) {
			m_ElementMap.put(element.getName().toString(), element);
			if (model.getName().length() > 0) {
				fullname = new StringBuilder(model.getName()).append(".").append(element.getName()).toString();
				m_ElementMap.put(fullname, element);
			}
		}
	}
	
	public boolean hasModel(String symbol) {
		return m_ModelMap.containsKey(symbol);
	}

	public IPVModel getModel(String symbol) {
		return m_ModelMap.get(symbol);
	}

	public boolean hasElement(String symbol) {
		return m_ElementMap.containsKey(symbol);
	}
	
	public IPVElement getElement(String symbol) {
		return m_ElementMap.get(symbol);
	}

	public IPVProperty getProperty(String pid) {
		return m_PropMap.get(pid);
	}

	public IPVProperty getPropertyWithName(String elemenrOrModel, String pname) {
		// The element lookup wins: if the symbol names an element, a property missing there yields
		// null without trying a model with the same symbol.
		IPVElement e = getElement(elemenrOrModel);
		if (e != null) {
			return e.getPropertyWithName(pname);
		} else {
			IPVModel model = getModel(elemenrOrModel);
			if (model != null) {
				return model.getPropertyWithName(pname);
			}
		}
		return null;
	}
	
	public String getVariationType(IPVModel model) {
		// Used as the fallback both without a config space and as the default passed to it.
		String type = "ps:mandatory";
		if (m_CS != null) {
			type = m_CS.getModelProperty(model, ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE, type);
		}
		return type;
	}
	
	public String getDefault(IPVModel model) {
		String def = "on";
		if (m_CS != null) {
			def = m_CS.getModelProperty(model, ConfigSpace.CS_MODELELEM_PROPNAME_DEFAULT, def);
		}
		return def;
	}
}
