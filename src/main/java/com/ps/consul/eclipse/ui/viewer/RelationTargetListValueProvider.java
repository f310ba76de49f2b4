/*
 * Renders the targets of a relation as a quoted list joined by an OR or AND word chosen from the
 * relation type, both as plain text and as a styled string with the joining word colored.
 * Instances are cached per model ID in a static map, and callers that pass no model share the
 * entry under the null key. A listener drops a model's instance when that model closes with a use
 * count of 1. Each target's text comes from a shared reference value provider, which is pointed at
 * the fixed model, or at the target's own container when there is none, and is cleared after the
 * list is built.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.ui.IStyledValueProvider;
import com.ps.consul.eclipse.ui.Messages;
import com.ps.xml.ID;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class RelationTargetListValueProvider extends ValueProvider implements
        IStyledValueProvider {
    public static final String LABEL = "Relation Target List";
    /**
     * Color shared by all instances for the styled separator.
     */
    private static Color m_KeyWordColor = new Color(Display.getCurrent(), new RGB(127, 0, 85));
    private static Map<ID, RelationTargetListValueProvider> m_RelProvs = 
        new HashMap<ID, RelationTargetListValueProvider>(); 
    
    /**
     * Registered with a model's manager when an instance for that model is first created;
     * openModel does nothing.
     */
    private static IModelOpenCloseListener m_CacheRemover = 
        new IModelOpenCloseListener() {
        @Override
        public void closeModel(IPVModel model, int usedCount) {
            if(model != null && usedCount == 1) {
                if(m_RelProvs.containsKey(model.getID())) {
                    m_RelProvs.remove(model.getID());
                }
            }
        }
        @Override
        public void openModel(IPVModel model, URL location, int usedCount) {
        }
    };

    /**
     * Example: two calls with models that have the same ID return the same instance, while a call
     * with null returns the instance stored under the null key, which is not tied to any model's
     * listener.
     */
    public static RelationTargetListValueProvider getInstance(IPVModel model) {
        RelationTargetListValueProvider result = 
            m_RelProvs.get(model == null ? null : model.getID()); 
        if (result == null) {
            result = new RelationTargetListValueProvider(model);
            m_RelProvs.put(model == null ? null : model.getID(), 
                    result);
            if(model != null) {
                model.getManager().addOpenCloseListener(m_CacheRemover);
            }
        }
        return result;
    }

    public static RelationTargetListValueProvider getInstance() {
        return getInstance(null);
    }

    IPVModel m_Model = null;
    HashMap<String, String> m_TargetMap = new HashMap<String, String>();
    /**
     * Shared by both list builders; its local model is set for each target and reset to null at
     * the end of each list.
     */
    DefaultReferenceValueProvider m_Prov = new DefaultReferenceValueProvider(null);
    public static final String OR = Messages.RelationTargetListValueProvider_1;
    public static final String AND = Messages.RelationTargetListValueProvider_2;
    private static final char QUOTE = '"';

    protected RelationTargetListValueProvider(IPVModel model) {
        m_Model = model;
        fillTargetMap();
    }

    public String getValue(Object o) {
        StringBuffer result = new StringBuffer();
        if (o instanceof IPVRelation) {
            IPVRelation r = (IPVRelation) o;
            Collection<IPVTarget> ts = r.getTargetList();
            // The targets are copied to an array so the builder can tell the last index and skip
            // the separator after it; an empty collection gives an empty result.
            IPVTarget[] ta = ts.toArray(new IPVTarget[ts.size()]);
            result.append(getTargetList(ta, r.getType()));
        }
        return result.toString();
    }

    public StyledString getStyledValue(Object o) {

        StyledString ss = new StyledString();

        if (o instanceof IPVRelation) {
            IPVRelation r = (IPVRelation) o;
            Collection<IPVTarget> ts = r.getTargetList();
            IPVTarget[] ta = ts.toArray(new IPVTarget[ts.size()]);
            ss.append(getStyledTargetList(ta, r.getType()));
        }
        return ss;
    }

    /**
     * Example: targets A and B with type ps:requires give "A" OR "B", where OR is the localized OR
     * message; with an unmapped type the separator is a single space, so the quoted pieces are
     * joined by three spaces.
     */
    public String getTargetList(IPVTarget[] targets, String type) {
        StringBuffer b = new StringBuffer();
        String sep = getTargetSeparator(type);
        for (int i = 0; i < targets.length; i++) {
            String target = targets[i].getTarget();
            // With no fixed model, each target is resolved in the model that contains it, so one
            // list can mix targets from several models.
            m_Prov.setLocalModel(m_Model == null ? 
                        targets[i].getModelContainer() : m_Model);
            b.append(QUOTE).append(m_Prov.getValue(target)).append(QUOTE);
            if (i < targets.length - 1) {
                b.append(" ").append(sep).append(" ");
            }
        }
        // Prevent hard references to old models
        m_Prov.setLocalModel(null);
        return b.toString();
    }

    public StyledString getStyledTargetList(IPVTarget[] targets, String type) {
        StyledString b = new StyledString();
        String sep = getTargetSeparator(type);
        for (int i = 0; i < targets.length; i++) {
            String target = targets[i].getTarget();
            m_Prov.setLocalModel(m_Model == null ? 
                        targets[i].getModelContainer() : m_Model);
            b.append(QUOTE).append(m_Prov.getValue(target)).append(QUOTE);
            if (i < targets.length - 1) {
                // Only the separator carries the keyword color; quotes, target texts and the
                // spaces around the separator stay unstyled.
                b.append(" ").append(sep, new StyledString.Styler(){
                    @Override
                    public void applyStyles(TextStyle textStyle) {
                        textStyle.foreground = m_KeyWordColor;
                    }
                }).append(" ");
            }
        }
        // Prevent hard references to old models
        m_Prov.setLocalModel(null);
        return b;
    }

    private void fillTargetMap() {
        // Relation types mapped to the OR or AND word; types not listed here fall back to a space
        // in getTargetSeparator.
        this.m_TargetMap.put("ps:requiredFor", OR);
        this.m_TargetMap.put("ps:requiredForAll", AND);
        this.m_TargetMap.put("ps:requires", OR);
        this.m_TargetMap.put("ps:conflictsAny", OR);
        this.m_TargetMap.put("ps:conflicts", AND);
        this.m_TargetMap.put("ps:conditionalRequires", OR);
        this.m_TargetMap.put("ps:recommends", OR);
        this.m_TargetMap.put("ps:recommendedFor", OR);
        this.m_TargetMap.put("ps:recommendedForAll", AND);
        this.m_TargetMap.put("ps:discourages", AND);
        this.m_TargetMap.put("ps:requiresAll", AND);
    }

    public String getTargetSeparator(String relType) {
        String result = m_TargetMap.get(relType);
        if (result == null) {
            result = " ";
        }
        return result;
    }

    @Override
    public String getAttributeDescriptor() {
        return LABEL;
    }
}
