package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.ui.Messages;
import com.ps.xml.ID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Component representation in UI are special and this shall be centralized and reflected here.</p>
 *
 */
public class ComponentValueProvider
 extends ValueProvider
 implements IModelStateListener
{
  private IValueProvider m_SourceProv = null;
  private IValueProvider m_AttrProv = null;

  public ComponentValueProvider ()
  {
    super();
    m_SourceProv = ModelLogic.SOURCE_LABEL_PROVIDER;
    m_AttrProv = new AttributeValueProvider();
  }

  private static ComponentValueProvider m_Prov = null;

  public static ComponentValueProvider getInstance ()
  {
    if (m_Prov == null) {
      m_Prov = new ComponentValueProvider();
    }
    return m_Prov;
  }

  private String getSourceText (IPVElement elem)
  {
    return m_SourceProv.getValue (elem);
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
   */
  public String getValue (Object obj)
  {
    // Objects that are not elements give an empty string.
    String result = "";
    if (obj instanceof IPVElement) {
      IPVElement elem = (IPVElement) obj;

      // If we have a cache -> use it
      result = getLabelCache (elem).get (elem.getID());

      // On a cache miss the label is computed. References are never stored, so their labels are
      // rebuilt on every call.
      if (result == null) {
        result = getText_NoCache (obj);

        // references are not cached
        if ( (! (obj instanceof IPVElementReference)))
          getLabelCache (elem).put (elem.getID(), result);
      }
    }
    return result;
  }

  /**
   * Elements without a model container get a new map on every call, so their labels are never
   * kept.
   */
  private Map<ID, String> getLabelCache (IPVElement elem)
  {
    if (elem.getModelContainer() != null) {
      return getLabelCache (elem.getModelContainer());
    }
    return new HashMap<ID, String>();
  }

  /**
   * Keeps one label map per model, stored in the model's cache under this class name. Creating the
   * map also registers this provider as a state listener so the map can be cleared later. The
   * method is synchronized so that concurrent first calls do not create and register twice.
   */
  private synchronized Map<ID, String> getLabelCache (IPVModel model)
  {
    Map<ID, String> map = (Map<ID, String>) model.getCache().get (this.getClass().toString());
    if (map == null) {
      map = Collections.<ID, String> synchronizedMap (new HashMap<ID, String>());
      model.getCache().put (this.getClass().toString(), map);
      model.addStateListener (this);
    }
    return map;
  }

  /**
   * Families and plain components show only their name, and sources use the source label provider.
   * Everything else gets its type as a prefix, e.g. "ps:part: Motor".
   */
  public String getText_NoCache (Object obj)
  {
    // The cast requires an IPVElement; any other object throws ClassCastException.
    IPVElement elem = (IPVElement) obj;
    String result = "";

    String klass = elem.getKlass();
    String type = elem.getType();

    if ( klass.equals ("ps:component") && type.equals ("ps:component") || klass.equals ("ps:family")
    // Regular Components and Families are only named!
    )
    {
      // Don't care about prefix or anything
      result = getNamePart (elem);
    }
    else if (klass.equals ("ps:source")) {
      result = getSourceText (elem);
    }
    else {
      // add type name
      result = elem.getType() + ": " + getNamePart (elem);
    }

    return result;
  }

  /**
   * Name fallback order: visible name, then name, then attribute value, then the first constant of
   * a non-runtime property, then a fixed message.
   */
  private String getNamePart (IPVElement elm)
  {
    String name = elm.getVName();
    if (name.length() == 0) {
      name = elm.getName();
    }
    if (name.length() == 0) {
      // If no name is available go for the attribute value
      name = m_AttrProv.getValue(elm);
      if (name == null) {
        // If no attribute value is available go for normal constants
        name = getNameFromProperty (elm);

        if (name == null) {
          name = Messages.ComponentValueProvider_2;
        }
      }
    }
    return name;

  }

  /**
   * Searches for a constant in any non-runtime property value and returns its contents
   * if found.
   * @param elm
   * @return
   */
  private String getNameFromProperty (IPVElement elm)
  {
    String name = null;
    Iterator<IPVProperty> idx = elm.getPropertyList().iterator();
    // Stops at the first property that has constants and is not in the runtime set. If there is
    // none, the result is null.
    while (idx.hasNext() && name == null) {
      IPVProperty p = idx.next();
      if (p.hasConstantList() && ! (ModelConstants.RUNTIME_PROPERTY_SET.contains (p.getName()))) {
        name = p.getFirstConstant().getContent();
      }
    }

    return name;

  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.model.IModelStateListener#stateChanged(com.ps.consul.eclipse.core.model.IPVModel, int, int)
   */
  public void stateChanged (IPVModel model, int oldState, int newState)
  {
    // STATE_CHANGING drops all cached labels of the model, and STATE_FINALIZING detaches this listener and drops
    // the map from the model cache, so a later lookup creates it and registers again.
    if (newState == IModelState.STATE_CHANGING) {
      getLabelCache (model).clear();
    }
    else if (newState == IModelState.STATE_FINALIZING) {
      model.getCache().remove (this.getClass().toString());
      model.removeStateListener (this);
    }
  }

}
