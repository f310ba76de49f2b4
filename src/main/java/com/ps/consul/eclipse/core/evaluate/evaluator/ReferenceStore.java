package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores selection references for use while evaluating a variation model. This
 * store indexes every element within the collected models so that the
 * verifier and other components can easily query information about elements and
 * properties.
 * <p>
 * It can also collect elements from an IVariantResult.
 * <p>
 */
public class ReferenceStore {

  /**
   * One entry per stored element. The properties map is keyed by property name, and the first
   * property added under a name is kept.
   */
  private class ElementStoreEntry {

    public ElementStoreEntry() {
    }

    public IPVElement element = null;
    public Map<String, IPVProperty> properties = new HashMap<String, IPVProperty>();

  }

  /**
   * Map of element names to their IDs
   */
  private Map<String, String> m_ElementName2ID = new HashMap<String, String>();

  /**
   * Map of element IDs to the element and its properties
   */
  protected Map<String, ElementStoreEntry> m_ID2Element = new HashMap<String, ElementStoreEntry>();

  /**
   * Map property/constant IDs to the property/constant
   */
  private Map<String, IPVProperty> m_ID2Property = new HashMap<String, IPVProperty>();

  /**
   * Indexed map of all models encountered and their name / ID pair.
   */
  private Map<String, IPVModel> m_ModelMap = new HashMap<String, IPVModel>();

  /**
   * The variant model in this store.
   */
  private IPVVariantModel m_Vdm = null;

  /**
   * Create an empty store;
   */
  public ReferenceStore() {
  }

  /**
   * Copy-constructor
   * 
   * @param other The store to copy the indices from.
   */
  public ReferenceStore(ReferenceStore other) {
    // The entries are shared with other, not duplicated, so later changes to an entry's property
    // map show in both stores. m_Vdm is not carried over and stays null here.
    this.m_ElementName2ID.putAll(other.m_ElementName2ID);
    this.m_ID2Element.putAll(other.m_ID2Element);
    this.m_ID2Property.putAll(other.m_ID2Property);
    this.m_ModelMap.putAll(other.m_ModelMap);

  }

  /**
   * Create a store from a list of selectable models.
   * 
   * @param models Any models that will be referenced in an expression.
   */
  public ReferenceStore(IPVModel[] models) {
    ReferenceCollector collector = new ReferenceCollector(this);
    collector.collect(models);

    for (IPVModel model : models) {
      // Every model of type "ps:vdm" is cast to IPVVariantModel. If several are given, the last
      // one becomes the store's vdm.
      if (model.getType().equals("ps:vdm")) {
        this.setVdm((IPVVariantModel) model);
      }
    }
  }

  /**
   * Create a store from a list of selectable models.
   * 
   * @param models Any models that will be referenced in an expression.
   */
  public ReferenceStore(List<IPVModel> models) {
    ReferenceCollector collector = new ReferenceCollector(this);
    collector.collect(models);

    for (IPVModel model : models) {
      // Same rule as the array form: the last "ps:vdm" model wins.
      if (model.getType().equals("ps:vdm")) {
        this.setVdm((IPVVariantModel) model);
      }
    }
  }

  /**
   * Create a store from an IVariantResult.
   * <p>
   * Add each element contained in the result to the store and also cache all
   * property values.
   * </p>
   * 
   * @param models
   * @param result
   */
  public ReferenceStore(List<IPVModel> models, IVariantResult result) {
    // A null result leaves the store empty. Models are indexed only through elements the result
    // contains, and no vdm is set.
    if (result != null) {
      for (IPVModel model : models) {
        for (IPVElement element : model.getElementList()) {
          this.collectElement(element, result);
        }
      }
    }
  }

  /**
   * Store the vdm for use later.
   * <p>
   * Protected as it is not a good idea for anything other than initialization
   * code to use this method.
   * </p>
   * 
   * @param vdm
   */
  protected void setVdm(IPVVariantModel vdm) {
    this.m_Vdm = vdm;
  }

