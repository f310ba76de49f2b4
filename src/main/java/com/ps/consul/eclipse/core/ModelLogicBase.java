package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.ResultPulledReader;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.model.TargetRelationCacheObject;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementLevelIndexer;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.container.Descriptable;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeAttribute;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helper functions for working with models
 */
public class ModelLogicBase {
	static final HashMap<String, Integer> m_ElementLevelMap = new HashMap<String, Integer>();
	private static final String CURRENT = "cm:version=\"1.5\"";

	private static final String MODEL16 = "cm:version=\"1.6\"";
	
	/**
	 * Prints the types of the type model.
	 * @param model the typemodel
	 */
	public static void printTypes(TypeModel model) {
		Collection<Type> types = model.getTypes();
		Iterator<Type> iter = types.iterator();
		while (iter.hasNext()) {
			Type t = iter.next();
			System.out.println(t.getTypeClass() + "." + t + "\t(" +t.getBaseType() + ")");
		}
	}
	
	/**
	 * prints the subtype hierarchy of the typemodel.
	 * @param model
	 * @param details
	 */
	public static void printSubTypes(TypeModel model, boolean details) {
		// The hierarchy is printed from the root type named "type" in type class "type", with two
		// more spaces of indent per level.
		Type t = model.getType("type", "type");
		printSubTypes("", t, details);
	}
	
	private static void printSubTypes(String indent, Type type, boolean details) {
		printType(indent, type, details);
		Set<Type> types = type.getDirectDerivedTypes();
		Iterator<Type> iter = types.iterator();
		while (iter.hasNext()) {
			Type t = iter.next();
			printSubTypes(indent+"  ", t, details);
		}
	}
	
	private static void printType(String indent, Type type, boolean details) {
		System.out.println(indent+"Type: "+type.getIdentifier());
		if (details) {
			if (type.getDescription() != null && type.getDescription().length() > 0) {
				System.out.println(indent+"  Desc    : "+type.getDescription());
			}
			Set<TypeAttribute> attrs = type.getAttributes();
			if (!attrs.isEmpty()) {
				System.out.println(indent+"  Attr    :");
				Iterator<TypeAttribute> iter = attrs.iterator();
				while (iter.hasNext()) {
					TypeAttribute ta = iter.next();
					printTypeAttribute(indent+"    ", ta);
				}
			}
			List<String> literals = type.getLiterals();
			if (!literals.isEmpty()) {
				System.out.print(indent+"  Literals: ");
				for (int i=0; i < literals.size(); i++) {
					String literal = literals.get(i);
					System.out.print(literal+(i<literals.size()-1?", ":""));
				}
				System.out.println();
			}
			Set<String> properties = type.getProperties();
			if (!properties.isEmpty()) {
				System.out.print(indent+"  Properties: ");
				Iterator<String> iter = properties.iterator();
				while (iter.hasNext()) {
					String prop = iter.next();
					System.out.print(prop+(iter.hasNext()?", ":""));
				}
				System.out.println();
			}
			Map<String, HashSet<String>> relations = type.getRelations();
			if (!relations.isEmpty()) {
				System.out.println(indent+"  Relations:");
				Iterator<String> iter = relations.keySet().iterator();
				while (iter.hasNext()) {
					String relName = iter.next();
					HashSet<String> relType = relations.get(relName);
					System.out.println(indent+"    "+relName+" -> "+relType);
				}
			}
		}
	}
	
	private static void printTypeAttribute(String indent, TypeAttribute ta) {
		System.out.println(indent+"Attribute  : "+ta.getName());
		if (ta.getDescription() != null && ta.getDescription().length() > 0) {
			System.out.println(indent+"  Desc       : "+ta.getDescription());
		}
		Set<String> properties = ta.getProperties();
		if (!properties.isEmpty()) {
			System.out.print(indent+"  Attribute Properties: ");
			Iterator<String> iter = properties.iterator();
			while (iter.hasNext()) {
				String prop = iter.next();
				System.out.print(prop+(iter.hasNext()?", ":""));
			}
			System.out.println();
		}
		System.out.println(indent+"  VType      : "+(ta.getValueType() != null?ta.getValueType().getIdentifier():"none"));
	}
	
	/**
	 * Returns an array of IPVIdentifiable that represents the list of parents up to
	 * the first {@link IPVElement} of the {@link IPVIdentifiable child}. The list is ordered
	 * from top to bottom.
	 * @param child the child whose parents are requested
	 * @return the ordered list of parents
	 */
	public static IPVIdentifiable[] getParentList(IPVIdentifiable child) {
		// Each parent is inserted at index 0, so the result runs from the enclosing element down
		// to the child. If getParent returns null before an element is reached, that null becomes
		// the first entry and the walk stops.
		Vector<IPVIdentifiable> tmp = new Vector<IPVIdentifiable>();
		IPVIdentifiable i = child;
		tmp.add(0, i);
		while ((i != null) && !(i instanceof IPVElement)) {
			i = getParent(i);
			tmp.add(0, i);
		}
		return tmp.toArray(new IPVRestrictable[tmp.size()]); 
	}
	
	public static List<ID> getParentAnchorList(IPVIdentifiable item) {
		// IDs are collected from the item up to, but not including, the model, and inserted at the
		// front so the outermost container comes first. A null item or a model gives an empty
		// list.
		List<ID> result = new LinkedList<ID>();
		while ((item != null) && !(item instanceof IPVModel)) {
			result.add(0, item.getID());
			item = item.getParentContainer();
		}
		return result;
	}
	
	/**
	 * The ID is tried against constraint sets, restriction sets, elements, properties and
	 * descriptions, in that order. The first hit is turned into an editable item by the operation.
	 * A CoreException is logged and whatever was found before it is returned, possibly null.
	 */
	private static IPVIdentifiable getEditAnchor(ModelOperation operation, ID itemID) {
		IPVIdentifiable result = null;
		IPVModel model = operation.getModel();
		IPVRestSet restSet = model.getConstraintSetWithID(itemID);
		if (restSet == null) {
			restSet = model.getRestrictionSetWithID(itemID);
		}
		try {
			if (restSet != null) {
				result = operation.changeRestSet(restSet);
			}
			if (result == null) {
				IPVElement e = model.getElementWithID(itemID);
				if (e != null) {
					result = operation.changeElement(e);
				}
			}
			if (result == null) {
				IPVProperty prop = model.getPropertyWithID(itemID);
				if (prop != null) {
					result = operation.changeProperty(prop);
				}
			}
			if (result == null) {
				IPVDesc desc = model.getDescWithID(itemID);
				if (desc != null) {
					result = operation.changeDescription(desc);
				}
			}
		}
		catch (CoreException ce) {
			Logger.log(ce);
		}
		
		return result;
	}

