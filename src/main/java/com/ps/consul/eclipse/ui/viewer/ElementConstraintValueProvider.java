/*
 * Lists the restrictions of the constraint set an element refers to. Each restriction is rendered
 * by the inherited restriction logic, and the results are joined with semicolons.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Provides the list of constraints connected to an element, if any.</p>
 *
 */
public class ElementConstraintValueProvider
 extends RestrictionValueProvider
{
  public static String CONSTRAINT = "Constraint";

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
   */
  @Override
  public String getValue (Object el)
  {
    // The empty string is returned for non-elements, for elements without a constraint ID, for
    // elements with no model and when the model has no set with that ID.
    String result = "";
    if (el instanceof IPVElement) {
      IPVElement element = (IPVElement) el;
      if (element.hasConstraintID()) {
        ID resID = element.getConstraintID();
        IPVModel model = element.getModelContainer();
        if (model != null) {
          IPVRestSet res = element.getModelContainer().getConstraintSetWithID (resID);
          if (res != null) {
            List<IPVRestriction> c = res.getRestrictionList();
            Iterator<IPVRestriction> iter = c.iterator();
            while (iter.hasNext()) {
              IPVRestriction restriction = iter.next();
              // Every entry gets a trailing ';'.
              result+= super.getValue (restriction) + ";";
            }
          }
        }
      }
    }

    // Removes only the final ';', so restrictions a and b give "a;b".
    if (result.endsWith (";")) result = result.substring (0, result.length() - 1);

    return result;
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
   */
  @Override
  public String getAttributeDescriptor ()
  {
    return CONSTRAINT;
  }
}
