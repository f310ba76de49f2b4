/*
 * Collects, for one element, the descriptions of whatever each variant model has selected for it,
 * one per line. init stores the variant models, and getValue walks them in array order, skipping
 * models with no selection for the element. Until init supplies a non-null array, or for an object
 * that is not an IPVElement, getValue returns an empty string. The label and attribute descriptor
 * are fixed strings.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IConsulValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

public class SelectionRationalValueProvider extends ValueProvider implements IConsulValueProvider
{

  private static final String SELECTION_RATIONAL_LABEL = "Selection Rational";
  private static final String SELECTION_RATIONAL_DESC = "VDM.Selection.Rational";
  /**
   * Null until init runs, and null again if init is given null.
   */
  private IPVVariantModel[]   m_VDMs                   = null;

  @Override
  public String getValue(final Object o)
  {
    StringBuilder value;
    IPVVariantElement ve;

    value = new StringBuilder();
    if (m_VDMs != null && o instanceof IPVElement)
    {
      // Example: with three models where only the first and third select something, the result is
      // two description lines joined by one "\n".
      for (final IPVVariantModel m : m_VDMs)
      {
        ve = m.getSelectionOfReference((IPVElement) o);
        if (ve != null)
        {
          // The newline goes only between entries, so the result has no leading or trailing
          // newline.
          if (value.length() > 0)
          {
            value.append("\n");
          }
          value.append(ModelLogic.ELEMENT_DESCRIPTION_PROVIDER.getValue(ve));
        }
      }
    }

    return value.toString();
  }

  @Override
  public String getAttributeDescriptor()
  {
    return SELECTION_RATIONAL_DESC;
  }

  @Override
  public String getLabel()
  {
    return SELECTION_RATIONAL_LABEL;
  }

  @Override
  public Object getAdapter(final Class adapter)
  {
    return super.getAdapter(adapter);
  }

  @Override
  public void init(final IPVModel[] models, final IPVVariantModel[] vdms, final IVariantResult[] result)
  {
    // Only the variant models are kept; the plain models and results passed in are ignored.
    m_VDMs = vdms;
  }
}
