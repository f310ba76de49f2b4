/*
 * Supplies a JFace tree viewer with a model's element tree, and can also list restrictions,
 * constraints, dependency relations, attributes and property values under each node. getElements
 * picks the root nodes from a model, a model array or an element array. getChildren builds each
 * node's children in a fixed order, driven by the show flags and the two name filters. A subtree
 * reference shows its target's children, each wrapped in a RefTreeElement cached in m_ReferenceMap
 * so that getReferences can find where a node is shown again. Setters that change what is shown
 * notify the content change listeners, and dispose empties the cache.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.ConditionHasher;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.ui.util.UiRestriction;
import com.ps.object.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ElementTreeContentProvider implements IReferenceContentProvider, ITreeContentProvider, IMutableContentProvider {

	/**
	 * The outer key is a child element's ID string and the inner key is the subtree reference it
	 * is shown under. Entries are added only by addSubTreeRefChilds and removed only by dispose.
	 */
	Map<String, Map<IPVElement, RefTreeElement>> m_ReferenceMap = new HashMap<String, Map<IPVElement, RefTreeElement>>();

	private boolean m_ShowAttrs = false;

	private boolean m_ShowInhAttrs = false;

	private boolean m_ShowMultiAttrValues = false;

	private boolean m_ShowRests = false;
	
	private boolean m_ShowConstraints = false;

	private boolean m_ShowRels = false;
	
	/**
	 * Holds exact attribute names that isVisibleProperty hides; the List setter never adds null or
	 * empty names.
	 */
	private final HashSet<String> m_AttrFilter = new HashSet<String>();
	
	/**
	 * Holds relation types that isVisibleRelation hides.
	 */
	private final HashSet<String> m_RelFilter = new HashSet<String>();
	
	private final ListenerList<IContentChangeListener> m_ContentChangeList = new ListenerList<IContentChangeListener>();

	public ElementTreeContentProvider() {
		// do nothing
	}

	@Deprecated
	public void setUseParentCache(boolean use) {
		// ignored.
	}
	
	public void setShowAttributes(boolean set) {
		// Listeners are notified only when the flag really changes; the same pattern holds for
		// every boolean setter.
		if (set != m_ShowAttrs) {
			m_ShowAttrs = set;
			fireContentChanged();
		}
	}
	
	public boolean getShowAttributes() {
		return m_ShowAttrs;
	}


	public void setShowInheritedAttributes(boolean set) {
		if (set != m_ShowInhAttrs) {
			m_ShowInhAttrs = set;
			fireContentChanged();
		}
	}
	
	public boolean getShowInheritedAttributes() {
		return m_ShowInhAttrs;
	}

	public void setShowMultiAttributeValues(boolean set) {
		if (set != m_ShowMultiAttrValues) {
			m_ShowMultiAttrValues = set;
			fireContentChanged();
		}
	}
	
	public boolean getShowMultiAttributeValues() {
		return m_ShowMultiAttrValues;
	}

	/**
	 * Sets a list of attribute names to hide. 
	 * If null, empty or containing empty strings,
	 * no attributes are hidden. 
	 * 
	 * @param names a list of attribute names to hide or <code>null</code>. 
	 */
	public void setAttrsNamesToHide(String[] names) {
		// A null array stays null, so the List overload just empties the filter.
		setAttrsNamesToHide(names != null ? Arrays.asList(names) : null);
	}
	
	public void setAttrsNamesToHide(List<String> names) {
	    // Replaces the whole filter instead of adding to it, and notifies listeners even if the
	    // names are unchanged.
	    m_AttrFilter.clear();
		if (names != null) {
			for (String name : names) {
				if (name != null && !"".equals(name)) {
				    m_AttrFilter.add(name);
				}
			}
		}
		fireContentChanged();
	}

	public void resetAttrsNamesToHide() {
	    m_AttrFilter.clear();
		fireContentChanged();
	}
	
	public String[] getAttrsNamesToHide() {
	    return m_AttrFilter.toArray(new String[m_AttrFilter.size()]);
	}

	public void setRelTypesToHide(String[] types) {
	    m_RelFilter.clear();
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				// Empty type strings are skipped.
				if (types[i].length() > 0)
					m_RelFilter.add(types[i]);
			}
		}
		fireContentChanged();
	}
	
	public void resetRelTypesToHide() {
	    m_RelFilter.clear();
		fireContentChanged();
	}
	
	public String[] getRelTypesToHide() {
	    return m_RelFilter.toArray(new String[m_RelFilter.size()]);
	}

  public void setShowRestrictions(boolean set) {
    if (set != m_ShowRests) {
      m_ShowRests = set;
      fireContentChanged();
    }
  }

	public boolean getShowRestrictions() {
		return m_ShowRests;
	}
	
  public void setShowConstraints(boolean set) {
    if (set != m_ShowConstraints) {
      m_ShowConstraints = set;
      fireContentChanged();
    }
  }

  public boolean getShowConstraints() {
    return m_ShowConstraints;
  }
	
  public void setShowRelations(boolean set) {
    if (set != m_ShowRels) {
      m_ShowRels = set;
      fireContentChanged();
    }
  }

  public boolean getShowRelations() {
    return m_ShowRels;
  }

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object inputElement) {
        // Null or unrecognised input yields an empty array.
        Object[] res = new Object[0];
		if (inputElement != null) {
		    if (inputElement instanceof IPVModel) {
		        IPVModel model = (IPVModel)inputElement;
		        // A model gives one root only if its root ID is set and resolves to an element.
		        if (model.hasElementsRootID()) {
                    if (model.hasElementWithID(model.getElementsRootID())) {
    		            res = new Object[1];
    		            res[0] = model.getElementWithID(model.getElementsRootID());
                    }
		        }
		    }
		    else if (inputElement instanceof IPVModel[]) {
		        IPVModel[] models = (IPVModel[])inputElement;
		        Vector<IPVElement> vec = new Vector<IPVElement>();
		        for (int i=0; i<models.length; i++) {
		            IPVModel model = models[i];
		            if (model != null) {
		                // Reuses the single-model branch as a check, so a model without a
		                // resolvable root is skipped; for example, three models whose middle one
		                // lacks a root give a two-element result.
		                if (getElements(model).length > 0)
		                    vec.add(model.getElementWithID(model.getElementsRootID()));
		            }
		        }
		        res = vec.toArray(new IPVElement[vec.size()]);
		        
		    }
		    else if (inputElement instanceof IPVElement[]) {
		        IPVElement[] elements = (IPVElement[])inputElement;
		        res = new Object[elements.length];
		        // Copies into a new Object[] rather than returning the caller's array.
		        System.arraycopy(elements,0,res,0,elements.length);
		    }
		}
		return res;
	}


	public Object[] getChildren(Object parent) {
		// Restrictions, constraints and property values go first, then relations, attributes and
		// child elements from addChildren.
		Vector<Object> res = new Vector<Object>();
		if (m_ShowRests && parent instanceof IPVRestrictable)		// NOTE: yes, restrictions are ALWAYS first in list.
			addRestrictionChilds((IPVRestrictable)parent, res); 

		if (m_ShowConstraints && parent instanceof IPVElement) 	// NOTE: yes, constraints are THE second in list.
			addConstraintChilds((IPVElement)parent, res); 

		if (m_ShowMultiAttrValues && parent instanceof IPVProperty)
			addValueChilds((IPVProperty)parent, res);

		if (parent instanceof IPVElement) 
			addChildren((IPVElement)parent, res);

		return res.toArray();
	}

	protected void addChildren(IPVElement parent, Vector<Object> res) {
		if (m_ShowRels) {
			// Only relations of class ps:dependencies are listed, and a null list adds nothing.
			List<IPVRelation> rels = parent.getRelationListOfKlass("ps:dependencies"); 
			if (rels != null)	// may be null
				addRels(rels, res);
		}
		if (m_ShowAttrs) {
	        // Inherited attributes come before the element's own, and both pass through
	        // isVisibleProperty.
	        if (m_ShowInhAttrs)
	            addAttrs(ModelLogic.getInheritedAttributes(parent), res);
			if (parent.hasPropertyList())
				addAttrs(parent.getPropertyList(), res);
		}

		Vector<IPVElement> subTreeRefChilds = new Vector<IPVElement>();
		// For a subtree reference, wrappers of the target's children replace the reference's own
		// children; otherwise ordered children are added and subTreeRefChilds stays empty.
		boolean subTree = addSubTreeRefChilds(parent,subTreeRefChilds);
		if (!subTree) {
			List<IPVElement> children = ModelLogic.getOrderedChildren(parent);
			res.addAll(children);
		}
		res.addAll(subTreeRefChilds);
		
	}

	private boolean isSubTreeReference(IPVElement element) {
		boolean result = false;
		if (element instanceof IPVElementReference) {
			IPVElementReference r = (IPVElementReference) element;
			result = r.getReferenceType().equals("ps:subtreeref");
		} else 
			result = false;
		return result;
	}

	/**
	 * Adds all children of a subtreeref to the collection
	 * @param parent		Element to iterate
	 * @param vec			Vector with result
	 * @return				true if parent is a subtreeref
	 */
	protected boolean addSubTreeRefChilds(IPVElement parent, Vector<IPVElement> vec) {
		boolean result = false;
		// is there a subtreeref?
		if ((parent instanceof IPVElementReference)) {
			IPVElementReference er = (IPVElementReference) parent;
			if (er.getReferenceType().equals("ps:subtreeref")) {
				result = true;
				// Follows chains: if reference A points to reference B, which points to element C,
				// C's children are shown under A.
				IPVElement orig = er.getElement();
				// resolve chained subtree references
				while (isSubTreeReference(orig))
					orig = ((IPVElementReference)orig).getElement();
				List<IPVElement> chs = ModelLogic.getOrderedChildren(orig);
				Iterator<IPVElement> chi = chs.iterator();
				while (chi.hasNext()) {
					IPVElement child = chi.next();
					// Looks up or creates the per-child map under the child's ID string.
					Map<IPVElement, RefTreeElement> refs = m_ReferenceMap.get(child.getID().toString());
					if (refs == null) {
						refs = new HashMap<IPVElement, RefTreeElement>();
						m_ReferenceMap.put(child.getID().toString(), refs);
					}
					// Keyed by the referencing parent, so one child shown under two different
					// subtree references gets two separate wrappers.
					RefTreeElement rte = refs.get(parent);
					if (rte == null) {
						rte = new RefTreeElement(child);
						refs.put(parent, rte);
					} else
						rte.setElement(child);
					vec.add(rte);
				}
			}
		}
		return result;		
	}

	protected void addAttrs(List<IPVProperty> col, Vector<Object> res) {
		IPVProperty prop;
		Iterator<IPVProperty> idx = col.iterator();
		while (idx.hasNext()) {
			prop = idx.next();
            if (isVisibleProperty(prop)) {
                res.add(prop);
            }
		}
	}

	protected void addRels(List<IPVRelation> rel, Vector<Object> res) {
		IPVRelation r;
		Iterator<IPVRelation> idx = rel.iterator();
		while (idx.hasNext()) {
			r = idx.next();
			if (isVisibleRelation(r))
				res.add(r);
		}
	}
   
    protected boolean isVisibleProperty(IPVProperty prop) {
        // A property is hidden if it is marked invisible or its name is in the attribute filter.
        if (!prop.isInvisible()) {
            if (!m_AttrFilter.contains(prop.getName())) {
                return true;
            }
        }
        return false;
    }
    
    protected boolean isVisibleRelation(IPVRelation rel) {
        if (m_RelFilter.contains(rel.getType()))
            return false;
        else
            return true;
    }

	protected void addRestrictionChilds(IPVRestrictable item, Vector<Object> res) {
		if (item.hasRestrictionID()) {
		    // Looks up the restriction set by ID in the item's model; a missing set or empty list
		    // adds nothing. Each entry is wrapped with its owner so getParent can return that
		    // owner.
		    IPVRestSet restset = item.getModelContainer().getRestSetWithID(item.getRestrictionID());
			if (restset != null && restset.hasRestrictionList()) {
                for (IPVRestriction r : restset.getRestrictionList()) {
				    res.add(new UiRestriction(r, item));
				}
			}
		}
	}
	
	protected void addConstraintChilds(IPVElement item, Vector<Object> res) {
		if (item.hasConstraintID()) {
		    // Same as addRestrictionChilds, but reads the element's constraint set.
		    IPVRestSet restset = item.getModelContainer().getConstraintSetWithID(item.getConstraintID());
			if (restset != null && restset.hasRestrictionList()) {
                for (IPVRestriction r : restset.getRestrictionList()) {
                    res.add(new UiRestriction(r, item));
				}
			}
		}
	}
	
	protected void addValueChilds(IPVProperty item, Vector<Object> res) {
	    List<IPVValue> values = item.getValueList();
	    res.addAll(values);
	}

	public Object getParent(Object element) {
		Object parent = null;
		if (element instanceof IPVElement) {
			// An element's parent is found by looking up its parent ID in its model.
			parent = getParent((IPVElement)element);
		} else if (element instanceof UiRestriction) {
		    parent = ((UiRestriction)element).getParentObject();
		} else if (element instanceof IPVRestriction) {
			// A bare restriction's parent is found by ConditionHasher, which maps the restriction
			// set's ID back to its owning item; without a model the result is null.
			IPVRestSet restset = (IPVRestSet)((IPVRestriction)element).getParentContainer();
			IPVModel model = restset != null ? restset.getModelContainer() : null;
			if (model != null) {
				ConditionHasher rsh = ConditionHasher.getInstance(restset.getModelContainer());
				parent = rsh.getItem(restset.getID());
			}
		} else if (element instanceof IPVRelation) {
		    // shown below the element, not below its relations container
		    parent = getParent(((IPVRelation)element).getParentContainer());
		} else if (element instanceof IPVIdentifiable) {
		    parent = ((IPVIdentifiable)element).getParentContainer();
		}
		return parent;
	}


	protected IPVElement getParent(IPVElement elem) {
		if (elem.hasParent()) {
			if (elem.getModelContainer() != null) {
				// Returns null when there is no parent ID or the element has no model.
				return elem.getModelContainer().getElementWithID(elem.getParentID());
			}
		}
		return null;
	}
	

	public boolean hasChildren(Object obj) {
		boolean res = false;
		if (obj instanceof IPVElement) {
			IPVElement elem = (IPVElement)obj;
			// resolve subtreeref
			while(elem instanceof IPVElementReference && ((IPVElementReference)elem).getReferenceType().equals("ps:subtreeref")) {
				elem = ((IPVElementReference)elem).getElement();
			}
			if (elem != null) { // subtreeref may be null.
				res = (elem.hasRelationsWithKlass("ps:children") && ModelLogic.hasTargetsOfClassWithType(elem, "ps:children", "*"));	// has "real" childs, maybe hidden
				// Each later check runs only while res is still false, which spares the costlier
				// lookups once a child is found.
				res |= !res && m_ShowRels && hasRelations(elem); 
				res |= !res && m_ShowAttrs && hasProperties(elem);
				res |= !res && m_ShowAttrs && m_ShowInhAttrs && !ModelLogic.getInheritedAttributes(elem).isEmpty();
			}
		} 
		
		// These checks use the original obj, not the resolved element, and look only at whether an
		// ID is set, without resolving the set.
		if (!res) {
			if (obj instanceof IPVRestrictable)
				res = m_ShowRests && ((IPVRestrictable)obj).hasRestrictionID(); 
			if (obj instanceof IPVElement)
				res |= m_ShowConstraints && ((IPVElement)obj).hasConstraintID(); 
			if (!res && obj instanceof IPVProperty)
				res |= m_ShowMultiAttrValues && ((IPVProperty) obj).getValueList().size() > 0; 
		}
		return res;
	}
	
	protected boolean hasProperties(IPVElement e) {
		boolean res = false;
		if (e.hasPropertyList()) {
			List col = e.getPropertyList();
			Iterator idx = col.iterator();
			IPVProperty prop;
			// Stops at the first visible property.
			while (!res && idx.hasNext()) {
				prop = (IPVProperty)idx.next();
                res = isVisibleProperty(prop);
				
			}
		}
		return res;
	}	

	protected boolean hasRelations(IPVElement e) {
		boolean res = false;
		// Takes ps:dependencies relations of any type and returns true at the first one not
		// filtered out.
		List<IPVRelation> rels = ModelLogic.getRelationsOfKlassWithType(e, "ps:dependencies", "*");
		Iterator<IPVRelation> idx = rels.iterator();
		IPVRelation rel;
		while (!res && idx.hasNext()) {
			rel = idx.next();
            res = isVisibleRelation(rel);
		}
		return res;
	}	

	public void dispose() {
		// clear Reference Map
		Iterator<Map<IPVElement, RefTreeElement>> iter = m_ReferenceMap.values().iterator();
		while (iter.hasNext()){
			Map<IPVElement, RefTreeElement> m = iter.next();
			m.clear();
		}
		m_ReferenceMap.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		//does nothing
	}

	public Collection<RefTreeElement> getReferences(Object element) {
		String id = null;
		if (element instanceof IPVElement) {
			// Non-elements leave id null, so the lookup finds nothing and null is returned; null
			// also comes back for elements never shown under a subtree reference.
			id = ((IPVElement) element).getID().toString();
		}
		Map<IPVElement, RefTreeElement> map = m_ReferenceMap.get(id);
		Collection<RefTreeElement> result = null;
		if (map != null) {
			// Returns the inner map's values view, which reflects later getChildren calls.
			result = map.values();
		}
		return result;
	}

	private void fireContentChanged() {
		// A listener that throws is removed and logged, and the loop goes on to the rest.
		List<IContentChangeListener> list = m_ContentChangeList.getListenerList();
		for (IContentChangeListener item : list) {
			try {
				item.contentChanged();
			} catch (Exception e) {
				// remove exception causing listeners
				m_ContentChangeList.remove(item);
				Logger.log(e);
			}
		}		
	}
	
	public void addContentChangeListener(IContentChangeListener listener) {
	    m_ContentChangeList.add(listener);
	}
	
	public void removeContentChangeListener(IContentChangeListener listener) {
	    m_ContentChangeList.remove(listener);
	}
	
}
