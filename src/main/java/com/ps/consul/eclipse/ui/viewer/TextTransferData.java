/*
 * Builds plain text for a set of model objects, one entry per object in input order. The
 * constructor routes each object by its interface to an addText overload, and objects of any other
 * type add nothing. Each overload calls addNewline before appending, so entries are separated by
 * "\n" with no leading newline. length and toString expose the accumulated buffer.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVTarget;

public class TextTransferData
{
  private StringBuilder m_Data = null;

  public TextTransferData(final Object[] elements)
  {
    m_Data = new StringBuilder();
    for (final Object obj : elements)
    {
      addObjectText(obj);
    }
  }

  protected void addObjectText(final Object obj)
  {
    // The checks run in this order and the first match wins, so an object implementing several of
    // these interfaces is rendered by the earliest one.
    if (obj instanceof IPVElement)
    {
      addText((IPVElement) obj);
    }
    else if (obj instanceof IPVProperty)
    {
      addText((IPVProperty) obj);
    }
    else if (obj instanceof IPVCalculate)
    {
      addText((IPVCalculate) obj);
    }
    else if (obj instanceof IPVConstant)
    {
      addText((IPVConstant) obj);
    }
    else if (obj instanceof IPVRelation)
    {
      addText((IPVRelation) obj);
    }
    else if (obj instanceof IPVRestriction)
    {
      addText((IPVRestriction) obj);
    }
  }

  protected void addNewline()
  {
    // Separates entries only once the buffer has content. If an entry appends nothing after
    // earlier text, as a calculation without scripts does, the next entry starts after an empty
    // line.
    if (m_Data.length() > 0)
    {
      m_Data.append("\n");
    }
  }

  protected String getElementText(final IPVElement obj)
  {
    String txt;

    txt = obj.getName();

    // An unnamed element is written as "@" followed by a target built from its model container ID
    // and its own ID.
    if (!obj.hasName())
    {
      txt = new StringBuilder("@").append(TargetResolver.createTarget(obj.getModelContainer().getID(), obj.getID()))
          .toString();
    }

    return txt;
  }

  protected void addText(final IPVElement obj)
  {
    addNewline();

    m_Data.append(getElementText(obj));
  }

  protected void addText(final IPVProperty obj)
  {
    addNewline();

    // The property's parent container is cast to an element, giving text of the form
    // "ElementName->propertyName".
    m_Data.append(getElementText((IPVElement) obj.getParentContainer()));
    m_Data.append("->").append(obj.getName());
  }

  protected void addText(final IPVCalculate obj)
  {
    addNewline();

    // Only the content of the first script is used.
    if (obj.hasScriptList())
    {
      m_Data.append(obj.getFirstScript().getContent());
    }
  }

  protected void addText(final IPVConstant obj)
  {
    addNewline();

    m_Data.append(obj.getContent());
  }

  protected void addText(final IPVRelation obj)
  {
    String delimiter;
    IPVElement e;
    RelationValueProvider rp;

    addNewline();

    delimiter = "";
    // The relation's grandparent container is taken as the source element. Output has the form
    // "Source Label T1 Sep T2", for example with targets A and B it is "Source Label A Sep B".
    e = (IPVElement) obj.getParentContainer().getParentContainer();
    m_Data.append(getElementText(e)).append(" ");
    rp = RelationValueProvider.get();
    m_Data.append(rp.getLabelForRelationType(obj.getType()));
    m_Data.append(" ");
    // Targets that do not resolve to an element are skipped entirely, without a separator.
    for (final IPVTarget t : obj.getTargetList())
    {
      e = TargetResolver.resolve(obj.getModelContainer(), t);
      if (e != null)
      {
        m_Data.append(delimiter);
        m_Data.append(getElementText(e));
        // The delimiter stays empty until the first resolved target is written, so the separator
        // appears only between targets.
        if (delimiter.length() == 0)
        {
          delimiter = new StringBuilder(" ").append(rp.getTargetSeparator(obj.getType())).append(" ").toString();
        }
      }
    }
  }

  protected void addText(final IPVRestriction obj)
  {
    addNewline();

    if (obj.hasScriptList())
    {
      m_Data.append(obj.getFirstScript().getContent());
    }
  }

  public int length()
  {
    return m_Data.length();
  }

  @Override
  public String toString()
  {
    return m_Data.toString();
  }
}