  /**
   * Add an element to the store. This will update all indices associated with
   * elements.
   * 
   * @param element
   */
  public void addElement(IPVElement element) {
    // Each new element is indexed under its bare ID and under "modelID/elementID", and its name
    // under the bare name and "modelName.elementName". For example, element A with ID e1 in model
    // M with ID m1 gives keys e1, m1/e1, A and M.A.
    IPVModel model = element.getModelContainer();
    String modelID = model != null ? model.getID().toString() : null;
    String elementID = element.getID().toString();

    ElementStoreEntry eentry = this.m_ID2Element.get(elementID);
    // A repeated element ID keeps the first entry and its name mappings. Two elements sharing a
    // bare name leave the bare name pointing at the later one, while the qualified names stay
    // distinct.
    if (eentry == null) {
      eentry = new ElementStoreEntry();
      eentry.element = element;
      this.m_ID2Element.put(elementID, eentry);
      this.m_ElementName2ID.put(element.getName(), elementID);

      if (modelID != null) {
        this.m_ID2Element.put(modelID + "/" + elementID, eentry);
        this.m_ElementName2ID.put(model.getName() + "." + element.getName(), elementID);
      }
    }

    // The model is registered even when the element was already known, because it may not have
    // been indexed yet.
    if (model != null) {
      if (this.getModel(modelID) == null) {
        this.addModel(model);
      }
    }
  }

  /**
   * Add a property to the store and associate it with the specified IPVElement.
   * <p>
   * Only elements already in the store are considered. A property whose name
   * is already known for the element is not replaced.
   * </p>
   * 
   * @param element The element the property belongs to.
   * @param property The property in the table.
   */
  public void addProperty(IPVElement element, IPVProperty property) {
    // Properties of elements not yet in the store are dropped and are not indexed by ID either.
    ElementStoreEntry eentry = this.m_ID2Element.get(element.getID().toString());
    if (eentry != null) {
      if (!eentry.properties.containsKey(property.getName())) {
        eentry.properties.put(property.getName(), property);
      }

      // Runs even when the name was already taken on the element, so the property is still
      // reachable by its ID.
      this.addPropertyAndConstants(element.getModelContainer(), property);
    }
  }

  private void addPropertyAndConstants(IPVModel model, IPVProperty property) {
    // The first property with a given ID wins. It is indexed under the bare ID and, when the model
    // is known, under "modelID/propertyID".
    if (!this.m_ID2Property.containsKey(property.getID().toString())) {
      this.m_ID2Property.put(property.getID().toString(), property);

      if (model != null) {
        this.m_ID2Property.put(model.getID().toString() + "/" + property.getID().toString(), property);
      }
    }
  }

  /**
   * Get the name of the model with the specified model ID.
   * 
   * @param modelID The ID to search.
   * @return The name of the model, or null if the model could not be found.
   */
  public String getModelName(String modelID) {
    IPVModel model = this.m_ModelMap.get(modelID);

    return model != null ? model.getName() : null;
  }

  /**
   * Get the name of the element with the specified element ID.
   * 
   * @param elementID The ID of the element.
   * @return The full name of the element, or null if the element could not be
   *         found.
   */
  public String getElementName(String elementID) {

    // Both the bare and the "modelID/elementID" key reach the same entry. The result is
    // model-qualified whenever the element has a model.
    ElementStoreEntry entry = this.m_ID2Element.get(elementID);
    if (entry != null) {

      IPVModel model = entry.element.getModelContainer();

      if (model == null) {
        return entry.element.getName();
      }
      else {
        return model.getName() + "." + entry.element.getName();
      }
    }

    return null;
  }

  /**
   * Get the ID of the element with the specified name.
   * 
   * @param name The name to search.
   * @return The ID of the element with the specified name.
   */
  public String getElementID(String name) {
    return this.m_ElementName2ID.get(name);
  }

