/*
 * Looks up label text and tooltip providers for model objects. One shared instance is created on
 * first request, and at that moment it fills its registries from two plugin extension points;
 * later addProvider and removeProvider calls change the same registries. Element and relation
 * providers are filed by class and then by type, and providers that name no class are filed under
 * the anyClass key, which serves as a fallback. Attribute and attribute value providers are filed
 * by type alone. getLabel picks a registry from the runtime kind of the object and asks the
 * matching provider for its text.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.UiPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class LabelTextHandler {
    /**
     * Extension point names, read once when the shared instance is built; the label point feeds
     * the four value registries and the tooltip point feeds the tooltip registry.
     */
    private static final String LABEL_TEXT_PROVIDER_EXTENSIONPONT = "LabelTextProvider";
    private static final String TOOLTIP_PROVIDER_EXTENSIONPOINT = "LabelToolTipProvider";
    /**
     * Map key for providers registered with no class, and the key that lookups fall back to.
     */
    private static final String ANY_CLASS_ATTR = "anyClass";
    private static final String OBJECTCLASS_ATTR = "objectclass";
    private static final String OBJECTTYPE_ATTR = "objecttype";
    private static final String OBJECT_ATTR = "object";

    /**
     * Category names matched against the object attribute of a label provider registration; a
     * value that matches none of them leaves the provider unregistered.
     */
    private final String CAT_ELEMENT = "element";
    private final String CAT_ATTRIBUTE = "attribute";
    private final String CAT_ATTRIBUTE_VALUE = "attribute value";
    private final String CAT_RELATION = "relation";

    private static LabelTextHandler m_Instance = null;
    private static Object m_Lock = new Object();

    /**
     * Maps class to type to provider; relations and tooltips use the same two-level layout.
     */
    private Map <String, Map<String, IValueProvider>> m_ElementProvider = new HashMap<String, Map <String, IValueProvider>>();
    /**
     * Attribute and attribute value providers are keyed by type only, so the class of such a
     * registration is ignored.
     */
    private Map <String, IValueProvider> m_AttributeProvider = new HashMap<String, IValueProvider>();
    private Map <String, IValueProvider> m_AttributeValueProvider = new HashMap<String, IValueProvider>();
    private Map <String, Map<String, IValueProvider>> m_RelationProvider = new HashMap<String, Map <String, IValueProvider>>();
    private Map <String, Map<String, IToolTipLabelProvider>> m_ToolTipProvider = new HashMap<String, Map <String, IToolTipLabelProvider>>();

    public static LabelTextHandler getInstance() {
        // Creation and both extension reads happen inside the lock, so no caller gets the instance
        // before its registries are filled.
        synchronized(m_Lock) {
            if (m_Instance == null) {
                m_Instance = new LabelTextHandler();
                m_Instance.readLabelTextProviderExtensionPoint();
                m_Instance.readToolTipProviderExstensionPoint();
            }
            return m_Instance;
        }
    }

    private void readToolTipProviderExstensionPoint() {
        IConfigurationElement[] confs = ExtensionProvider.getElements(UiPlugin.getDefault(), TOOLTIP_PROVIDER_EXTENSIONPOINT);
        for (IConfigurationElement el: confs) {
            Object instance = ExtensionProvider.createInstance(el);
            if (instance instanceof IToolTipLabelProvider) {
                IToolTipLabelProvider provider = (IToolTipLabelProvider)instance;
                addToolTipProvider(provider, el.getAttribute(OBJECTCLASS_ATTR), el.getAttribute(OBJECTTYPE_ATTR));
            }
        }
    }

    /**
     * A later registration for the same class and type replaces the earlier one; a null type is
     * stored as a key like any other, since HashMap accepts null keys.
     */
    private void addToolTipProvider(IToolTipLabelProvider provider, String objectClass, String objectType) {
        if (objectClass == null) {
            objectClass = ANY_CLASS_ATTR;
        }
        Map<String, IToolTipLabelProvider> providers = m_ToolTipProvider.get(objectClass);
        if (providers == null) {
            providers = new HashMap<String, IToolTipLabelProvider>();
            m_ToolTipProvider.put(objectClass, providers);
        }
        providers.put(objectType, provider);
    }

    private void readLabelTextProviderExtensionPoint() {
        IConfigurationElement[] confs = ExtensionProvider.getElements(UiPlugin.getDefault(), LABEL_TEXT_PROVIDER_EXTENSIONPONT);
        for (IConfigurationElement el: confs) {
            Object instance = ExtensionProvider.createInstance(el);
            if (instance instanceof IValueProvider) {
                IValueProvider provider = (IValueProvider)instance;
                addProvider(provider,
                        el.getAttribute(OBJECTCLASS_ATTR),
                        el.getAttribute(OBJECTTYPE_ATTR),
                        el.getAttribute(OBJECT_ATTR));
            }
        }
    }

    /**
     * Falls back to anyClass only when nothing at all is registered for the given class; if the
     * class has a map but lacks the type, the result is null even when anyClass has that type. A
     * null class finds no map, because stored keys are never null, and so it uses the anyClass
     * map.
     */
    public IToolTipLabelProvider getToolTipLabelProvider(String objectClass, String objectType) {
        IToolTipLabelProvider result = null;
        Map<String, IToolTipLabelProvider> providers = m_ToolTipProvider.get(objectClass);
        if (providers == null) {
            providers = m_ToolTipProvider.get(ANY_CLASS_ATTR);
        }
        if (providers != null) {
            result = providers.get(objectType);
        }
        return result;
    }

    /**
     * object must not be null, since each branch calls equals on it; the four tests are separate
     * ifs, but the category names differ, so at most one branch runs.
     */
    public void addProvider(IValueProvider provider, String objectClass, String objectType, String object) {
        if (object.equals(CAT_ELEMENT)) {
            addProvider(provider, m_ElementProvider, objectClass, objectType);
        }
        if (object.equals(CAT_ATTRIBUTE)) {
            m_AttributeProvider.put(objectType, provider);
        }
        if (object.equals(CAT_ATTRIBUTE_VALUE)) {
            m_AttributeValueProvider.put(objectType, provider);
        }
        if (object.equals(CAT_RELATION)) {
            addProvider(provider, m_RelationProvider, objectClass, objectType);
        }
    }

    public void removeProvider(String objectClass, String objectType, String object) {
        if (object.equals(CAT_ELEMENT)) {
            removeProvider(m_ElementProvider, objectClass, objectType);
        }
        if (object.equals(CAT_ATTRIBUTE)) {
            m_AttributeProvider.remove(objectType);
        }
        if (object.equals(CAT_ATTRIBUTE_VALUE)) {
            m_AttributeValueProvider.remove(objectType);
        }
        if (object.equals(CAT_RELATION)) {
            removeProvider(m_RelationProvider, objectClass, objectType);
        }
    }

    private void removeProvider(Map <String, Map<String, IValueProvider>> map, String objectClass, String objectType) {
        if (objectClass == null) {
            objectClass = ANY_CLASS_ATTR;
        }
        Map<String, IValueProvider> typeMap = map.get(objectClass);
        if (typeMap != null) {
            typeMap.remove(objectType);
        }
    }

    /**
     * Example: provider P with cl null and type "feature" goes into map["anyClass"]["feature"],
     * and the inner map is created on first use.
     */
    private void addProvider(IValueProvider provider, Map<String, Map<String, IValueProvider>> map, String cl, String type) {
        if (cl == null) {
            cl = ANY_CLASS_ATTR;
        }
        Map<String, IValueProvider> typeMap = map.get(cl);
        if (typeMap == null) {
            typeMap = new HashMap<String, IValueProvider>();
            map.put(cl, typeMap);
        }
        typeMap.put(type, provider);
    }

    /**
     * Returns null when no provider matches the object, so callers must supply their own fallback
     * text.
     */
    public String getLabel(Object obj) {
        String result = null;
        IValueProvider provider = getLabelTextProvider(obj);
        if (provider != null) {
            result = provider.getValue(obj);
        }
        return result;
    }

    public IValueProvider getLabelTextProvider(Object obj) {
        // The order of the instanceof tests decides the registry when an object implements more
        // than one of these interfaces: element wins over relation, and constant wins over
        // property.
        IValueProvider result = null;
        if (obj instanceof IPVElement) {
            result = getLabelTextProvider((IPVElement)obj);
        } else if (obj instanceof IPVRelation) {
            result = getLabelTextProvider((IPVRelation)obj);
        } else if (obj instanceof IPVConstant) {
            result = getLabelTextProvider(obj,((IPVConstant)obj).getType(), m_AttributeValueProvider);
        } else if (obj instanceof IPVProperty) {
            result = getLabelTextProvider(obj, ((IPVProperty)obj).getType(), m_AttributeProvider);
        }
        return result;
    }

    /**
     * Tries the element's class first and then the anyClass map, each time keyed by the element
     * type; a missing class map just gives no hit.
     */
    private IValueProvider getLabelTextProvider(IPVElement element) {
        Map<String, IValueProvider> typeMap = m_ElementProvider.get(element.getKlass());
        IValueProvider provider = null;
        provider = getLabelTextProvider(element, element.getType(), typeMap);
        if (provider == null) {
            typeMap = m_ElementProvider.get(ANY_CLASS_ATTR);
            if (typeMap != null) {
                provider = getLabelTextProvider(element, element.getType(), typeMap);
            }

        }
        return provider;
    }

    private IValueProvider getLabelTextProvider(IPVRelation element) {
        Map<String, IValueProvider> typeMap = m_RelationProvider.get(element.getKlass());
        IValueProvider provider = null;
        provider = getLabelTextProvider(element, element.getType(), typeMap);
        if (provider == null) {
            typeMap = m_RelationProvider.get(ANY_CLASS_ATTR);
            if (typeMap != null) {
                provider = getLabelTextProvider(element, element.getType(), typeMap);
            }

        }
        // The result is looked up again in whichever map was consulted last, which is the class
        // map on a hit there or the anyClass map after the fallback, so it matches the element
        // case.
        return getLabelTextProvider(element, element.getType(), typeMap);
    }

    /**
     * el is not used; the result depends only on the type and the map, and a null map gives null.
     */
    private IValueProvider getLabelTextProvider(Object el, String type, Map<String, IValueProvider> typeMap) {
        IValueProvider result = null;
        if (typeMap != null) {
            result = typeMap.get(type);
        }
        return result;
    }
}
