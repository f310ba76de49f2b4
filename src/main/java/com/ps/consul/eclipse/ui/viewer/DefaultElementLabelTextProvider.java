/*
 * Builds display labels for model elements from a pattern such as "{vname}". The pattern is parsed
 * once into an ordered list of value providers: wildcards like {id}, {vname}, {uname} and {type}
 * map to providers registered under that descriptor, and the text between them becomes constant
 * pieces. getValue first asks UIProviderHandler for a label and only otherwise concatenates the
 * pieces. When the built label holds nothing beyond constant text, it falls back to the short name
 * for features or to ComponentValueProvider for family-related classes. The single instance is
 * created when the class loads, and rebuild swaps the pattern.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.ui.IStyledValueProvider;
import com.ps.consul.eclipse.ui.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.StyledString;

/**
 * <p>An element label text provider is responsible for providing a UI representation
 * for an IPVElement object.</p>
 *
 */
public class DefaultElementLabelTextProvider
 extends ValueProvider
 implements IPropertyChangeListener, IStyledValueProvider
{

  final static DefaultElementLabelTextProvider m_DefProv = new DefaultElementLabelTextProvider();

  /**
   * Ordered pieces of the current pattern; buildLabel appends the value of each in this order.
   */
  private final Vector<IValueProvider> m_FMProviders = new Vector<IValueProvider>();
  private String m_CurrentFMPattern = "{vname}";
  /**
   * getValue treats a built label of exactly this length as if its wildcards produced nothing;
   * only lengths are compared, not content.
   */
  private int m_ConstLength = 0;

  /**
   * Wildcard providers keyed by their descriptor text; the key is both what findProvider matches
   * in the pattern and how many characters the parser skips.
   */
  private final HashMap<String, IValueProvider> m_AvailProviders = new HashMap<String, IValueProvider>();

  private final ComponentValueProvider m_CProv = ComponentValueProvider.getInstance();

  /**
   * Element classes for which an empty or constant-only label falls back to ComponentValueProvider
   * and a non-empty label may get a type prefix.
   */
  private static final Set<String> m_FamilyClasses = new HashSet<String>();

  static {
    m_FamilyClasses.add ("ps:family");
    m_FamilyClasses.add ("ps:component");
    m_FamilyClasses.add ("ps:part");
    m_FamilyClasses.add ("ps:source");
  }

  /**
   * Each wildcard provider casts its argument to IPVElement, so it must only be handed elements.
   */
  class TypeProv
   extends ValueProvider
  {

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    @Override
    public String getValue (Object el)
    {
      return ( (IPVElement) el).getType();
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
     */
    @Override
    public String getAttributeDescriptor ()
    {
      return "{type}";
    }
  } // TypeProv

  class UNameProv
   extends ValueProvider
  {

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    @Override
    public String getValue (Object el)
    {
      return ( (IPVElement) el).getName();
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
     */
    @Override
    public String getAttributeDescriptor ()
    {
      return "{uname}";
    }
  } // UNameProv

  class VNameProv
   extends ValueProvider
  {

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    @Override
    public String getValue (Object el)
    {
      return ( (IPVElement) el).getVName();
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
     */
    @Override
    public String getAttributeDescriptor ()
    {
      return "{vname}";
    }
  } // VNameProv

  class IDProv
   extends ValueProvider
  {

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    @Override
    public String getValue (Object el)
    {
      return ( (IPVElement) el).getID().toString();
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
     */
    @Override
    public String getAttributeDescriptor ()
    {
      return "{id}";
    }
  } // IDProv

  /**
   * Holds literal pattern text between wildcards; it goes only into the piece list and never into
   * the wildcard registry.
   */
  class ConstStringProv
   extends ValueProvider
  {
    private String m_Str = null;

    public ConstStringProv (String s)
    {
      m_Str = s;
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    @Override
    public String getValue (Object el)
    {
      return m_Str;
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
     */
    @Override
    public String getAttributeDescriptor ()
    {
      return "string";
    }
  } // ConstStringProv

  private void addDefaultTextProvider ()
  {
    // add all the default available
    addWildcardProvider (new IDProv());
    addWildcardProvider (new VNameProv());
    addWildcardProvider (new UNameProv());
    addWildcardProvider (new TypeProv());
  }

  /**
   * The four default wildcards are registered before parsing, because createFMProviders only
   * recognises descriptors already in the registry. The local pattern starts as null, so the
   * default "{vname}" is the one parsed here.
   */
  private DefaultElementLabelTextProvider ()
  {
    addDefaultTextProvider();

    String pattern = null;
    if (pattern != null && pattern.length() > 0) {
    }

    // on any problem use the default!
    if (pattern == null) {
      pattern = m_CurrentFMPattern;
    }

    createFMProviders (pattern);
  }

  /**
   * Singleton accessor.
   * @return
   */
  public static DefaultElementLabelTextProvider getInstance ()
  {
    return m_DefProv;
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.ui.IStyledValueProvider#getStyledValue(java.lang.Object)
   */
  public StyledString getStyledValue (Object el)
  {
    // A styled label from UIProviderHandler takes precedence; otherwise the plain label is wrapped
    // without styling.
    StyledString s = UIProviderHandler.getStyledLabel (el, null);
    if (s == null) {
      s = new StyledString (getValue (el));
    }
    return s;
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
   */
  public String getValue (Object el)
  {
    String res = UIProviderHandler.getLabel (el);
    if (res == null) {
      // This message remains the result only when no handler label exists and the object is not an
      // IPVElement.
      res = Messages.DefaultElementLabelTextProvider_6;
      if (el instanceof IPVElement) {
        IPVElement e = (IPVElement) el;
        res = buildLabel (e);

        if (e.getKlass().equals ("ps:feature")) {
          // Example: with pattern "{vname}" m_ConstLength is 0, so an element with an empty vname
          // gives an empty label and its short name is shown instead.
          if (res.length() == 0 || res.length() == m_ConstLength)
          // fall back to default short name
            res = e.getName();
        } else if (m_FamilyClasses.contains (e.getKlass())) {
          if (res.length() == 0 || res.length() == m_ConstLength) {
            // fall back to possible component representation
            res = m_CProv.getValue (el);
          } else {
            // add type name not for regular components or families!
            String type = e.getType();
            String klass = e.getKlass();

            // Families and elements of type ps:component keep the bare label; other family-related
            // elements are prefixed, e.g. type T and label X give "T: X".
            if (klass.equals ("ps:family") || type.equals ("ps:component")) {}
            else {
              res = e.getType() + ": " + res;
            }
          }
        }
      }

    }

    return res;
  }

  private String buildLabel (IPVElement el)
  {
    StringBuffer buf = new StringBuffer();

    Iterator<IValueProvider> idx = m_FMProviders.iterator();
    while (idx.hasNext()) {
      IValueProvider prov = idx.next();
      // Pieces are joined with no separator; any spacing must come from constant text in the
      // pattern.
      buf.append (prov.getValue (el));
    }

    return buf.toString();
  }

  /* (non-Javadoc)
   * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
   */
  public String getAttributeDescriptor ()
  {
    return "Label";
  }

  protected IValueProvider findProvider (String pattern, int i)
  {
    // Scans the registered descriptors in the map's iteration order and returns the first one that
    // appears in the pattern at position i, or null.
    IValueProvider prov = null;
    Iterator<String> idx = m_AvailProviders.keySet().iterator();
    while (prov == null && idx.hasNext()) {
      String name = idx.next();

      // check if pattern matches name at current location
      if (pattern.regionMatches (i, name, 0, name.length())) {
        prov = m_AvailProviders.get (name);
      }
    }

    return prov;
  }

  protected void createFMProviders (String pattern)
  {
    IValueProvider prov = null;
    int constlength = 0;
    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < pattern.length();) {
      if (pattern.charAt (i) == '{') {
        // A '{' starts a wildcard only if a registered descriptor matches here; otherwise the
        // brace is kept as literal text.
        prov = findProvider (pattern, i);
        if (prov != null) {
          // attach anything stored before to the vector
          if (tmp.length() > 0) {
            // Pending literal text is flushed before the wildcard so the pieces keep pattern
            // order.
            m_FMProviders.add (new ConstStringProv (tmp.toString()));
            tmp.delete (0, tmp.length());
          }
          m_FMProviders.add (prov);
          // Skips the whole descriptor, e.g. at "{id}" i advances by 4.
          i+= prov.getAttributeDescriptor().length();
          prov = null;
        }
        else {
          // add that only!
          tmp.append (pattern.charAt (i++));
          // Example: pattern "ID {id}" gives a constant piece "ID " and the ID provider, with a
          // constant length of 3.
          constlength++;
        }
      }
      else {
        tmp.append (pattern.charAt (i++));
        constlength++;
      }
    }

    // final constant part
    if (tmp.length() > 0) {
      m_FMProviders.add (new ConstStringProv (tmp.toString()));
    }

    // Stored after parsing so rebuild can skip a pattern identical to the current one.
    m_CurrentFMPattern = pattern;
    m_ConstLength = constlength;
  }

  protected void clearProviders ()
  {
    // Only the piece list is cleared; the wildcard registry stays. createFMProviders appends to
    // the list, so rebuild clears it first.
    m_FMProviders.clear();
  }

  public void rebuild (String pattern)
  {
    // Null, empty or unchanged patterns leave the current pieces untouched.
    if (pattern != null && pattern.length() > 0) {
      if ( ! (pattern.equals (m_CurrentFMPattern))) {
        clearProviders();
        createFMProviders (pattern);
      }
    }
  }

  /**
   * The default provider knows only a few wildcard providers. Through this method
   * you can add new ones.
   * @param prov
   */
  public void addWildcardProvider (IValueProvider prov)
  {
    // A provider with an existing descriptor replaces the old one; new wildcards only take effect
    // when a later rebuild parses a different pattern.
    m_AvailProviders.put (prov.getAttributeDescriptor(), prov);
  }

}
