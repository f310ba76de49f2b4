/*
 * Puts a readable name for the relation type in front of the relation target list, giving text of
 * the form "label: target list" in plain and styled form. A single lazily created instance is
 * built with no fixed model, so each target is resolved in its own model container, and this
 * instance is not stored in the per-model cache of the base class. Relation types with no entry in
 * the label map are shown by their raw type name.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.Messages;

import java.util.HashMap;

import org.eclipse.jface.viewers.StyledString;

public class RelationValueProvider extends RelationTargetListValueProvider {
    public static final String REL_LABEL = "Relation Label";
    /**
     * Created on first use without locking.
     */
    private static RelationValueProvider m_Prov = null;

    /**
     * Hides the static getInstance() of the base class, so calling it through this class returns
     * this singleton rather than the base class entry for a null model.
     */
    public static RelationTargetListValueProvider getInstance() {
        return get();
    }

    public static RelationValueProvider get() {
        if (m_Prov == null) {
            m_Prov = new RelationValueProvider();
        }
        return m_Prov;
    }

    /**
     * The map exists only after the base constructor returns, which is why fillLabelMap is called
     * from this constructor's body.
     */
    HashMap<String, String> m_LabelMap = new HashMap<String, String>();
    private static final char SEPARATOR = ':';

    private RelationValueProvider() {
        super(null);
        fillLabelMap();
    }

    private void fillLabelMap() {
        this.m_LabelMap.put("ps:children", Messages.RelationValueProvider_1);
        this.m_LabelMap.put("ps:parents", Messages.RelationValueProvider_2);
        this.m_LabelMap.put("ps:dependencies",Messages.RelationValueProvider_3);
        // ps:references is put again further down, and the later put replaces this value.
        this.m_LabelMap.put("ps:references", Messages.RelationValueProvider_4);
        this.m_LabelMap.put("ps:parent", Messages.RelationValueProvider_5);
        this.m_LabelMap.put("ps:mandatory", Messages.RelationValueProvider_6);
        this.m_LabelMap.put("ps:alternative", Messages.RelationValueProvider_7);
        this.m_LabelMap.put("ps:optional", Messages.RelationValueProvider_8);
        this.m_LabelMap.put("ps:or", Messages.RelationValueProvider_9);
        this.m_LabelMap.put("ps:requires", Messages.RelationValueProvider_10);
        this.m_LabelMap.put("ps:requiresAll", Messages.RelationValueProvider_11);
        this.m_LabelMap.put("ps:conflicts", Messages.RelationValueProvider_12);
        this.m_LabelMap.put("ps:conflictsAny", Messages.RelationValueProvider_13);
        this.m_LabelMap.put("ps:recommends", Messages.RelationValueProvider_14);
        this.m_LabelMap.put("ps:recommendsAll", Messages.RelationValueProvider_15);
        this.m_LabelMap.put("ps:discourages", Messages.RelationValueProvider_16);
        this.m_LabelMap.put("ps:conditionalRequires", Messages.RelationValueProvider_17);
        this.m_LabelMap.put("ps:influences", Messages.RelationValueProvider_18);
        this.m_LabelMap.put("ps:requiredFor", Messages.RelationValueProvider_19);
        this.m_LabelMap.put("ps:recommendedFor", Messages.RelationValueProvider_20);
        this.m_LabelMap.put("ps:requiredForAll", Messages.RelationValueProvider_019);
        this.m_LabelMap.put("ps:recommendedForAll", Messages.RelationValueProvider_020);
        this.m_LabelMap.put("ps:defaultProvider", Messages.RelationValueProvider_21);
        this.m_LabelMap.put("ps:expansionProvider", Messages.RelationValueProvider_22);
        this.m_LabelMap.put("ps:exclusiveProvider", Messages.RelationValueProvider_23);
        this.m_LabelMap.put("ps:requestsProvider", Messages.RelationValueProvider_24);
        this.m_LabelMap.put("ps:sharedProvider", Messages.RelationValueProvider_25);
        this.m_LabelMap.put("ps:excluded", Messages.RelationValueProvider_26);
        this.m_LabelMap.put("ps:references", Messages.RelationValueProvider_27);
        this.m_LabelMap.put("ps:referencedBy", Messages.RelationValueProvider_28);
        this.m_LabelMap.put("ps:provides", Messages.RelationValueProvider_29);
        this.m_LabelMap.put("ps:supports", Messages.RelationValueProvider_30);
        this.m_LabelMap.put("ps:instanceOf", Messages.RelationValueProvider_0);
    }

    /**
     * Example: ps:requires gives its message text, while an unlisted type such as ps:custom is
     * returned unchanged.
     */
    public String getLabelForRelationType(String relType) {
        String result = this.m_LabelMap.get(relType);
        if (result == null) {
            result = relType;
        }
        return result;
    }

    /**
     * Same layout as getValue, but the target part keeps the base class styling of its separators,
     * while the label and colon stay unstyled.
     */
    @Override
    public StyledString getStyledValue(Object r) {
        StyledString result = new StyledString();
        if (r instanceof IPVRelation) {
            IPVRelation rel = (IPVRelation) r;
            result.append(getLabelForRelationType(rel.getType()));
            result.append(SEPARATOR);
            result.append(" ");
            result.append(super.getStyledValue(r));
        }
        return result;
    }

    /**
     * Example: a ps:requires relation with targets A and B gives the requires label, a colon, a
     * space, then "A" OR "B" from the base class; an object that is not a relation gives an empty
     * string.
     */
    public String getValue(Object r) {
        StringBuffer result = new StringBuffer();
        if (r instanceof IPVRelation) {
            IPVRelation rel = (IPVRelation) r;
            result.append(getLabelForRelationType(rel.getType()));
            result.append(SEPARATOR);
            result.append(" ");
            result.append(super.getValue(r));
        }
        return result.toString();
    }

    public String getAttributeDescriptor() {
        return REL_LABEL;
    }
}
