/*
 * Applies an ID mapping to already cloned objects, redirecting their references and some ID-valued
 * constants to destination IDs.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.visitor.ModelCloner;
import com.ps.xml.ID;

import java.util.Map;

public class ModelMapper extends ModelCloner {
	public ModelMapper(Map<ID, ID> mapping) {
		super(mapping);
	}

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.model.visitor.ModelCloner#accept(com.ps.consul.eclipse.core.model.IPVRelation)
     */
    public int accept(IPVRelation relation) {
        // Filter instance of relations for avoiding cycle to source contents
        String type = relation.getType();
        // Returning 1 skips super.accept, so these relations keep pointing at source IDs.
        if(type.equals("ps:instanceOf"))
                return 1;
        else
            return super.accept(relation);
    }

    /**
     * We need also to map if array property references containing ids
     */
    @Override
    public int accept(IPVConstant constant) {
        IPVIdentifiable identifiable = constant.getParentContainer();
        // Only constants of a ps:familyroots property are read as IDs; each content is replaced by
        // its mapped ID before the base class handles the constant.
        if(identifiable instanceof IPVProperty && "ps:familyroots".equals(((IPVProperty)identifiable).getName())) {
            ID oldContent = new ID(constant.getContent());
            ID newContent = getMappedID(oldContent);
            ((Constant)constant).setContent(newContent.toString());
        }
        return super.accept(constant);
    }

    /**
     * Exposes the inherited mapping so Update.map can remap refid attributes.
     */
    public Map<ID, ID> getMapping() {
        return m_IDMapping;
    }
}
