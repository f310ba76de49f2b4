/*
 * Turns a full restatement of a model into an incremental update. The caller feeds in every
 * element, restriction set, property and description the model should keep, and whatever the model
 * holds that was never mentioned gets removed. The add, change and remove overrides record the
 * item's ID in a per-kind seen set and otherwise hand the work to ModelOperation. The first getMsg
 * or generateUpdates call runs prepareToRemove, prepareToAdd and prepareToChange once.
 * performFinished clears the sets and the flag so the instance can be reused.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.xml.ID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModelReplaceOperation extends ModelOperation {

	/**
	 * These hold the IDs the caller named, one set per kind. Anything in the model whose ID is
	 * absent here is removed during preparation.
	 */
	private final Set<ID> m_ElementSeenSet = new HashSet<ID>();
	private final Set<ID> m_RestSetSeenSet = new HashSet<ID>();
	private final Set<ID> m_PropSeenSet = new HashSet<ID>();
	private final Set<ID> m_DescSeenSet = new HashSet<ID>();
	
	/**
	 * Guards preparation so it runs once per operation, even if both getMsg and generateUpdates
	 * are called.
	 */
	private boolean m_Prepared = false;
	
	/**
	 * Head property names that are kept on replace even when the caller never supplies them.
	 */
	private static Set<String> m_StdHeadAttrNames = new HashSet<String>();
	static {
		m_StdHeadAttrNames.add("ps:created");
		m_StdHeadAttrNames.add("ps:author");
		m_StdHeadAttrNames.add("ps:name");
		m_StdHeadAttrNames.add("ps:version");
	}
	
	public ModelReplaceOperation(IPVModel model) {
		super(model);
	}
	
	public ModelReplaceOperation(IPVModel model, boolean sendemptymsg) {
		super(model, sendemptymsg);
	}
	
	@Override
	public void addElement(Element element, IPVElement parent, String reltype) throws CoreException {
		// An element already in the model is recorded as changed, not added, so the base class
		// does not create it a second time. When a parent and relation type are given, the element
		// is detached from any old parent and linked under the changed copy of the new parent.
		IPVElement org = getModel().getElementWithID(element.getID());
		if (org != null) {
			if ((parent != null) && (reltype != null)) {
				if (org.hasParent())
					removeFromParent(org);

				addChildRelation(changeElement(parent), reltype, element);
				addParentRelation(element, parent);
			}

			element.setDepot(this);
			super.getChangedElements().add(element);
		} else {
			super.addElement(element, parent, reltype);
		}
		m_ElementSeenSet.add(element.getID());
	}

	@Override
	public void removeElement(IPVElement element, boolean recursive, boolean updateParent) throws CoreException {
		m_ElementSeenSet.add(element.getID());
		super.removeElement(element, recursive, updateParent);
	}

	@Override
	public Element changeElement(ID id) throws CoreException {
		m_ElementSeenSet.add(id);
		return super.changeElement(id);
	}

	@Override
	public void addRestSet(RestSet rset) throws CoreException {
		// Same rule as addElement: a known ID goes to the changed set, with this operation as
		// depot.
		IPVRestSet org = getModel().getRestSetWithID(rset.getID());
		if (org != null) {
			rset.setDepot(this);
			super.getChangedRestSets().add(rset);
		} else {
			super.addRestSet(rset);
		}
		m_RestSetSeenSet.add(rset.getID());
	}

	@Override
	public void removeRestSet(IPVRestSet rset) throws CoreException {
		m_RestSetSeenSet.add(rset.getID());
		super.removeRestSet(rset);
	}
	
	@Override
	public RestSet changeRestSet(IPVRestSet rset) throws CoreException {
		m_RestSetSeenSet.add(rset.getID());
		return super.changeRestSet(rset);
	}

	@Override
	public void addProperty(Property prop) throws CoreException {
		// The model's property with this ID is taken off the head first, so the new one replaces
		// it rather than sitting beside it.
		IPVProperty org = getModel().getPropertyWithID(prop.getID());
		if (org != null)
			super.getHead().remProperty(org);
		
		super.getHead().addProperty(prop);
		m_PropSeenSet.add(prop.getID());
	}

	@Override
	public void addProperty(Property prop, Property prev) throws CoreException {
		IPVProperty org = getModel().getPropertyWithID(prop.getID());
		if (org != null)
			super.getHead().remProperty(org);
		
		super.getHead().addProperty(prop, prev);
		m_PropSeenSet.add(prop.getID());
	}
	
	@Override
	public void removeProperty(IPVProperty prop) throws CoreException {
		m_PropSeenSet.add(prop.getID());
		super.removeProperty(prop);
	}
	@Override
	public Property changeProperty(IPVProperty prop) throws CoreException {
		m_PropSeenSet.add(prop.getID());
		return super.changeProperty(prop);
	}

	@Override
	public void addDescription(Desc desc) throws CoreException {
		IPVDesc org = getModel().getDescWithID(desc.getID());
		if (org != null)
			super.getHead().remDesc(org);
		
		super.getHead().addDesc(desc);
		m_DescSeenSet.add(desc.getID());
	}
	@Override
	public void removeDescription(IPVDesc desc) throws CoreException {
		m_DescSeenSet.add(desc.getID());
		super.removeDescription(desc);
	}
	@Override
	public Desc changeDescription(IPVDesc desc) throws CoreException {
		m_DescSeenSet.add(desc.getID());
		return super.changeDescription(desc);
	}
	@Override
	protected void performFinished(CoreException e) {
		m_Prepared = false;
		m_ElementSeenSet.clear();
		m_RestSetSeenSet.clear();
		m_PropSeenSet.clear();
		m_DescSeenSet.clear();
		
	}
	
	@Override
	protected Node getMsg() throws CoreException {
		if (!m_Prepared) {
			m_Prepared = true;
			prepareToRemove();
			prepareToAdd();
			prepareToChange();
		}
		return super.getMsg();
	}
	@Override
	protected Vector<Node> generateUpdates() throws CoreException {
		if (!m_Prepared) {
			m_Prepared = true;
			prepareToRemove();
			prepareToAdd();
			prepareToChange();
		}
		return super.generateUpdates();
	}

	protected void prepareToAdd() throws CoreException {
	}	

	protected void prepareToChange() throws CoreException {
		// values returns a copy, so removing entries from the changed set inside this loop is
		// allowed.
		Iterator<IPVIdentifiable> idx = getChangedElements().values().iterator();
		while (idx.hasNext()) {
			Element element = (Element)idx.next();
			IPVElement orgelem = getModel().getElementWithID(element.getID());
			// Server-side properties are copied over before comparing, so their absence from the
			// caller's element does not count as a change. Elements still equal to the model's
			// version are dropped from the update.
			copyServerAttrs(orgelem, element);
			if (!hasElementChanged(orgelem, element))
				getChangedElements().rem(element);
		}
		idx = getChangedRestSets().values().iterator();
		while (idx.hasNext()) {
			RestSet rset = (RestSet)idx.next();
			IPVRestSet orgrset = getModel().getRestSetWithID(rset.getID());
			if (!hasRestSetChanged(orgrset, rset))
				getChangedRestSets().rem(rset);
		}
	}

	protected void prepareToRemove() throws CoreException {
		// Calls the base remove methods directly, so the seen sets are not altered while they are
		// being consulted. Each unseen element is removed with recursive set to false.
		Iterator<IPVElement> edx = getModel().getElementList().iterator();
		while (edx.hasNext()) {
			IPVElement element = edx.next();
			if (!m_ElementSeenSet.contains(element.getID())) {
				boolean updateParent = calcUpdateParent(element); 
				super.removeElement(element, false, updateParent);
			}
		}
		Iterator<IPVRestSet> rdx = getModel().getRestSetList().iterator();
		while (rdx.hasNext()) {
			IPVRestSet rset = rdx.next();
			if (!m_RestSetSeenSet.contains(rset.getID()))
				super.removeRestSet(rset);
		}
		
		Iterator<IPVProperty> pdx = getModel().getPropertyList().iterator();
		while (pdx.hasNext()) {
			IPVProperty prop = pdx.next();
			// Standard head attributes are skipped whatever the seen set says, so ps:name and the
			// like survive a replace that omits them.
			if (!m_StdHeadAttrNames.contains(prop.getName())) {
				if (!m_PropSeenSet.contains(prop.getID()))
					super.getHead().remProperty(prop);
			}
		}
		Iterator<IPVDesc> ddx = getModel().getDescList().iterator();
		while (ddx.hasNext()) {
			IPVDesc desc = ddx.next();
			if (!m_DescSeenSet.contains(desc.getID()))
				super.getHead().remDesc(desc);
		}
	}

	/**
	 * The parent is updated only when it is kept. With parent P seen and child C unseen, the
	 * result is true. If P is unseen too, it is removed by prepareToRemove, so the result is
	 * false; an element with no parent also gives false.
	 */
	private boolean calcUpdateParent(IPVElement element) {
		return element.hasParent() ? m_ElementSeenSet.contains(element.getParentID()) : false;
	}

	/**
	 * Each runtime property on the model's element that the new element lacks is rebuilt through a
	 * fresh XML document, so the new element gets its own Property instance.
	 */
	protected void copyServerAttrs(IPVElement orgelem, Element element) {
		Iterator<IPVProperty> idx = orgelem.getPropertyList().iterator();
		while (idx.hasNext()) {
			IPVProperty prop = idx.next();
			if (isServerProp(prop)) {
				if (!element.hasPropertyWithName(prop.getName())) {
					Document doc = Modeling.createDocument();
					prop.toXML(doc);
					Property newprop = new Property(doc);
					element.addProperty(newprop);
				}
			} 
		}
	}

	protected boolean isServerProp(IPVProperty prop) {
		return ModelConstants.RUNTIME_PROPERTY_SET.contains(prop.getName());
	}
	
	
	

}