	/**
	 * Same lookup order as getEditAnchor, but it returns the model's current item without starting
	 * an edit.
	 */
	public static IPVIdentifiable getUpdateAnchor(IPVModel model, ID itemID) {
		IPVIdentifiable result = model.getConstraintSetWithID(itemID);
		if (result == null) {
			result = model.getRestrictionSetWithID(itemID);
		}
		if (result == null) {
			result = model.getElementWithID(itemID);
		}
		if (result == null) {
			result = model.getPropertyWithID(itemID);
		}
		if (result == null) {
			result = model.getDescWithID(itemID);
		}
		
		return result;
	}
	
	private static void addAll(Map<ID, IPVIdentifiable> target, List<? extends IPVIdentifiable> values) {
		Iterator<? extends IPVIdentifiable> idx = values.iterator();
		while (idx.hasNext()) {
			IPVIdentifiable identifiable = idx.next();
			target.put(identifiable.getID(), identifiable);
		}
	}
	
	/**
	 * Returns a map with all the children of the parent
	 * @param parent
	 * @return a map with all the children of the parent
	 */
	public static Map<ID, IPVIdentifiable> getChildren(IPVIdentifiable parent) {
		// A LinkedHashMap keeps the children in the order they were added. A parent implementing
		// several of these interfaces contributes children from each. A repeated ID replaces the
		// value but keeps its first position.
		Map<ID, IPVIdentifiable> result = new LinkedHashMap<ID, IPVIdentifiable>();
		if (parent instanceof IPVElement) {
			IPVElement e = (IPVElement) parent;
			addAll(result, e.getRelationsList());
			addAll(result, e.getVNameList());
		}
		if (parent instanceof IPVRelations) {
			IPVRelations r = (IPVRelations) parent;
			addAll(result, r.getRelationList());
		}
		if (parent instanceof IPVDescriptable) {
			IPVDescriptable d = (IPVDescriptable) parent;
			addAll(result, d.getDescList());
		}
		if (parent instanceof IPVPropertyContainer) {
			IPVPropertyContainer c = (IPVPropertyContainer) parent;
			addAll(result, c.getPropertyList());
		}
		if (parent instanceof IPVRelation) {
			IPVRelation rel = (IPVRelation) parent;
			addAll(result, rel.getTargetList());
		}
		if (parent instanceof IPVProperty) {
			IPVProperty p = (IPVProperty) parent;
			addAll(result, p.getValueList());
		}
		if (parent instanceof IPVScriptContainer) {
			IPVScriptContainer c = (IPVScriptContainer) parent;
			addAll(result, c.getScriptList());
		}
		if (parent instanceof IPVRestSet) {
			IPVRestSet r = (IPVRestSet) parent;
			addAll(result, r.getRestrictionList());
		}
		if (parent instanceof IPVModel) {
			IPVModel m = (IPVModel) parent;
			addAll(result, m.getConstraintSetList());
			addAll(result, m.getRestSetList());
			addAll(result, m.getElementList());
		}
		return result;
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public static IPVIdentifiable getItemForChange(ModelOperation operation, IPVIdentifiable readonly) {
		IPVIdentifiable result = null;
		// The first ID selects the anchor, and each further ID descends one level through
		// getChildren. If a step is missing, getChildren(null) gives an empty map, so the result
		// stays null without throwing.
		List<ID> idList = getParentAnchorList(readonly);
		Iterator<ID> idx = idList.iterator();
		result = getEditAnchor(operation, idx.hasNext()?idx.next():null);
		Map<ID, IPVIdentifiable> children = null;
		while (idx.hasNext()) {
			children = getChildren(result);
			result = children.get(idx.next());
		}
		return result;
	}
	
	public static IPVIdentifiable getUpdatedItem(IPVIdentifiable object) {
		IPVIdentifiable result = null;
		IPVModel model = object.getModelContainer();
		// Same descent as getItemForChange, but against the model's current state instead of an
		// edit operation. An item directly in the model gives an empty ID list, and then the
		// anchor is looked up with a null ID.
		List<ID> idList = getParentAnchorList(object);
		Iterator<ID> idx = idList.iterator();
		result = getUpdateAnchor(model, idx.hasNext()?idx.next():null);
		Map<ID, IPVIdentifiable> children = null;
		while (idx.hasNext()) {
			children = getChildren(result);
			result = children.get(idx.next());
		}
		return result;
	}
	
	/**
	 * Element parents are resolved through the parent ID in the same model; the result is null
	 * without a model or when that ID is absent. A property's container is returned only if it is
	 * restrictable. Any other kind of child gives null.
	 */
	public static IPVIdentifiable getParent(IPVIdentifiable child) {
		IPVIdentifiable result = null;
		if (child instanceof IPVElement) {
			IPVElement e = (IPVElement) child;
			if (e.getModelContainer() != null) {
				if (e.getModelContainer().hasElementWithID(e.getParentID())) {
					result = e.getModelContainer().getElementWithID(e.getParentID());
				}
			}
		}
		else if (child instanceof IPVProperty) {
			Object p = child.getParentContainer();
			if (p instanceof IPVRestrictable) {
				result = (IPVRestrictable) p;
			}
		}
		else if (child instanceof IPVValue) {
			result = ((IPVValue) child).getParentContainer();
		}
		else if (child instanceof IPVRelation) {
			result = getParentElement((IPVRelation) child);
		}
		return result;
	}

	/**
	 * Returns the parent element of a relation
	 * @param relation
	 * @return the corresponding element, else null
	 */
	public static IPVElement getParentElement(IPVRelation relation) {
		// The relation's container is cast to IPVRelations and that container to IPVElement, so
		// any other containment throws a ClassCastException.
		IPVRelations pr = (IPVRelations) relation.getParentContainer();
		IPVElement result = null;
		if (pr != null) {
			result = (IPVElement) pr.getParentContainer();
		}
		return result;
	}
	
	/**
	 * Resolves a subtreeref and returns the referred element.
	 * @param e
	 * @return the referred element, else e
	 */
	public static IPVElement resolveSubTreeRef(IPVElement e) {
		if (e instanceof IPVElementReference) {
			IPVElementReference r = (IPVElementReference) e;
			if (r.getReferenceType().equals("ps:subtreeref")) {
				e = r.getElement();
			}
		}
		return e;
	}

	/**
	 * Returns true if typeName is an instance of baseTypename
	 * @param model the type model where the type is searched for
	 * @param typeName the name of the type to test
	 * @param baseTypename the potential base type
	 * @param typeClass the name of the type class
	 * @return true if typeName is an instance of baseTypename
	 */
	public static boolean isInstanceOf(TypeModel model, String typeName, String baseTypename, String typeClass) {
		// When either name is not found in the type model, the result falls back to plain name
		// equality. Null names then give false.
		Type t = model.getType(typeName, typeClass);
		Type bt = model.getType(baseTypename, typeClass);
		boolean result = false;
		if ((t != null) && (bt != null)) {
			result = t.isInstanceOf(bt);
		}
		else {
			if (typeName != null && baseTypename != null) {
				result = typeName.equals(baseTypename);
			}
		}
		return result;
	}

	/**
	 * Returns the number of derivation steps from typeName to baseTypename
	 * @param model the type model where the type is searched for
	 * @param typeName the name of the type to test
	 * @param baseTypename the potential base type
	 * @param typeClass the name of the type class
	 * @return the distance, or -1 if typeName is not an instance of baseTypename
	 */
	public static int getDistance(
			TypeModel model,
			String typeName,
			String baseTypename,
			String typeClass) {
		// Counts the getBaseType steps from typeName up to baseTypename. For example, if C derives
		// from B and B from A, the distance from C to A is 2. The loop relies on isInstanceOf so
		// that the base chain reaches bt. Unknown types fall back to name equality, which gives 0
		// or -1.
		Type t = model.getType(typeName, typeClass);
		Type bt = model.getType(baseTypename, typeClass);
		int result = -1;
		if ((t != null) && (bt != null)) {
			if (t.isInstanceOf(bt)) {
				result = 0;
				while (!t.equals(bt)) {
					result++;
					t = t.getBaseType();
				}
			}
		}
		else {
			if (typeName != null && baseTypename != null) {
				if (typeName.equals(baseTypename)) {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * The model level, when above 0, is put in front of the indexer's level with a dot. For
	 * example, model level 2 and an element level of 4 give "2.4"; model level 0 gives just "4".
	 */
	public static String getElementLevel(IPVElement el, int modelLevel) {
		StringBuilder result = new StringBuilder();
		if (modelLevel > 0) {
			result.append(modelLevel).append(".");
		}
		result.append(ElementLevelIndexer.getLevel(el));
		return result.toString();
	}

	public static int getElementPosition(IPVElement el) {
		return ElementLevelIndexer.getPosition(el);
	}

	/**
	 * attributeIdx is zero-based among the properties with this name. They are ordered by the
	 * string form of their IDs, so the count does not depend on list order. For example, with
	 * three properties named "x" and attributeIdx 1, the second "x" in ID order is returned. A
	 * negative index never brings the counter to 0, so it returns null, as does an index past the
	 * last match.
	 */
	public static IPVProperty getProperty(IPVElement el, String attributeName, int attributeIdx) {
		IPVProperty result = null;
		List<IPVProperty> properties = el.getPropertyList();
		IPVProperty[] props = properties.toArray(new IPVProperty[properties.size()]);
		Arrays.sort(props, new Comparator<IPVProperty>() {
			public int compare(IPVProperty arg0, IPVProperty arg1) {
				return arg0.getID().toString().compareTo(arg1.getID().toString());
			}				
		});
		int idx = attributeIdx+1;
		for (int i = 0; (i < props.length) && (result == null); i++) {
			if (props[i].getName().equals(attributeName)) {
				idx--;
				if (idx == 0) {
					result = props[i];
				}
			}
		}
		return result;
	}

	public static List<IPVProperty> getAllAttributes(IPVPropertyContainer container) {
		return getAllAttributes(container, container.getModelContainer());
	}
	
	public static List<IPVProperty> getAllAttributes(IPVPropertyContainer container, IPVModel model) {
		// Inherited attributes come first, followed by the container's own. The inherited list is
		// a new ArrayList, so adding to it does not change the model. A null container gives an
		// empty list.
		List<IPVProperty> result = null;
		if (container != null) {
			result = getInheritedAttributes(container, model);
			result.addAll(getAttributes(container));
		} else {
			result = new ArrayList<IPVProperty>();
		}
		return result;
	}

	public static List<IPVProperty> getAttributes(IPVPropertyContainer container) {
		return container.getPropertyList();
	}
	
	
	public static List<IPVProperty> getInheritedAttributes(IPVPropertyContainer pc) {
		return getInheritedAttributes(pc, pc.getModelContainer());
	}
	
	/**
	 * Walks the ancestors nearest first. The name set starts with the container's own attribute
	 * names, so its own attributes hide inherited ones, and a nearer ancestor hides a farther one.
	 * A name is recorded even when that property is not inheritable, so it still blocks the same
	 * name further up. The container is looked up as an element by its ID, so containers that are
	 * not elements of the model yield an empty list.
	 */
	public static List<IPVProperty> getInheritedAttributes(IPVPropertyContainer pc, IPVModel model) {
		List<IPVProperty> result = new ArrayList<IPVProperty>();
		if (pc != null && model != null) {
			HashSet<String> nameset = getAttributeNames(pc);
			IPVElement el = model.getElementWithID(pc.getID());
			if (el != null) {
				IPVElement parent = el;
				while (parent != null && parent.hasParent()) {
					parent = model.getElementWithID(parent.getParentID());
					if (parent != null) {
						List<IPVProperty> props = parent.getPropertyList();
						Iterator<IPVProperty> pdx = props.iterator();
						while (pdx.hasNext()) {
							IPVProperty prop = pdx.next();
							if (prop.isInheritable() && !nameset.contains(prop.getName())) {
								result.add(prop);
							}
							nameset.add(prop.getName());
						}
					}
				}
				
			}
			return result;
		}
		else {
			return result;
		}
	}

	/**
	 * Computes the children of an element based on the ps:children
	 * relations
	 * @param parent the parent 
	 * @return the sorted list of children
	 */
	public static List<IPVElement> getOrderedChildren(IPVElement parent) {
		// Children follow the order of the ps:children relations and their targets. Null targets
		// and targets that do not resolve in the parent's model are skipped.
		List<IPVElement> res = new ArrayList<IPVElement>();
		if (parent != null) {
			List<IPVRelation> rels = parent.getRelationListOfKlass("ps:children");
			if (rels != null) {
				Iterator<IPVRelation> iter = rels.iterator();
				while (iter.hasNext()) {
					IPVRelation r = iter.next();
					List<IPVTarget> targets = r.getTargetList();
					if (targets != null) {
						Iterator<IPVTarget> titer = targets.iterator();
						while (titer.hasNext()) {
							IPVTarget t = titer.next();
							if (t != null) {
								IPVElement el = TargetResolver.resolveLocal(parent.getModelContainer(), t);
								if (el != null) {
									res.add(el);
								}
							}
						}
					}
				}
				return res;
			}
			else {
				return res;
			}
		}
		else {
			return res;
		}
	}
	
	public static List<IPVRestriction> getConstraintChildren(IPVElement parent) {
		// Returns the restriction list of the element's constraint set. It returns an empty list
		// when there is no constraint ID or no set with that ID.
		IPVModel model = parent.getModelContainer();
		ID cid = parent.getConstraintID();
		List<IPVRestriction> result = null;
		if (cid != null) {
			IPVRestSet cset = model.getConstraintSetWithID(cid);
			if (cset != null) {
				result = cset.getRestrictionList();
			}
		}
		if (result == null) {
			result = new ArrayList<IPVRestriction>();
		}
		return result;
	}
			
	
	public static HashSet<String> getAttributeNames(IPVPropertyContainer el) {
		HashSet<String> result = new HashSet<String>();
		Iterator<IPVProperty> iter = el.getPropertyList().iterator();
		while (iter.hasNext()) {
			IPVProperty prop = iter.next();
			result.add(prop.getName());
		}
		return result;
	}

	/**
	 * Returns the nearest ancestor property with this name that is inheritable. Unlike
	 * getInheritedAttributes, a non-inheritable property here does not stop the search; the walk
	 * continues to the next ancestor. Returns null for a null element or one without a parent.
	 */
	public static IPVProperty inheritsAttribute(IPVElement el, String attributeName) {
		IPVElement parent = el;
		IPVProperty result = null;
		if (el != null && el.hasParent()) {
			IPVModel model = el.getModelContainer();
			do {
				parent = model.getElementWithID(parent.getParentID());
				result = parent.getPropertyWithName(attributeName);
				if (result != null && !result.isInheritable()) {
					result = null;
				}
			} 
			while (parent.hasParent() && result == null);
			return result;
		}
		else {
			return result;
		}
	}
	
	public static IResource getModelResource(URL url) {
		return null;
	}

	
	/**
	 * @deprecated
	 */
	@Deprecated
	public static IResource getModelResource(IPVModel model) {
		return null;
	}

	/**
	 * Computes the properties of an element that have the specified type.
	 * This method only looks at the element and not at the values of
	 * the properties.
	 * @param element the element
	 * @param type the type to look for ("*" matches any type)
	 * @return the list of properties that matched
	 */
	public static List<IPVProperty> getPropertiesWithType(IPVElement element, String type) {
		List<IPVProperty> result = new ArrayList<IPVProperty>();
		List<IPVProperty> tmp = element.getPropertyList();
		// "*" returns all properties. A null type returns an empty list.
		if ("*".equals(type)) {
			result.addAll(tmp);
		}
		else {
			if (type != null) {
				Iterator<IPVProperty> idx = tmp.iterator();
				while (idx.hasNext()) {
					IPVProperty property = idx.next();
					if (type.equals(property.getType())) {
						result.add(property);
					}
				}
				
			}
		}
		return result;
	}

	/**
	 * Computes the relations of an element that have the class klass and
	 * the specified type. This method only looks at the element and not
	 * at the targets in the relations.
	 * @param element the element
	 * @param klass the klass of the relation to look for
	 * @param type the type to look for ("*" matches any type)
	 * @return the list of relations that matched
	 */
	public static List<IPVRelation> getRelationsOfKlassWithType(IPVElement element, String klass, String type) {
		IPVRelations rels = element.getRelationsWithKlass(klass);
		List<IPVRelation> result = new ArrayList<IPVRelation>();
		if (rels != null) {
			List<IPVRelation> relations = rels.getRelationList();
			Iterator<IPVRelation> idx = relations.iterator();
			while (idx.hasNext()) {
				IPVRelation r = idx.next();
				if (type.equals("*") || r.getType().equals(type)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	/**
	 * Computes the targets of an element that have the class klass and
	 * the specified type. This method only looks at the targets of the 
	 * relation with the class klass and selects the targets of the
	 * relations with the type type.
	 * @param element the element
	 * @param klass the klass of the relation to look for
	 * @param type the type to look for ("*" matches any type)
	 * @return the list of targets that matched
	 */
	public static List<IPVTarget> getTargetsOfClassWithType(IPVElement element, String klass, String type) {
		List<IPVRelation> relations = getRelationsOfKlassWithType(element, klass, type);
		List<IPVTarget> result = new ArrayList<IPVTarget>();
		Iterator<IPVRelation> idx = relations.iterator();
		while (idx.hasNext()) {
			IPVRelation rel = idx.next();
			result.addAll(rel.getTargetList());
		}
		return result;
	}

	/**
	 * This method creates all models in the specified file.
	 * @param path the path of the vrm file
	 * @return the models in the vrm file
	 * @throws Exception error during the load
	 */
	public static IPVModel[] createVRMModels(String path) throws Exception {
		// Models read from a VRM file get the same legacy renaming as the factory: ps:cfm becomes
		// ps:fm and ps:ccm becomes ps:ccfm.
		FileInputStream in = new FileInputStream(new File(path));
		ResultPulledReader reader = new ResultPulledReader(in);
		IPVModel models[] = reader.readModel().getConcreteModels();
		for (IPVModel model: models) {
			if (model.getType().equals("ps:cfm")) {
				((ConsulModel)model).setType("ps:fm");
			}
			else if (model.getType().equals("ps:ccm")) {
				((ConsulModel)model).setType("ps:ccfm");
			}
		}
		return models;
	}

	/**
	 * This method creates all models in the specified document.
	 * @param doc the vrm document
	 * @return the models in the vrm file
	 * @throws Exception error during the load
	 */
	@Deprecated
	public static IPVModel[] createVRMModels(Document doc) throws Exception {
		// The consulmodels node may be the root or nested at any depth. Only element children
		// named consulmodel are built, and those of unknown type are skipped silently. An
		// exception is thrown when the container is absent or no model could be built.
		List<IPVModel> r = new ArrayList<IPVModel>();
		DocumentEx docEx = new DocumentEx(doc);
		Node consulModels = null;
		if (NodeEx.getName(docEx.getRootNode()).equals("consulmodels")) {
			consulModels = docEx.getRootNode();	
		} else {
			consulModels = NodeEx.find(
					docEx.getRootNode(), "consulmodels", NodeEx.INDEFINITE_RECURSION);
		}

		if (consulModels == null) {
			throw new Exception(Messages.ModelLogic_15);
		}

		NodeList list = consulModels.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node modelNode = list.item(i);
			if ((modelNode != null)
					&& (modelNode.getNodeType() == Node.ELEMENT_NODE)) {
				if (NodeEx.getName(modelNode).equals("consulmodel")) {
					IPVModel model = createLocalModel(modelNode);
					if (model != null) {
						r.add(model);
					}
				}
			}
		}
		if (!r.isEmpty()) {
			return r.toArray(new IPVModel[r.size()]);
		} else {
			throw new Exception(Messages.ModelLogic_14);
		}
	}

	/**
	 * Implementation of the factory mechanism
	 * @param node
	 * @return a model
	 */
	public static PVModel createLocalModel(Node node) {
		PVModel result = null;
		String type = getModelType(node);
		if ("ps:fm".equals(type)) {
			result = new FeatureModel(node);
		}
		else if ("ps:cfm".equals(type)) {
			result = new FeatureModel(node);
			result.setType("ps:fm");
		}
		else if ("ps:ccfm".equals(type) || ("ps:typemodel".equals(type))) {
			result = new FamilyModel(node);
		}
		else if ("ps:ccm".equals(type)) {
			result = new FamilyModel(node);
			result.setType("ps:ccfm");
		}
		else if ("ps:vdm".equals(type)) {
			result = new VariantDescriptionModel(node);
		}
		return result;
	}
	
	private static String getModelType(Node node) {
		// A Document is reduced to its root element, because the type attribute is read from that
		// element. Returns null when there is no type attribute.
		if (node instanceof Document) {
			node = ((Document) node).getDocumentElement();
		}
		String result = null;
		if ((node != null) && NodeEx.hasAttribute(node, "type")) {
			result = NodeEx.getAttribute(node, "type");
		}
		return result;
	}
	
	/**
	 * Returns the value of the attribute as a string
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @return the value as string of null if the attribute hasn't at least one constant
	 */
	public static String getPropertyValue(IPVElement element, String propertyName) {
		return getPropertyValue(element, propertyName, null);
	}

	/**
	 * Returns the value of the attribute as a string
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @param defaultValue the default value to return if the property 
	 * does not exist or if the first constant does not exist
	 * @return the value as string or the default
	 */
	public static String getPropertyValue(IPVElement element, String propertyName, String defaultValue) {
		String result = defaultValue;
		IPVProperty prop = element.getPropertyWithName(propertyName);
		if (prop != null) {
			IPVConstant constant = prop.getFirstConstant();
			if (constant != null) {
				result = constant.getValue();
			}
		}
		return result;
	}
	
	/**
	 * Returns all possible values of an property
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @return all possible values of an property
	 */
	public static Set<String> getPropertyValues(
			IPVElement element,
			String propertyName) {
		// Returns null when the property is missing and an empty set when it has no constants.
		// Equal contents collapse into one entry.
		Set<String> result = null;
		IPVProperty prop = element.getPropertyWithName(propertyName);
		if (prop != null) {
			result = new HashSet<String>();
			for (IPVConstant constant : prop.getConstantList()) {
				result.add(constant.getContent());
			}
		}
		return result;
	}

	/**
	 * Looks up the property for the element in the property model and tries to resolve it against
	 * the properties value model. The result is returned as string
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @param pvm the property value model containing the resolution
	 * @return the value or null if not found
	 */
	public static String getReferencePropertyValue(
			IPVElement element,
			String propertyName,
			IPVVariantModel pvm) {
		return getReferencePropertyValue(element, propertyName, pvm, null);
	}
	
	/**
	 * Looks up the property for the element in the property model and tries to resolve it against
	 * the properties value model. The result is returned as string
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @param pvm the property value model containing the resolution
	 * @param defaultValue the default to return if the property is not found
	 * @return the value or the default if not found
	 */
	public static String getReferencePropertyValue(
			IPVElement element,
			String propertyName,
			IPVVariantModel pvm,
			String defaultValue) {
		String result = defaultValue;
		// The property must exist on the element itself. The value is the first constant of the
		// matching property in the variant model; otherwise defaultValue is returned.
		if ((pvm != null) && (element != null)) {
			if (element.hasPropertyWithName(propertyName)) {
 				IPVProperty property = element.getPropertyWithName(propertyName);
				IPVProperty refProp = getReferenceProperty(property, pvm);
				if (refProp != null) {
					IPVConstant constant = refProp.getFirstConstant();
					if (constant != null) {
						result = constant.getContent();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Looks up the property for the element in the property model and tries to resolve it against
	 * the properties value model. The result is returned as a set of strings
	 * @param element the element where the attribute is searched
	 * @param propertyName the name of the attribute to be searched
	 * @param pvm the property value model containing the resolution
	 * @return the values or null if not found
	 */
	public static Set<String> getReferencePropertyValues(
			IPVElement element,
			String propertyName,
			IPVVariantModel pvm) {
		Set<String> result = null;
		if ((pvm != null) && (element != null)) {
			if (element.hasPropertyWithName(propertyName)) {
 				IPVProperty property = element.getPropertyWithName(propertyName);
				IPVProperty refProp = getReferenceProperty(property, pvm);
				if (refProp != null) {
					result = new HashSet<String>();
					for (IPVConstant constant : refProp.getConstantList()) {
						result.add(constant.getContent());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes the targets pointing to target from the relations of the element.
	 * All relations of the specified class are visited. This method will remove
	 * empty relations if the removeRelation is set to true.
	 * @param element the element to remove the relation from
	 * @param klass the class of the relation
	 * @param target the target object
	 * @param removeRelation true if relations should be removed if the relation has no 
	 * more targets
	 * @return the relation type of the removed target, null if none
	 */
	public static String removeTarget(Element element, String klass, ID target, boolean removeRelation) {
		// The relations are copied to an array first because removing the last target may also
		// remove its relation from the live list. Targets are matched on the element part of their
		// address only, so references to this ID from any model are removed. The result is the
		// type of the last relation a target was removed from.
		IPVRelations rels = element.getRelationsWithKlass(klass);
		String result = null;
		if (rels != null) {
			
			IPVRelation[] rl = rels.getRelationList().toArray(new IPVRelation[rels.getRelationList().size()]); 
			for (int i = 0; i < rl.length; i++) {
				String type = rl[i].getType();
				List<IPVTarget> targets = getTargetsOfClassWithType(element, klass, type);
				Iterator<IPVTarget> idx = targets.iterator();
				while (idx.hasNext()) {
					IPVTarget t = idx.next();
					if (target.toString().equals(TargetResolver.getElementPart(t.getTarget()))) {
						removeTarget(t, removeRelation);
						result = type;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the item just before a zero-based insertion index. Index 0 or an index past the end
	 * gives null, which means there is no predecessor.
	 */
	public static IPVIdentifiable getPreviousForInsert(List<? extends IPVIdentifiable> list, int targetIdx) {
		IPVIdentifiable result = null;
		if ((targetIdx > 0) && (targetIdx <= list.size())) {
			result = list.get(targetIdx - 1);
		}
		return result;
	}


	/**
	 * This method removes the target and if removeRelation is true 
	 * it removes the relation if the target was the last for the 
	 * specified relation
	 * @param target
	 * @param removeRelation
	 */
	private static void removeTarget(IPVTarget target, boolean removeRelation) {
		// Removes the relation itself only when asked to and when this was its last target, so
		// that no empty relation is left behind.
		Relation r = (Relation) target.getParentContainer();
		r.remTarget(target);
		if (removeRelation && !r.hasTargetList()) {
			Relations rs = (Relations) r.getParentContainer();
			rs.remRelation(r);
		}
	}
	
	/**
	 * @param value the value whose content is extracted
	 * @return the constant content or the first script of the value
	 */
	public static String getContent(IPVValue value) {
		// Returns the text of a constant or the first script of a calculation. Any other value, or
		// a calculation without a script, gives "".
		String result = "";
		if (value instanceof IPVConstant) {
			result = ((IPVConstant)value).getContent();
		}
		else {
			if (value instanceof IPVCalculate) {
				IPVScript s = ((IPVCalculate)value).getFirstScript();
				if (s != null) {
					result = s.getContent();
				}
			}
		}
		return result;
	}

	/**
	 * This method adds a new relation to the element. It also
	 * creates the relations container if it does not exists.
	 * This method will not create a new target for the relation.
	 * @param editElement the element where the relation should be added
	 * @param relation the new relation 
	 * @param klass the klass of the relation
	 */
	public static void addRelation(Element editElement, IPVRelation relation, String klass) {
		// The relations container for klass is created on demand, so callers need not check for
		// it.
		Relations rs = (Relations)editElement.getRelationsWithKlass(klass);
		if (rs == null) {
			rs = new Relations();
			rs.setKlass(klass);
			editElement.addRelations(rs);
		}
		rs.addRelation(relation);
	}

	
	/**
	 * Adds the specified description to the descriptable
	 * @param desc the description to add
	 * @param descriptable the descriptable 
	 */
	public static void addDesc(Desc desc, IPVDescriptable descriptable) {
		Descriptable edesc = new Descriptable(descriptable);
		edesc.addDesc(desc);
	}
	

	/**
	 * Removed the specified description from the descriptable
	 * @param desc the description to remove
	 * @param descriptable the descriptable 
	 */
	public static void remDesc(Desc desc, IPVDescriptable descriptable) {
		Descriptable edesc = new Descriptable(descriptable);
		edesc.remDesc(desc);
	}
	
	/**
	 * @param element the element whose description should be updated
	 * @param desc the description to set
	 */
	public static void setDescription(IPVDescriptable element, String desc) {
		// A null or empty desc removes the first description. Otherwise the description is created
		// if missing and added before its content is set.
		Desc descObject = (Desc) element.getFirstDesc();
		if (descObject == null && desc != null && desc.length() > 0) {
			descObject = new Desc();
			addDesc(descObject, element);
		}
		else {
			if ((descObject != null) && (desc == null || desc.length() == 0)) {
				remDesc(descObject, element);
			}
		}
		if (desc != null && desc.length() > 0) {
			descObject.setContent(desc);
		}
	}
	
	/**
	 * @param element the element whose description should be updated
	 * @param desc the description to set
	 * @param mimeType the mimetype of the description that should be set
	 * @param lang the language of the description to set
	 */
	public static void setDescription(IPVDescriptable element, String desc, String mimeType, String lang) {
		// Only a description matching both mimeType and lang is touched. A new one is created with
		// that mime type and language, and an empty text removes the matching description.
		Desc descObject = (Desc) getDesc(element, mimeType, lang);
		if (descObject == null && desc != null && desc.length() > 0) {
			descObject = new Desc();
			descObject.setLang(lang);
			descObject.setMimeType(mimeType);
			addDesc(descObject, element);
		}
		else {
			if ((descObject != null) && (desc == null || desc.length() == 0)) {
				remDesc(descObject, element);
			}
		}
		if (desc != null && desc.length() > 0) {
			descObject.setContent(desc);
		}
	}
	
	/**
	 * @param object the set of all descriptions
	 * @param mimetype the desired mimetype
	 * @param lang the desired language
	 * @return the description or null if no description matches
	 */
	public static IPVDesc getDesc(IPVDescriptable object, String mimetype, String lang) {
		IPVDesc result = null;
		List<IPVDesc> descs = object.getDescList();
		Iterator<IPVDesc> it = descs.iterator();
		while (it.hasNext() && result == null) {
			IPVDesc next = it.next();
			if (next.getMimeType().equals(mimetype) && next.getLang().equals(lang)) {
				result = next;
			}
		}
		return result;
	}
	

	/**
	 * @param element the element whose description is extracted
	 * @return the description from the element
	 */
	public static String getDescription(IPVDescriptable element) {
		IPVDesc desc = element.getFirstDesc();
		return desc == null?"":desc.getContent();
	}

	/**
	 * @param element the element whose description is extracted
	 * @param mimeType the mimetype of the desired description
	 * @param lang the language of the desired description
	 * @return the description from the element
	 */
	public static String getDescription(IPVDescriptable element, String mimeType, String lang) {
		IPVDesc desc = getDesc(element, mimeType, lang);
		return desc == null?"":desc.getContent();
	}

	
	/**
	 * Sets the specified vname for the element creating a new vname if needed
	 * or updating an existing one if an vname exists.
	 * @param element the element whose VName is set
	 * @param name the name to set
	 */
	public static void setVName(Element element, String name) {
		// Always overwrites the first vname. A new vname is created as utf-8 text/plain when none
		// exists.
		VName vname = (VName) element.getFirstVName();
		if (vname == null) {
			vname = new VName();
			vname.setEncoding("utf-8");
			vname.setMimeType("text/plain");
			element.addVName(vname);
		}
		vname.setContent(name);
	}
	
	/**
	 * Sets the specified vname for the element creating a new vname if needed
	 * or updating an existing one if an vname exists. An empty name removes
	 * the existing vname.
	 * @param element the element whose VName is set
	 * @param name the name to set
	 * @param lang the language of the vname that should be Set
	 * @return the vname that was set
	 */
	public static IPVVName setVName(Element element, String name, String lang) {
		// An empty name removes the vname for this language and returns null. Otherwise the vname
		// is created if missing and its content is set.
		VName vname = (VName) getVName(element, lang);
		if (vname == null && !name.equals("")) {
			vname = new VName();
			vname.setLang(lang);
			vname.setEncoding("utf-8");
			vname.setMimeType("text/plain");
			element.addVName(vname);
		}
		else if (vname != null && name.equals("")){
			element.remVName(vname);
			vname = null;
		}
		if (vname != null) {
			vname.setContent(name);
		}
		return vname;
	}
	
	/**
	 * Returns the vname with the specified language
	 * @param element the element whose vname is needed
	 * @param lang the language of the desired vname
	 * @return the vname or null if not found
	 */
	public static IPVVName getVName(IPVElement element, String lang) {
		IPVVName vname = null;
		Iterator<IPVVName> it = element.getVNameList().iterator();
		while (it.hasNext() && vname == null) {
			IPVVName next = it.next();
			if (next.getLang().equals(lang)) {
				vname = next;
			}
		}
		return vname;
	}
	
	/**
	 * This method looks for the relation with class klass and type in the element
	 * and ensures that there is a relation to the target. If no relation
	 * with the target is found a new relation is created with the provided class.
	 * The relation is created as a local relation within the local model.
	 * 
	 * @param element the element where the relation is created
	 * @param klass the class of the relation
	 * @param type the type of the relation
	 * @param target the target to point to
	 * @param singleRelation true if an existing relation of the type should be
	 * reused for the new target
	 * @return the target that was found or created
	 */
	public static Target ensureLocalRelationTo(Element element, String klass, String type, ID target, boolean singleRelation) {
		return ensureRelationTo(element, klass, type, null, target, singleRelation);
	}

	/**
	 * This method looks for the relation with class klass and type in the element
	 * and ensures that there is a relation to the target. If no relation
	 * with the target is found a new relation is created with the provided class.
	 * The relation is created as a remote relation if the targetModelPart is not
	 * null.
	 * 
	 * @param element the element where the relation is created
	 * @param klass the class of the relation
	 * @param type the type of the relation
	 * @param targetModelPart the part of the target address that points to the target model
	 * @param targetElementPart the part of the target address that points to target element
	 * @param singleRelation true if an existing relation of the type should be
	 * reused for the new target
	 * @return the target that was found or created
	 */
	public static Target ensureRelationTo(
			Element element,
			String klass,
			String type,
			ID targetModelPart,
			ID targetElementPart,
			boolean singleRelation) {
		// An existing target counts as found when its element part matches. When targetModelPart
		// is null, any model part is accepted; otherwise the model part must match too. If none is
		// found, a new target is created whose address uses "." as the model part for local
		// targets. With singleRelation, it goes into the first relation of the same type;
		// otherwise every new target gets its own relation. The relations container for klass is
		// created when missing.
		List<IPVTarget> targets = getTargetsOfClassWithType(element, klass, type);
		Target result = null;
		boolean found = false;
		Iterator<IPVTarget> idx = targets.iterator();
		while (!found && idx.hasNext()) {
			Target t = (Target) idx.next();
			String tid = TargetResolver.getElementPart(t.getTarget());
			String mid = TargetResolver.getModelPart(t.getTarget());
			found = targetElementPart.toString().equals(tid) 
					&&
					(targetModelPart == null || targetModelPart.toString().equals(mid)); 
			
			if (found) {
				result = t;
			}
		}
		if (!found) {
			Relations r = (Relations) element.getRelationsWithKlass(klass);
			if (r == null) {
				r = new Relations();
				r.setKlass(klass);
				element.addRelations(r);
			}
			Relation rel = null;
			if (singleRelation) {
				List<IPVRelation> lr = r.getRelationList();
				Iterator<IPVRelation> idx1 = lr.iterator();
				while (rel == null && idx1.hasNext()) {
					IPVRelation pr = idx1.next();
					if (pr.getType().equals(type)) {
						rel = (Relation) pr;
					}
				}
			}
			if (rel == null) {
				rel = new Relation();
				rel.setType(type);
				r.addRelation(rel);
			}
			result = new Target();
			result.setContent(TargetResolver.createTarget(targetModelPart == null ? "." : targetModelPart.toString() , targetElementPart.toString()));
			rel.addTarget(result);
		}
		return result;
	}
	

	/**
	 * Returns true if there are targets for the relations of the 
	 * specified class and type at the element
	 * @param element the element to be tested
	 * @param klass the class of the relation
	 * @param type the type of the relation
	 * @return true if any return targets, false otherwise
	 */
	public static boolean hasTargetsOfClassWithType(IPVElement element, String klass, String type) {
		boolean result = false;
		IPVRelations rels = element.getRelationsWithKlass(klass);
		if (rels != null) {
			List<IPVRelation> relations = rels.getRelationList();
			Iterator<IPVRelation> idx = relations.iterator();
			// Stops at the first relation with the matching type, or any type for "*", that has at
			// least one target.
			while (idx.hasNext() && !result) {
				IPVRelation r = idx.next();
				if (type.equals("*") || r.getType().equals(type)) {
					List<IPVTarget> targets = r.getTargetList();
					result = !targets.isEmpty();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the property that the variant model holds for the given property
	 * @param property the property of an element
	 * @param model the variant model
	 * @return the referencing property or null if not found
	 */
	public static IPVProperty getReferenceProperty(IPVProperty property, IPVVariantModel model) {
		return getReferenceProperty(property, new IPVVariantModel[] {model});
	}

	/**
	 * Returns the property that the first of the variant models holds for the given property
	 * @param property the property of an element
	 * @param models the variant models to search
	 * @return the referencing property or null if not found
	 */
	public static IPVProperty getReferenceProperty(IPVProperty property, IPVVariantModel[] models) {
		// The variant element stores the selected value under a property named by the target
		// address built from the model ID and the property ID. The first variant model holding
		// such a property wins, and null entries in the array are skipped. Properties whose
		// container is not an element, or whose element has no model, give null.
		IPVProperty prop = null;
		Object parent = property.getParentContainer();
		if (parent instanceof IPVElement) {
			IPVElement element = (IPVElement) parent;
			IPVModel model = element.getModelContainer();
			if (model != null) {
				for (IPVVariantModel vModel : models) {
					if (vModel != null) {
						IPVVariantElement vElem = vModel.getSelectionOfReference(element);
						if (vElem != null) {
							String propRef = TargetResolver.createTarget(model.getID(), property.getID());
							if (vElem.hasPropertyWithName(propRef)) {
								prop = vElem.getPropertyWithName(propRef);
								return prop;
							}
						}
					}
				}
			}
		}
		return prop;
	}

	/**
	 * Returns the relations to the specified target id of the given klass 
	 * @param element the element
	 * @param klass the classes of the relations to be checked
	 * @param id the is of the target to check
	 * @return the relations that match, never null, but might be empty
	 */
	public static List<IPVRelation> getRelationsWithTargetRef(IPVElement element, String klass, ID id) {
		// With a model container, the relation IDs come from the TargetRelationCacheObject for
		// klass and id, and IDs without a matching relation are dropped. Without a model, targets
		// are scanned and compared by element part. The break adds each relation at most once,
		// even when several of its targets match.
		List<IPVRelation> result = new ArrayList<IPVRelation>();
		if (element != null) {
			if (element.getModelContainer() != null) {
				Set<ID> rids = TargetRelationCacheObject.getObject(element).get(klass, id);
				for (ID rid: rids) {
					IPVRelation relation = element.getRelationOfKlassWithID(klass, rid);
					if (relation != null) {
						result.add(relation);
					}
				}
			}
			else {
				List<IPVRelation> relations = element.getRelationListOfKlass(klass);
				for (IPVRelation rel: relations) {
					List<IPVTarget> targets = rel.getTargetList();
					for (IPVTarget t: targets) {
						if (t.getElementPart().equals(id.toString())) {
							result.add(rel);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public static IPVTarget getTargetWithRef(IPVElement element, String klass, ID id) {
		IPVTarget result = null;
		if (element != null) {
			IPVRelations rels = element.getRelationsWithKlass(klass);
			if (rels != null) {
				List<IPVRelation> relations = rels.getRelationList();
				Iterator<IPVRelation> idx = relations.iterator();
				while (idx.hasNext() && result == null) {
					IPVRelation rel = idx.next();
					List<IPVTarget> targets = rel.getTargetList();
					Iterator<IPVTarget> idy = targets.iterator();
					while (idy.hasNext() && result == null) {
						IPVTarget target = idy.next();
						String ref = target.getContent();
						// Both sides are reduced to their element part, so id may be a plain
						// element ID or a full target address. The first matching target in
						// relation order is returned.
						if (TargetResolver.getElementPart(ref).equals(TargetResolver.getElementPart(id.toString()))) {
							result = target;
						}						
					}
				}
			}
		}
		return result;
	}
	
	public static List<IPVTarget> getRelationTargets(IPVElement element, String klass, String type) {
		List<IPVTarget> result = new ArrayList<IPVTarget>();
		if (element != null) {
			// Unlike getRelationsWithKlass, this visits every relations container whose class
			// equals klass and collects their targets.
			List<IPVRelations> relations = element.getRelationsList();
			Iterator<IPVRelations> idx = relations.iterator();
			while (idx.hasNext()) {
				IPVRelations rels = idx.next();
				if (rels.getKlass().equals(klass)) {
					List<IPVRelation> rs = rels.getRelationList();
					Iterator<IPVRelation> idy = rs.iterator();
					while (idy.hasNext()) {
						IPVRelation r = idy.next();
						if (("*".equals(type)) || (r.getType().equals(type))) {
							List<IPVTarget> targets = r.getTargetList();
							result.addAll(targets);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Constructs a configspace for a csLink, which is an element defining
	 * where to find a configuration. The implementation looks for the
	 * property with the name ps:configspacepath that specifies a path.
	 * 
	 * @param csLink the link to a configspace
	 * @return the configspace or null if no configspace path was found
	 */
	public static ConfigSpace getConfigSpaceForCSLink(IPVElement csLink) throws CoreException {
		// A missing ps:configspacepath property gives null without looking up a config space.
		String path = ModelLogic.getPropertyValue(csLink, "ps:configspacepath");
		ConfigSpace result = null;
		if (path != null) {
			IPVModel m = csLink.getModelContainer();
			result = ModelFinder.getConfigSpace(m, path);
		}
		return result;
	}

	public static InputStream prepareInputStream(InputStream stream) throws IOException {
		// Peeks at the first two bytes and pushes them back, so whichever stream is returned still
		// starts at the first byte. The pushback size of 10 only has to cover those two bytes.
		PushbackInputStream pstream = new PushbackInputStream(stream, 10);
		byte header[] = new byte[2];
		pstream.read(header);
		pstream.unread(header);
		// gzip magic number
		if (header[0] == (byte) 0x1f && header[1] == (byte) 0x8b) {
			stream = new GZIPInputStream(pstream);
		}
		else {
			stream = pstream;
		}
		return stream;
	}

	/**
	 * compmode is the caller's default. A model property ps:compression:mode overrides it when its
	 * first constant parses as an integer, and a non-numeric value keeps the default. Any value
	 * above 0 wraps the stream in gzip. For example, a default of 0 with the property set to "1"
	 * gives a gzip stream, while "-1" or "0" leaves the stream unchanged.
	 */
	public static OutputStream prepareOutputStream(OutputStream stream, IPVModel model, int compmode) throws IOException {
		if (model.hasPropertyWithName("ps:compression:mode")) {
			IPVProperty p = model.getPropertyWithName("ps:compression:mode");
			if (p.hasConstantList()) {
				try {
					compmode = Integer.parseInt(p.getFirstConstant().getContent());
				}
				catch (NumberFormatException e) {
					// not a number
				}
			}
		}
		if (compmode > 0) {
			stream = new GZIPOutputStream(stream);
		}
		return stream;
	}
	
	public static PVModel createLocalModel(InputStream stream) throws CoreException {
		PVModel result = null;
		try {
			stream = prepareInputStream(stream);
			// The pushback size of 1000 must be at least the 500 bytes that noPatchingNeeded
			// unreads, otherwise unread throws an IOException. The wrapped stream is already
			// gunzipped, so the header check sees XML text rather than compressed bytes.
			PushbackInputStream pstream = new PushbackInputStream(stream, 1000);
			if (noPatchingNeeded(pstream)) {
				PulledReader pr = new PulledReader(pstream);
				result = (PVModel) pr.readModel();
			}
			else {
				// Patching path: the whole document is parsed into a DOM, upgraded by
				// ModelPatcher, and then built by the type-based factory. A type that the factory
				// does not know gives a null result rather than an exception.
				DocumentEx docEx = new DocumentEx(pstream);
				Document doc = docEx.getDoc();
				doc = ModelPatcher.patch(doc);
				result = ModelLogic.createLocalModel(doc);
			}
		}
		catch (Exception e) {
			// Every failure leaves this method as a CoreException. Other exceptions are replaced
			// by one with code 69921, and only their message is passed on.
			if (!(e instanceof CoreException)) {
				e = CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL, e.getMessage());
			}
			throw (CoreException) e;
		}
		return result;
	}

	/**
	 * Decides from the start of the stream whether the model can be read directly. Up to 500 bytes
	 * are read, pushed back, and searched for the version 1.5 or 1.6 marker. A single read may
	 * return fewer than 500 bytes, and then only those bytes are searched. Any other version, or
	 * no marker at all, means the document goes through the patching path.
	 */
	private static boolean noPatchingNeeded(PushbackInputStream pstream) throws IOException {
		byte header[] = new byte[500];
		int len = pstream.read(header);
		if (len > 0) {
			pstream.unread(header, 0, len);
		}
		String sheader = len > 0 ? new String(header, 0, len) : "";
		boolean uptodate = sheader.contains(CURRENT);
		if (!uptodate) {
			uptodate = sheader.contains(MODEL16);
		}
		return uptodate;
	}

	


}