  /**
   * Get the ID of the model with the specified name.
   * 
   * @param name The name of the model.
   * @return The ID of the model with the specified name. Null if not known.
   */
  public String getModelID(String name) {
    IPVModel model = this.m_ModelMap.get(name);

    return model != null ? model.getID().toString() : null;
  }

  /**
   * Check if a model with a given ID is known to the store.
   * 
   * @param modelID The ID to search.
   * @return True when a model with a specified ID exists, false otherwise.
   */
  public boolean hasModelWithID(String modelID) {
    return this.m_ModelMap.containsKey(modelID);
  }

  /**
   * Check if an element with a given ID is known to the store.
   * 
   * @param elementID The ID to search.
   * @return True when an element with a specified ID exists, false otherwise.
   */
  public boolean hasElementWithID(String elementID) {
    return this.m_ID2Element.containsKey(elementID);
  }

  /**
   * Check if an element with a given name is known to the store.
   * 
   * @param elementName The name of the element.
   * @return True when an element with a specified name exists, false otherwise.
   */
  public boolean hasElementWithName(String elementName) {
    return this.m_ElementName2ID.containsKey(elementName);
  }

  /**
   * Check if a property with a given ID exists.
   * 
   * @param propertyID The ID to search.
   * @return True when a property with the specified ID exists, false otherwise.
   */
  public boolean hasPropertyWithID(String propertyID) {
    return this.m_ID2Property.containsKey(propertyID);
  }

  public IPVProperty getPropertyWithID(String propertyID) {
    return this.m_ID2Property.get(propertyID);
  }

  /**
   * Check if a property with a given name exists for the element or model
   * specified by the elementOrModelID.
   * 
   * @param elementOrModelID The ID of the element or model to be searched.
   * @param propertyName The name of the property to search for.
   * @return True if the property exists on the specified element, false
   *         otherwise.
   */
  public boolean hasPropertyWithName(String elementOrModelID, String propertyName) {
    if (this.getPropertyWithName(elementOrModelID, propertyName) != null) {
      return true;
    }

    return false;
  }

  /**
   * Get the property with a given name for the element or model
   * specified by the elementOrModelID.
   * 
   * @param elementOrModelID The ID of the element or model to be searched.
   * @param propertyName The name of the property to search for.
   * @return The property as a IPVProperty, or null if no such property exists.
   */
  public IPVProperty getPropertyWithName(String elementOrModelID, String propertyName) {
    // Element keys are checked before model keys. If an element entry exists but lacks the
    // property, null is returned without trying a model. m_ModelMap also holds model names, so a
    // model name works here too.
    ElementStoreEntry eentry = this.m_ID2Element.get(elementOrModelID);
    if (eentry != null) {
      return eentry.properties.get(propertyName);
    }
    else {
      IPVModel model = this.m_ModelMap.get(elementOrModelID);
      if (model != null) {
        if (model.hasPropertyWithName(propertyName)) {
          return model.getPropertyWithName(propertyName);
        }
      }
    }

    return null;
  }

  /**
   * Alias for hasElementWithName. This allows the store to be used in certain
   * visitors (in conjunction with hasPropertyForName for example).
   * 
   * 
   * @param name The name to search for.
   * @return True of an element with the specified name exists, false otherwise.
   * @see #hasElementWithName(String)
   */
  public boolean hasName(String name) {
    return this.hasElementWithName(name);
  }

  /**
   * Alias for hasElementWithID. This allows the store to be used in certain
   * visitors (in conjunction with hasPropertyForName for example).
   * 
   * 
   * @param id The ID to search for.
   * @return True of an element with the specified ID exists, false otherwise.
   * @see #hasElementWithID(String)
   */
  public boolean hasID(String id) {
    return this.hasElementWithID(id);
  }

