package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.xml.ID;

/**
 * The factory for creation of model instances.
 */
public class PVVariantDescriptionModelFactory extends PVModelFactory {
    
    /**
     * This field is separate from the one in ModelFactory. Only this class's getInstance fills it,
     * with a PVVariantDescriptionModelFactory.
     */
    private static ModelFactory m_Factory = null;

    /**
     * Protected constructor to prohibit creation outside the factory.
     */
    protected PVVariantDescriptionModelFactory () {
    }
    
    /**
     * Get the static instance of the factory.
     * @return the <code>ModelFactory</code> instance
     */
    public static ModelFactory getInstance() {
        if (m_Factory == null) {
            m_Factory = new PVVariantDescriptionModelFactory();
        }
        return m_Factory;
    }

    /**
     * Create a new <code>VariantDescriptionModel</code>.
     * 
     * @return the created <code>VariantDescriptionModel</code>
     */
    @Override
    public VariantDescriptionModel newConsulModel () {
        return new VariantDescriptionModel();
    }
    
    /**
     * Create a new <code>VariantDescriptionModel</code>.
     * 
     * @param id the given <code>ID</code> of the model
     * @return the created <code>VariantDescriptionModel</code>
     */
    @Override
    public VariantDescriptionModel newConsulModel (ID id) {
        return new VariantDescriptionModel(id);
    }
    
    /**
     * Create a new <code>VariantDescriptionModel</code>.
     * 
     * @param copy a <coode>VariantDescriptionModel</code> whose members are copied to the created instance
     * @return the created <code>VariantDescriptionModel</code>
     */
    @Override
    public VariantDescriptionModel newConsulModel (IPVModel copy) {
        // Any IPVVariantModel is accepted. Other models, and null, give null.
        if (copy instanceof IPVVariantModel) {
            return new VariantDescriptionModel((IPVVariantModel) copy);
        }
        return null;
    }    

    /**
     * Create a new <code>VariantElement</code>.
     * 
     * @return the created <code>VariantElement</code>
     */
    @Override
    public VariantElement newElement () {
        // Because ModelFactory.newElementReference() delegates to newElement(), reference elements
        // created by this factory are VariantElements too.
        return new VariantElement();
    }

    /**
     * Create a new <code>VariantElement</code>.
     * 
     * @param copy an <coode>Element</code> whose members are copied to the created instance
     * @return the created <code>VariantElement</code>
     */
    @Override
    public VariantElement newElement (IPVElement copy) {
        // Variant elements are copied through the IPVVariantElement constructor and plain elements
        // through the IPVElement constructor, so the result is always a VariantElement. A null
        // argument takes the second branch.
        if (copy instanceof IPVVariantElement) {
            return new VariantElement((IPVVariantElement) copy);
        } else {
            return new VariantElement(copy);
        }
    }      
    
}
