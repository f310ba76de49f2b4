/*
 * Turns a reference given as an ID string into the label of the element it resolves to. The lookup
 * goes through a ReferenceLabelValueProvider bound to a local model, and the label comes from the
 * shared DefaultElementLabelTextProvider. An unresolved ID is returned as is, and input that is
 * not a string yields null.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.attributeprovider.ReferenceLabelValueProvider;

public class DefaultReferenceValueProvider
 extends ValueProvider
{

  DefaultElementLabelTextProvider m_Prov = DefaultElementLabelTextProvider.getInstance();
  ReferenceLabelValueProvider m_RefProv = null;

  public DefaultReferenceValueProvider (final IPVModel localModel)
  {
    super();
    m_RefProv = new ReferenceLabelValueProvider (localModel);
  }

  public void setLocalModel (final IPVModel model)
  {
    if (m_RefProv != null) {
      // Later lookups resolve IDs against the given model.
      m_RefProv.changeLocalModel (model);
    }
  }

  @Override
  public String getAttributeDescriptor ()
  {
    return "Default Reference Label";
  }

  @Override
  public String getValue (final Object el)
  {
    String result = null;
    if (el instanceof String) {
      result = (String) el;

      final IPVElement e = getElementForID (result);
      if (e != null) {
        result = m_Prov.getValue (e);
      }
    }
    return result;
  }

  protected IPVElement getElementForID (final String id)
  {
    return m_RefProv.getElementForID (id);
  }
}