  /**
   * Has the specified property for a specified element or model, looked up by
   * its name.
   * 
   * @param name The name of the element/model to check.
   * @param pname The name of the property to check for.
   * @return True if the specified element/model has the specified property,
   *         false otherwise.
   */
  public boolean hasPropertyForName(String name, String pname) {
    // Element names take precedence over model names. getModelID also accepts a model ID, since
    // models are indexed by both.
    String elementID = this.getElementID(name);
    if (elementID != null) {
      return this.hasPropertyWithName(elementID, pname);
    }
    else {
      String modelID = this.getModelID(name);
      if (modelID != null) {
        return this.hasPropertyWithName(modelID, pname);
      }
    }

    return false;
  }

  /**
   * Has the specified property for a specified element or model, looked up by
   * its ID.
   * 
   * @param id The ID of the element/model to check.
   * @param name The name of the property to check for.
   * @return True if the specified element/model has the specified property,
   *         false otherwise.
   */
  public boolean hasPropertyForID(String id, String name) {
    return this.hasPropertyWithName(id, name);
  }

  /**
   * Checks whether a property exists for an element/model or specified symbol.
   * 
   * @param symbol An element/model ID or name.
   * @param name The name of the property to search for.
   * @return True if the property exists, false otherwise.
   */
  public boolean hasPropertyForSymbol(String symbol, String name) {
    if (this.hasPropertyForName(symbol, name) || this.hasPropertyForID(symbol, name)) {
      return true;
    }

    return false;
  }

  /**
   * Get a property for a specified element or model, looked up by its name.
   * 
   * @param name The name of the element/model to check.
   * @param pname The name of the property to check for.
   * @return The property if it exists on the element or model, or null if the
   *         property does not exist.
   */
  public IPVProperty getPropertyForName(String name, String pname) {
    String elementID = this.getElementID(name);
    if (elementID != null) {
      return this.getPropertyWithName(elementID, pname);
    }
    else {
      String modelID = this.getModelID(name);
      if (modelID != null) {
        return this.getPropertyWithName(modelID, pname);
      }
    }

    return null;
  }

  /**
   * Get a property for a specified element or model, looked up by its ID.
   * 
   * @param id The ID of the element/model to check.
   * @param name The name of the property to check for.
   * @return The property if it exists on the element or model, or null if the
   *         property does not exist.
   */
  public IPVProperty getPropertyForID(String id, String name) {
    return this.getPropertyWithName(id, name);
  }

  /**
   * Get a property for an element/model or specified symbol.
   * 
   * @param symbol An ID or name of an element or model.
   * @param name The name of the property to check for.
   * @return The property if it exists on the element or model, or null if the
   *         property does not exist.
   */
  public IPVProperty getPropertyForSymbol(String symbol, String name) {
    // Lookup by name is tried first, and by ID only when that finds nothing.
    IPVProperty prop = this.getPropertyForName(symbol, name);
    if (prop == null) {
      prop = this.getPropertyForID(symbol, name);
    }

    return prop;
  }

  /**
   * Adds the element and its property values if the result contains the
   * element.
   * 
   * @param element The element to add properties for.
   * @param result The IVariantResult that contains the properties.
   */
  private void collectElement(IPVElement element, IVariantResult result) {
    if (result.hasElement(element.getID())) {

      this.addElement(element);

      this.collectProperties(element, result);
    }
  }

  /**
   * Collect every property of this element.
   * 
   * @param element
   * @param result
   */
  private void collectProperties(IPVElement element, IVariantResult result) {
    // Each attribute is copied and the copy's values are replaced by the result's values, one
    // Constant of the property's type per string. A result listing "1" and "2" yields two
    // constants. Attributes with no values in the result are skipped.
    for (IPVProperty p : ModelLogic.getAllAttributes(element)) {
      Collection<String> values = result.getValueListForProperty(element.getID(), p.getID());
      if (values != null && !values.isEmpty()) {
        Property rp = new Property(p);
        deleteAllValues(rp);
        for (String value : values) {
          collectValue(rp, value);
        }

        addProperty(element, rp);
      }

    }

  }

