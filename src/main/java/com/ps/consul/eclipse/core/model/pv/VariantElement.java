/*
 * Represents one selection inside a variant description model: which element it points at and how
 * that element is selected. The selection code is stored as the element's type string, the
 * selector as a hidden "ps:selector" property, and the target path as the first target of a
 * "ps:references" relation, cached in m_Reference. The selection accessors act only when the class
 * is "ps:selection"; otherwise they return defaults and leave the element unchanged.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

@jsClass
public class VariantElement extends Element implements IPVVariantElement {
	/**
	 * Cached reference path; an empty string means it has not been read yet, and getReference
	 * fills it on first use.
	 */
	private String m_Reference = "";
	
	public VariantElement() {
		super();
	}
	
	public VariantElement(IPVVariantElement copy) {
		super(copy);
		
		this.m_Reference = copy.getReference();
	}
	
	public VariantElement(ID id, String name, String type) {
		// Sets the class to "ps:selection", which the selection and selector accessors require.
		super(id, null, name, type, "ps:selection", null, null);
	}
	
	public VariantElement(IPVElement element) {
		// Gets a fresh ID and starts as unselected.
		this(new ID(), "ps:unselected", element);
	}
	
	public VariantElement(ID id, String type) {
		this(id, null, type);
	}
	
	public VariantElement(ID id, String type, IPVElement element) {
		this(id, type);
		
		// Marks the selection as made by the user and hides that property.
		Property selector = Operations.setStringPropertyValue(this, "ps:selector", "ps:user");
		selector.setInvisible(true);
		
		Operations.addRelationTarget(this, "ps:references", "ps:references", element);
	}
	
	public VariantElement(Node n) {
		super(n);
	}
	
	@Override
	public ModelFactory getFactory() {
		return PVVariantDescriptionModelFactory.getInstance();
	}
	
	@Override
	protected void clear() {
		super.clear();
		
		this.m_Reference = "";
	}
	
	@jsMethod
	public String getSelector() {
		String selector = "";
		
		// Elements of any other class report an empty selector.
		if (this.getKlass() != null && this.getKlass().equals("ps:selection")) {
			IPVProperty property = this.getPropertyWithName("ps:selector");
			if (property != null) {
				IPVConstant constant = property.getFirstConstant();
				if (constant != null) {
					selector = constant.getValue();
				}
			}
		}
		
		return selector;
	}
	
	@jsMethod
	public String setSelector(String selector) {
		String old = this.getSelector();
		
		if (this.getKlass() != null && this.getKlass().equals("ps:selection")) {
			Property p = Operations.setStringPropertyValue(this, "ps:selector", selector);
			p.setInvisible(true);
		}
		
		return old;
	}
	
	@jsMethod
	public int getSelection() {
		int type = VariantElementState.NOT_AVAILABLE;
		
		// Maps the type string to a state code; a missing or unknown type gives NOT_AVAILABLE.
		if (this.getKlass() != null && this.getKlass().equals("ps:selection")) {
			if (this.getType() != null) {
				String sType = this.getType();
				if (sType.equals("ps:selected")) {
					type = VariantElementState.SELECTION;
				} else if (sType.equals("ps:unselected")) {
					type = VariantElementState.UNSELECTION;
				} else if (sType.equals("ps:excluded")) {
					type = VariantElementState.EXCLUSION;			
				} else if (sType.equals("ps:nonselectable")) {
					type = VariantElementState.NONSELECTION;
				}
			}
		}
		
		return type;
	}

	@jsMethod
	public int setSelection(int type) {
		int old = this.getSelection();
		
		if (this.getKlass() != null && this.getKlass().equals("ps:selection")) {
			switch (type) {
			case VariantElementState.SELECTION:
				this.setType("ps:selected");
				break;
			case VariantElementState.UNSELECTION:
				this.setType("ps:unselected");
				break;
			case VariantElementState.EXCLUSION:
			case VariantElementState.NONSELECTION:
				this.setType("ps:excluded");
				break;
			default:
				this.setType("ps:unselected");
				break;
			}
		}
		
		return old;
	}
	
	@jsMethod
	public String getReference() {
		// Scans the "ps:references" relations for the first relation of type "ps:references" whose
		// first target gives a non-empty path, then stops. The result is cached, so relation edits
		// that bypass setReference are not seen until clear.
		if ("".equals(this.m_Reference) && this.hasRelationsWithKlass("ps:references")) {
			IPVRelations relations = this.getRelationsWithKlass("ps:references");
			List<IPVRelation> list = relations.getRelationList();
			Iterator<IPVRelation> idx = list.iterator();
			
			while ("".equals(this.m_Reference) && idx.hasNext()) {
				IPVRelation relation = idx.next();
				if ("ps:references".equals(relation.getType())) {
					IPVTarget target = relation.getFirstTarget();
					if (target != null) {
						this.m_Reference = target.getTarget();
					}
				}
			}
		}
		
		return this.m_Reference;
	}
	
	@jsMethod
	public IPVElement getElement() {
		String reference = this.getReference();
		IPVElement element = null;
		IPVDepot depot = this.getDepot();
		IPVModel model = null;
		if (depot != null) {
			try {
				model = ConsulCorePlugin.getDefault().getModelManager().openModel(depot.getID());
				if (model != null) {
					IModelManager manager = model.getManager();
					
					element = TargetResolver.resolve(manager, model, reference);
				}
			} catch (CoreException exception) {
				Logger.log(exception);
			} finally {
				IModelManager.safe.closeModel(model);
			}
		}
		
		return element;
	}
	
	@jsMethod
	public boolean isSelectionOf(IPVElement reference) {
		// Builds the same string form as setReference(IPVElement): a depot-qualified target if the
		// element has a depot, otherwise its bare ID.
		String ref = (reference.getDepot() != null ? 
						      TargetResolver.createTarget(reference.getDepot().getID(), reference.getID()) : 
						      reference.getID().toString());
		
		return ref.equals(this.getReference());
	}
	
	@jsMethod
	public String setReference(String reference) {
		String old = this.getReference();

		Relations relations = (Relations) this.getRelationsWithKlass("ps:references");
		if (relations == null) {
			relations = this.getFactory().newRelations();
			relations.setKlass("ps:references");
			this.addRelations(relations);
		}
		
		Relation relation = null;
		for (IPVRelation r : relations.getRelationList()) {
			if ("ps:references".equals(r.getType())) {
				relation = (Relation) r;
				break;
			}
		}
		
		if (relation == null) {
			relation = this.getFactory().newRelation();
			relation.setType("ps:references");
			relations.addRelation(relation);
		}
		
		Target target = (Target) relation.getFirstTarget();
		if (target == null) {
			target = this.getFactory().newTarget();
			relation.addTarget(target);
		}
		
		target.setContent(reference);
		
		this.m_Reference = reference;
		
		return old;
	}
	
	@jsMethod
	public String setReference(IPVElement reference) {
		String ref = (reference.getDepot() != null ? 
				      TargetResolver.createTarget(reference.getDepot().getID(), reference.getID()) : 
				      reference.getID().toString());
		
		return this.setReference(ref);
	}
}
