/*
 * Renders all values of a property as one display string and answers whether a property's first
 * value is a calculation or a constant. Constants are rendered by the shared attribute constant
 * provider and every other value by a private calculation value provider. The pieces are joined
 * with a separator.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.attributeprovider.AttributeConstantValueProvider;

import java.util.Iterator;
import java.util.List;

public class AttributeValueProvider
 extends ValueProvider
{
  /**
   * Public and non-final, so any code can change the joining text for every instance at once.
   */
  public static String SEPERATOR = "; ";
  public static String ATTRIBUTE_VALUE = "Attribute Value";

  private final CalculationValueProvider m_Prov = new CalculationValueProvider();
  private final IValueProvider m_CProv = AttributeConstantValueProvider.getInstance();

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
   */
  @Override
  public String getValue (final Object el)
  {
    String result = null;
    if (el instanceof IPVProperty) {
      // Any object that is not a property yields null rather than an empty string.
      result = getValue ((IPVProperty) el);
    }
    return result;
  }

  protected String getValue (final IPVProperty property)
  {
    final StringBuffer result = new StringBuffer();
    final List<IPVValue> values = property.getValueList();
    // A null value list gives an empty string, as does an empty one.
    if (values != null) {
      final Iterator<IPVValue> iter = values.iterator();
      while (iter.hasNext()) {
          final Object v = iter.next();
          if (v instanceof IPVConstant) {
            // Dispatch is by the runtime type of each value, so a list can mix constants and
            // calculations.
            result.append(m_CProv.getValue (v));
          }
          else {
          result.append(m_Prov.getValue (v));
          }
          // The separator goes only between values, e.g. three values a, b and c give "a; b; c"
          // with no trailing separator.
          if (iter.hasNext()) result.append (SEPERATOR);
      }
    }
    return result.toString();
  }

  /**
   * Returns true if the IPVProperty holds simple or complex calculation.
   * @return
   */
  public boolean isCalculation (final IPVProperty prop)
  {
    // Only the first value is checked, so a property whose later values are calculations still
    // answers false here.
    return prop.getFirstValue() instanceof IPVCalculate;
  }

  /**
   * Returns true if the first value of the IPVProperty is a constant.
   * @return
   */
  public boolean isConstant (final IPVProperty prop)
  {
    return prop.getFirstValue() instanceof IPVConstant;
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
   */
  @Override
  public String getAttributeDescriptor ()
  {
    return ATTRIBUTE_VALUE;
  }
}
