/*
 * Builds tooltip text for model objects such as elements, values, properties, relations and
 * restrictions. getText picks a builder by the object's interface, and each builder appends
 * localized labels and values into a StringBuffer. Shared helpers then add the description,
 * dependency relations, restriction-set entries, range and property values. getInformation chooses
 * the tooltip form: an adapter's own provider first, then an HTML tip for identifiable objects
 * while HTML mode is on, otherwise the plain text. The three value providers built in the
 * constructor turn restrictions, calculations and constants into text.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.attributeprovider.AttributeConstantValueProvider;
import com.ps.consul.eclipse.ui.Messages;
import com.ps.consul.eclipse.ui.panes.PropertyTypeValidator;
import com.ps.consul.eclipse.ui.tooltip.HTMLToolTip;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StyledString;

/**
 * Element Tool Tip Provider which is also responsible for describing the
 * selected Objects.
 */
public class ElementToolTipLabelProvider
  implements IToolTipLabelProvider, IToolTipLabelProvider3
{
  /**
   * HTML mode flag, true by default; only getInformation reads it, so the plain getText output
   * never depends on it.
   */
  private boolean m_UseHtml = true; 
  
  /**
   * Formats each restriction of a restriction set in appendRestrictionsText; a null result makes
   * that entry be skipped.
   */
  private IValueProvider m_RestProv;
  /**
   * Kept as the concrete type because appendPropertyValues needs its getStyledText method.
   */
  private CalculationValueProvider m_CalcProv;
  /**
   * Shared instance from getInstance, used to render constant property values.
   */
  private IValueProvider m_ConstProv;

  public ElementToolTipLabelProvider()
  {
    m_RestProv = new RestrictionValueProvider();
    m_CalcProv = new CalculationValueProvider();
    m_ConstProv = AttributeConstantValueProvider.getInstance();
  }



  /**
   * The branch order decides the result when an object implements several interfaces, e.g. one
   * that is both IPVElement and IPVValue gets the element text. Any other object yields its
   * adapter's text, or an empty string when it is not adaptable or has no adapter.
   */
  public String getText(final Object obj)
  {
    String result = "";
    if (obj instanceof IPVElement) {
      result = getText((IPVElement) obj);

    } else if (obj instanceof IPVValue) {
      result = getText((IPVValue) obj);

    } else if (obj instanceof IPVProperty) {
      result = getText((IPVProperty) obj);

    } else if (obj instanceof IPVRelation) {
      result = getText((IPVRelation) obj);

    } else if (obj instanceof IPVRestriction) {
      result = getText((IPVRestriction) obj);
    } else if (obj instanceof IAdaptable) {
      IAdaptable adapt = (IAdaptable) obj;
      IToolTipLabelProvider ttlp =
        adapt
          .getAdapter(IToolTipLabelProvider.class);
      if (ttlp != null)
        result = ttlp.getText(obj);
    }

    return result;
  }

  /**
   * Shows ID and type, then one of two fixed labels depending on whether the value is a
   * calculation, then any restrictions.
   */
  protected String getText(final IPVValue item)
  {
    StringBuffer sbuf = new StringBuffer();

    sbuf.append(Messages.ElementToolTipLabelProvider_1).append(item.getID().toString());
    sbuf.append(Messages.ElementToolTipLabelProvider_2).append(item.getType());
    sbuf.append(Messages.ElementToolTipLabelProvider_3);
    if (item instanceof IPVCalculate)
      sbuf.append(Messages.ElementToolTipLabelProvider_4);
    else
      sbuf.append(Messages.ElementToolTipLabelProvider_5);

    appendRestrictionsText(sbuf, item);

    return sbuf.toString();
  }

  /**
   * Append the States to the buffer.
   * 
   * @param prop
   * @param buffer
   */
  private void appendStates(final IPVProperty prop, final StringBuffer buffer)
  {
    // States are gathered in a separate buffer so that commas go only between present states and
    // the leading label is inserted only when at least one state exists. For example, inheritable
    // and readonly give label, state 6, ", ", state 10; with no states nothing is appended.
    StringBuffer tmp = new StringBuffer();

    if (prop.isInheritable()) 
      tmp.append(Messages.ElementToolTipLabelProvider_6);        

    if (prop.isFixed()) {
      if (tmp.length() > 0) tmp.append(", ");
      tmp.append(Messages.ElementToolTipLabelProvider_8);
    }
    
    if (prop.isReadonly()) {
      if (tmp.length() > 0) tmp.append(", ");
      tmp.append(Messages.ElementToolTipLabelProvider_10);
    }
    
    if (tmp.length() > 0)
      tmp.insert(0, Messages.ElementToolTipLabelProvider_11);
    buffer.append(tmp);
  }
  
  /**
   * Shows ID, name and the type with its container, then states, description, restrictions and
   * finally the list of values.
   */
  protected String getText(final IPVProperty item)
  {
    StringBuffer sbuf = new StringBuffer();


    sbuf.append(Messages.ElementToolTipLabelProvider_12).append(item.getID().toString());
    sbuf.append(Messages.ElementToolTipLabelProvider_13).append(item.getName());
    sbuf.append(Messages.ElementToolTipLabelProvider_14).append(PropertyTypeValidator.getTypeWithContainer(item));
    
    appendStates(item, sbuf);
    
    appendDescriptionText(sbuf, item);
    appendRestrictionsText(sbuf, item);
    appendPropertyValues(sbuf, item);

    return sbuf.toString();
  }



  /**
   * Shows the name only when it is non-null and non-empty; language and code appear only when a
   * script list exists.
   */
  protected String getText(final IPVRestriction item)
  {
    StringBuffer sbuf = new StringBuffer();

    sbuf.append(Messages.ElementToolTipLabelProvider_15).append(item.getID().toString());
    
    if (item.getName() != null && item.getName().length() > 0) {
      sbuf.append(Messages.ElementToolTipLabelProvider_16).append(item.getName());
    }
    if (item.hasScriptList()) {
    
      sbuf.append(Messages.ElementToolTipLabelProvider_17).append(item.getFirstScript().getLanguage());
      sbuf.append(Messages.ElementToolTipLabelProvider_18);

      // Only the first script is shown, even when the list holds more.
      IPVScript s = item.getFirstScript();
      // no provider for the script language: the plain code
      StyledString txt = UIProviderHandler.getStyledText(s, null);
      sbuf.append(txt != null ? txt.toString() : s.getCode());
    }


    appendDescriptionText(sbuf, item);

    return sbuf.toString();
  }

  /**
   * Shows ID, class, type and the relation's targets as rendered by the shared target-list
   * provider.
   */
  protected String getText(final IPVRelation item)
  {
    StringBuffer sbuf = new StringBuffer();

    
    
    sbuf.append(Messages.ElementToolTipLabelProvider_20).append(item.getID().toString());
    sbuf.append(Messages.ElementToolTipLabelProvider_21).append(item.getKlass());
    sbuf.append(Messages.ElementToolTipLabelProvider_22).append(item.getType());
    sbuf.append(Messages.ElementToolTipLabelProvider_23).append(RelationTargetListValueProvider.
        getInstance().getValue(item));

    appendDescriptionText(sbuf, item);
    appendRestrictionsText(sbuf, item);

    return sbuf.toString();
  }
  
  /**
   * A null or empty default is shown as "off".
   */
  public String getDefault(IPVElement element) {
    String result = element.getDefault();
    if (result == null || result.length() == 0)
      result = "off";
    return result;
  }
  
  /**
   * Text is built only when the element has a model container; otherwise the result is an empty
   * string.
   */
  protected String getText(final IPVElement e)
  {
    StringBuffer sbuf = new StringBuffer();

    if (getModel(e) != null) {

    sbuf.append(Messages.ElementToolTipLabelProvider_24).append(e.getID().toString());
    sbuf.append(Messages.ElementToolTipLabelProvider_25).append(e.getName());
    sbuf.append(Messages.ElementToolTipLabelProvider_26).append(e.getVName());
    sbuf.append(Messages.ElementToolTipLabelProvider_27).append(e.getKlass());
    // The type label is left out for an empty type; getType must not return null here.
    if (e.getType().length() != 0)
      sbuf.append(Messages.ElementToolTipLabelProvider_28).append(e.getType());
    sbuf.append(Messages.ElementToolTipLabelProvider_29).append(getDefault(e));
    // Non-null here because getModel, checked above, returns this same container.
    IPVModel model = e.getModelContainer();
    sbuf.append(Messages.ElementToolTipLabelProvider_model).append(model.getName());
    appendDescriptionText(sbuf, e);
    appendRelationsText(sbuf, e);
    appendRestrictionsText(sbuf, e);
    appendRangeText(sbuf, e);
    }

    return sbuf.toString();
  }

  
  /**
   * @param sbuf
   * @param e
   */
  protected void appendRangeText(final StringBuffer sbuf, final IPVElement e)
  {
    // Append Range information
    
    if (e.hasParent()) {
      // Looks up the parent by ID in the element's model; an unknown parent ID makes the method
      // append nothing.
      IPVElement parent = getModel(e).
          getElementWithID(e.getParentID());
      
      if (parent != null){
        IPVRelation rel = null;
        // Finds the parent's "ps:children" relations that target this element; only the first one
        // found is used.
        Collection<IPVRelation> rels =     ModelLogic.
                  getRelationsWithTargetRef(parent, 
                        "ps:children", 
                        e.getID());
        if (rels != null && !rels.isEmpty()) {
          rel = rels.iterator().next();
        }
        
        // A range is shown only for a "ps:or" relation.
        if (rel != null && rel.getType().equals("ps:or")) {
          String range = rel.getRange();
          
          // An empty range or "[1,n]" is suppressed, while e.g. "[1,2]" is appended after its
          // label.
          if (range.length() > 0 && ! range.equals("[1,n]")) {
            sbuf.append(Messages.ElementToolTipLabelProvider_31);
            sbuf.append(rel.getRange());
          }
        }
      }
    }
    
  }

  /**
   * Append description text of the element into the buffer.
   * 
   * @param sbuf  Object-Buffer
   * @param item  Element  
   */
  protected void appendDescriptionText(final StringBuffer sbuf, final IPVDescriptable item)
  {
    // Only the plain-text description is used; once trimmed, a whitespace-only description adds
    // nothing.
    String desc = item.getDesc("text/plain").trim(); //$NON-NLS-1$
    if (desc.length() != 0)
      sbuf.append(Messages.ElementToolTipLabelProvider_36).append(desc);
  }

  /**
   * Append relations text to the buffer.
   * 
   * @param sbuf  Object-Buffer
   * @param e     Element
   */
  protected void appendRelationsText(final StringBuffer sbuf, final IPVElement e)
  {
    // Append Dependencies:
    Collection<IPVRelation> rels = e.getRelationListOfKlass("ps:dependencies");
    // The header is written only when dependency relations exist; each relation then goes on its
    // own tab-indented line.
    if (!rels.isEmpty())
      sbuf.append(Messages.ElementToolTipLabelProvider_37);
    Iterator<IPVRelation> iter = rels.iterator();
    while(iter.hasNext()) {
      Object relation = iter.next();
      sbuf.append("\n\t").append(
          RelationValueProvider.get().getValue(relation));
    }
  }

  /**
   * Append the values of the property into the buffer.
   * 
   * @param sbuf  Output Buffer
   * @param prop  Property
   */
  protected void appendPropertyValues(final StringBuffer sbuf, final IPVProperty prop)
  {
    // Constants and calculations are each wrapped in a label and a closing quote; values of any
    // other kind are skipped, though the header still appears when the list is non-empty.
    Collection<IPVValue> c = prop.getValueList();
    
    if (!c.isEmpty())
      sbuf.append(Messages.ElementToolTipLabelProvider_39);
    
    Iterator<IPVValue> iter = c.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof IPVConstant) 
        sbuf.append(Messages.ElementToolTipLabelProvider_40).
                append(m_ConstProv.getValue(o)).append('\'');
      else if (o instanceof IPVCalculate)
        sbuf.append(Messages.ElementToolTipLabelProvider_41).append(
            m_CalcProv.getStyledText(o).toString()).append('\'');
    }
  }

  /**
   * Retrieves restriction texts for creation to the buffer.
   * 
   * @param sbuf  StringBuffer output 
   * @param item  element which can be restricted
   */
  protected void appendRestrictionsText(final StringBuffer sbuf, final IPVRestrictable item)
  {
    // Resolves the item's restriction ID to a restriction set in its model; a missing set or an
    // empty or null list adds nothing. Each entry ends up tab-indented and newline-terminated.
    IPVModel m = getModel(item);

    if (item.hasRestrictionID()) {
      IPVRestSet rset = m.getRestSetWithID(item.getRestrictionID());

      if (rset != null) {
        Collection<IPVRestriction> rests = rset.getRestrictionList();

        if (rests != null && !rests.isEmpty()) {
          Iterator <IPVRestriction> idx = rests.iterator();
          String txt;
          IPVRestriction r;

          sbuf.append(Messages.ElementToolTipLabelProvider_42);
          while (idx.hasNext()) {
            r = idx.next();
            txt = m_RestProv.getValue(r);

            if (txt != null)  sbuf.append("\t" + txt + "\n");
          }
          
        }
      }
    }
    
  }

  /**
   * Overridable hook; every builder here obtains the model through it.
   */
  protected IPVModel getModel(final IPVIdentifiable e)
  {
    return e.getModelContainer();
  }

  /**
   * Returns null when the element is not adaptable or offers no tooltip provider.
   */
  protected IToolTipLabelProvider tryAdapter(final Object element)
  {
    IToolTipLabelProvider tp = null;
    if (element instanceof IAdaptable) {
      tp = ((IAdaptable) element)
        .getAdapter(IToolTipLabelProvider.class);
    }
    return tp;
  }
  
  /**
   * An adapter that is also an IToolTipLabelProvider3 supplies rich information only in HTML mode;
   * any other adapter supplies its plain text. Without an adapter, identifiable objects get an
   * HTML tip in HTML mode, and everything else falls back to getText.
   */
  public Object getInformation(final Object element)
  {
    IToolTipLabelProvider adapted = tryAdapter(element);
    if (m_UseHtml && adapted instanceof IToolTipLabelProvider3)
      return ((IToolTipLabelProvider3) adapted).getInformation(element);
    else if (adapted instanceof IToolTipLabelProvider)
      return adapted.getText(element);
    else if (m_UseHtml && element instanceof IPVIdentifiable)
      return HTMLToolTip.makeTip((IPVIdentifiable) element);
    else
      return getText(element);  
  }

  /**
   * Resets the enable of HTML-Mode. Normally HTML is True, but this can be
   * disabled.
   * 
   * @param usehtml  True if HTML should be used, false otherwise.
   */
  public void enableHtml(final boolean usehtml)
  {
    // Affects only later getInformation calls.
    m_UseHtml = usehtml;
    
  }
}