  private void collectValue(Property rp, String value) {
    Constant c = new Constant();
    c.setType(rp.getType());
    c.setContent(value);
    rp.addValue(c);

  }

  private void deleteAllValues(Property rp) {
    // The loop ends only because remValue shrinks the value list.
    while (!rp.getValueList().isEmpty()) {
      rp.remValue(rp.getFirstValue());
    }
  }

  /**
   * Add a model to the index.
   * 
   * @param model The model to store.
   */
  protected void addModel(IPVModel model) {
    // IDs and names share one key space, so a model name equal to another model's ID replaces that
    // entry. Empty names are not indexed.
    this.m_ModelMap.put(model.getID().toString(), model);
    if (model.getName().length() > 0) {
      this.m_ModelMap.put(model.getName(), model);
    }
  }

  /**
   * Get the model identified by the specified symbol. If the symbol is either a
   * name or an ID then the correct backing model will be returned.
   * 
   * @param symbol The ID or name of the node.
   * @return The IPVModel that is identified by that symbol, or null if the
   *         symbol is invalid.
   */
  public IPVModel getModel(String symbol) {
    return this.m_ModelMap.get(symbol);
  }

  /**
   * Get the element by name or ID.
   * 
   * @param symbol The ID or name of the element.
   * @return The given element, or null if the symbol is invalid.
   */
  public IPVElement getElement(String symbol) {
    // The symbol is tried as an ID first, then as an element name.
    ElementStoreEntry entry = this.m_ID2Element.get(symbol);
    if (entry == null) {
      entry = this.m_ID2Element.get(this.getElementID(symbol));
    }

    return entry != null ? entry.element : null;
  }

  /**
   * Get the selection state for the element or variable specified by symbol.
   * <p>
   * Values returned: ps:unselected, ps:selected, ps:excluded, ps:nonselectable.
   * </p>
   * <p>
   * Unresolved variables are always unselected.
   * </p>
   * 
   * @param symbol
   * @return A string representing the state of the element or variable.
   */
  public String getSelectionState(String symbol) {
    String state = "ps:unselected";
    // First see, if this is an element and if it is part of
    // the result.
    if (this.getElement(symbol) != null) {
      state = "ps:selected";
    }
    else {
      if (this.m_Vdm != null) {
        IPVVariantElement ve = this.m_Vdm.getSelectionOfReference(symbol);
        if (ve != null) {
          int sel = ve.getSelection();
          // Only 4 and 8 change the state. Every other value, a missing vdm entry or a missing vdm
          // leaves "ps:unselected".
          if (sel == VariantElementState.EXCLUSION) {
            state = "ps:excluded";
          }
          else if (sel == VariantElementState.NONSELECTION) {
            state = "ps:nonselectable";
          }
        }
      }
    }

    return state;
  }

  /**
   * Get the selector for the element or variable specified by symbol.
   * 
   * <p>
   * Elements in the store without an explicit selection get "ps:auto";
   * otherwise, if nothing is known, "none" is returned.
   * </p>
   * 
   * @param symbol
   * @return The selector of the element or variable.
   */
  public String getSelector(String symbol) {
    String selector = "none";

    // Without a vdm, the selector is always "none", even for stored elements. A vdm entry's
    // selector takes precedence over "ps:auto".
    if (this.m_Vdm != null) {
      IPVVariantElement ve = this.m_Vdm.getSelectionOfReference(symbol);
      if (ve != null) {
        return ve.getSelector();
      }
      else if (this.getElement(symbol) != null) {
        selector = "ps:auto";
      }
    }

    return selector;
  }

  /**
   * Returns null when the symbol is not a stored element. Otherwise only relations of class
   * "ps:dependencies" are returned.
   */
  public List<IPVRelation> getRelations(String symbol) {
    List<IPVRelation> result = null;

    IPVElement e = this.getElement(symbol);
    if (e != null) {
      result = e.getRelationListOfKlass("ps:dependencies");
    }

    return result;
  }

}
