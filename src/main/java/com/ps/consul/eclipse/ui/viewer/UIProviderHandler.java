/*
 * Central registry of value providers used to build labels and styled text for model objects. A
 * lazily created singleton holds two maps: label providers keyed by category and script providers
 * keyed by script language, with each list created on first access. getCategory maps an object to
 * its category. The static label methods first ask LabelTextHandler's provider, then fall back to
 * the registered providers in registration order, stopping at the first non-null result. When a
 * model is given, each IConsulValueProvider is initialized with it before use. getStyledText falls
 * back to getStyledLabel.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IConsulValueProvider;
import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.ui.IStyledTextProvider;
import com.ps.consul.eclipse.ui.IStyledValueProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.StyledString;

public class UIProviderHandler
{
  /**
   * Also serves as the lock object in getInstance.
   */
  private final static String                           EXT_POINT_SCRIPTS      = "ScriptValueProviders";

  /**
   * Maps category to providers in registration order; lists are created on demand as Vectors.
   */
  private Map<String, List<IValueProvider>>             m_LabelValueProviders  = new HashMap<String, List<IValueProvider>>();

  /**
   * getScriptValueProviders dereferences this map, so it must already exist, as it does after
   * getInstance has run readExtensionPoint.
   */
  private Map<String, List<IValueProvider>>             m_ScriptValueProviders = null;

  private static UIProviderHandler                      m_Handler              = null;

  public static final String                            CATEGORY_RELATION      = "relations";
  public static final String                            CATEGORY_RESTRICTION   = "restrictions";
  public static final String                            CATEGORY_CONSTRAINT    = "constraints";
  public static final String                            CATEGORY_PROPERTY      = "properties";
  public static final String                            CATEGORY_ELEMENT       = "elements";
  public static final String                            CATEGORY_CALCULATION   = "calculations";
  public static final String                            CATEGORY_CONSTANT      = "constants";
  public static final String                            CATEGORY_SCRIPT        = "scripts";

  /**
   * Keys are interfaces matched by assignability. Constraints have no entry because getCategory
   * decides them separately.
   */
  public static final Map<Class<?>, String>             m_CategoryMap          = new HashMap<Class<?>, String>();

  static
  {
    m_CategoryMap.put(IPVRelation.class, CATEGORY_RELATION);
    m_CategoryMap.put(IPVRestriction.class, CATEGORY_RESTRICTION);
    m_CategoryMap.put(IPVProperty.class, CATEGORY_PROPERTY);
    m_CategoryMap.put(IPVElement.class, CATEGORY_ELEMENT);
    m_CategoryMap.put(IPVCalculate.class, CATEGORY_CALCULATION);
    m_CategoryMap.put(IPVConstant.class, CATEGORY_CONSTANT);
    m_CategoryMap.put(IPVScript.class, CATEGORY_SCRIPT);
  }

  public static String getCategory(final Object identifiable)
  {
    String result;

    result = null;

    // Objects that are not IPVIdentifiable yield null. getLabelValueProviders then files them
    // under the null key, which HashMap accepts.
    if (identifiable instanceof IPVIdentifiable)
    {
      // Constraints are restrictions whose restriction set is marked as constraint
      if (identifiable instanceof IPVRestriction)
      {
        result = UIProviderHandler.CATEGORY_RESTRICTION;
        // Assumes a restriction's parent is an IPVRestSet. With no parent, the category stays
        // "restrictions".
        final IPVRestSet s = (IPVRestSet) ((IPVIdentifiable) identifiable).getParentContainer();
        if (s != null && s.isConstraint())
        {
          result = UIProviderHandler.CATEGORY_CONSTRAINT;
        }
      }
      else
      {

        // HashMap iteration order is unspecified, so an object implementing several mapped
        // interfaces may get any one of their categories.
        final Iterator<Class<?>> iter = m_CategoryMap.keySet().iterator();
        while (result == null && iter.hasNext())
        {
          final Class<?> c = iter.next();
          final Class<?> i = identifiable.getClass();

          if (c.isAssignableFrom(i))
          {
            result = m_CategoryMap.get(c);
          }
        }
      }
    }

    return result;
  }

  public static UIProviderHandler getInstance()
  {
    // The check and the creation happen under the lock, so only one instance is made and its
    // script map exists before any caller gets it.
    synchronized (EXT_POINT_SCRIPTS)
    {
      if (m_Handler == null)
      {
        m_Handler = new UIProviderHandler();
        m_Handler.readExtensionPoint();
      }
    }

    return m_Handler;
  }

  private void readExtensionPoint()
  {
    // Only creates an empty map; script providers come solely from addScriptValueProvider.
    if (m_ScriptValueProviders == null)
    {
      m_ScriptValueProviders = new HashMap<String, List<IValueProvider>>();
    }
  }

  public void addLabelValueProvider(final IValueProvider provider, final String category)
  {
    // No duplicate check, so adding the same provider twice lists it twice.
    getLabelValueProviders(category).add(provider);
  }

  public List<IValueProvider> getLabelValueProviderList(final String category)
  {
    return getLabelValueProviders(category);
  }

  /**
   * Never returns null. An unknown category, including null, gets a new empty list that is stored
   * for later calls.
   */
  protected List<IValueProvider> getLabelValueProviders(final String category)
  {
    List<IValueProvider> result;

    result = m_LabelValueProviders.get(category);
    if (result == null)
    {
      result = new Vector<IValueProvider>();
      m_LabelValueProviders.put(category, result);
    }

    return result;
  }

  public void addScriptValueProvider(final IValueProvider provider, final String language)
  {
    getScriptValueProviderList(language).add(provider);
  }

  public List<IValueProvider> getScriptValueProviderList(final String language)
  {
    return getScriptValueProviders(language);
  }

  protected List<IValueProvider> getScriptValueProviders(final String language)
  {
    List<IValueProvider> result;

    result = m_ScriptValueProviders.get(language);
    if (result == null)
    {
      result = new Vector<IValueProvider>();
      m_ScriptValueProviders.put(language, result);
    }

    return result;
  }

  public static String getLabel(final Object object)
  {
    return getLabel(object, null);
  }

  public static String getLabel(final Object object, final IPVModel model)
  {
    String result;
    List<IValueProvider> providerList;

    providerList = null;

    result = null;

    IValueProvider handler;

    // The LabelTextHandler provider takes precedence, and a non-null value from it is final.
    handler = LabelTextHandler.getInstance().getLabelTextProvider(object);
    if (handler != null)
    {
      result = handler.getValue(object);
    }

    if (result == null)
    {

      // Scripts are looked up by their language rather than by category.
      if (object instanceof IPVScript)
      {
        final IPVScript script = (IPVScript) object;
        providerList = getInstance().getScriptValueProviders(script.getLanguage());
      }
      else
      {
        providerList = getInstance().getLabelValueProviders(getCategory(object));
      }

      if (providerList != null)
      {
        IValueProvider v;

        final Iterator<IValueProvider> idx = providerList.iterator();

        // The first non-null value wins. With providers A returning null and B returning "x", the
        // result is "x" and any later provider is not called.
        for (; result == null && idx.hasNext();)
        {
          v = idx.next();

          // init provider
          if (model != null && v instanceof IConsulValueProvider)
          {
            ((IConsulValueProvider) v).init(new IPVModel[] {model}, null, null);
          }

          // Before each call, a given model is passed to the shared provider through init as a
          // one-element array, with null variant models and results.
          result = v.getValue(object);
        }
      }
    }

    return result;
  }

  public static StyledString getStyledLabel(final Object object, final IPVModel model)
  {
    StyledString result;
    List<IValueProvider> providerList;

    providerList = null;

    result = null;

    IValueProvider handler;

    handler = LabelTextHandler.getInstance().getLabelTextProvider(object);
    // Only a handler that is an IStyledValueProvider is consulted here; a plain handler is
    // skipped.
    if (handler instanceof IStyledValueProvider)
    {
      result = ((IStyledValueProvider) handler).getStyledValue(object);
    }

    if (result == null)
    {

      if (object instanceof IPVScript)
      {
        final IPVScript script = (IPVScript) object;
        providerList = getInstance().getScriptValueProviders(script.getLanguage());
      }
      else
      {
        providerList = getInstance().getLabelValueProviders(getCategory(object));
      }

      if (providerList != null)
      {
        IValueProvider v;

        final Iterator<IValueProvider> idx = providerList.iterator();

        for (; result == null && idx.hasNext();)
        {
          v = idx.next();
          // Providers that cannot produce styled values are skipped rather than ending the search.
          if (v instanceof IStyledValueProvider)
          {
            // init provider
            if (model != null && v instanceof IConsulValueProvider)
            {
              ((IConsulValueProvider) v).init(new IPVModel[] {model}, null, null);
            }

            result = ((IStyledValueProvider) v).getStyledValue(object);
          }
        }
      }
    }

    return result;
  }

  public static StyledString getStyledText(final Object object, final IPVModel model)
  {
    StyledString result;
    List<IValueProvider> providerList;

    providerList = null;

    result = null;

    IValueProvider handler;

    handler = LabelTextHandler.getInstance().getLabelTextProvider(object);
    if (handler instanceof IStyledTextProvider)
    {
      result = ((IStyledTextProvider) handler).getStyledText(object);
    }

    if (result == null)
    {

      if (object instanceof IPVScript)
      {
        final IPVScript script = (IPVScript) object;
        providerList = getInstance().getScriptValueProviders(script.getLanguage());
      }
      else
      {
        providerList = getInstance().getLabelValueProviders(getCategory(object));
      }

      if (providerList != null)
      {
        IValueProvider v;

        final Iterator<IValueProvider> idx = providerList.iterator();

        for (; result == null && idx.hasNext();)
        {
          v = idx.next();
          // Only IStyledTextProvider instances are asked; the others are passed over.
          if (v instanceof IStyledTextProvider)
          {
            // init provider
            if (model != null && v instanceof IConsulValueProvider)
            {
              ((IConsulValueProvider) v).init(new IPVModel[] {model}, null, null);
            }
            result = ((IStyledTextProvider) v).getStyledText(object);
          }
        }
      }
    }

  // Without styled text, falls back to the styled label, which can itself be null.
  return result != null ? result : getStyledLabel(object, model);
  }

  public static String getLabel(final List<IValueProvider> providerList, final Object object)
  {
    return getLabel(providerList, object, null);
  }

  /**
   * Runs the same first-non-null search over a caller-supplied list, with no handler or category
   * lookup. A null list gives null.
   */
  public static String getLabel(final List<IValueProvider> providerList, final Object object, final IPVModel model)
  {
    String result;

    result = null;

    if (providerList != null)
    {
      IValueProvider v;

      final Iterator<IValueProvider> idx = providerList.iterator();

      for (; result == null && idx.hasNext();)
      {
        v = idx.next();

        // init provider
        if (model != null && v instanceof IConsulValueProvider)
        {
          ((IConsulValueProvider) v).init(new IPVModel[] {model}, null, null);
        }

        result = v.getValue(object);
      }
    }

    return result;
  }
}
