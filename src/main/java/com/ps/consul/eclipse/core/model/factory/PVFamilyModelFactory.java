package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVFamilyModel;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.xml.ID;

/**
 * The factory for creation of model instances.
 */
public class PVFamilyModelFactory extends PVModelFactory {
    
    /**
     * This field is separate from the one in ModelFactory. Only this class's getInstance fills it,
     * and it returns a PVFamilyModelFactory typed as ModelFactory.
     */
    private static ModelFactory m_Factory = null;

    /**
     * Protected constructor to prohibit creation outside the factory.
     */
    protected PVFamilyModelFactory () {
    }
    
    /**
     * Get the static instance of the factory.
     * @return the <code>ModelFactory</code> instance
     */
    public static ModelFactory getInstance() {
        if (m_Factory == null) {
            m_Factory = new PVFamilyModelFactory();
        }
        return m_Factory;
    }

    /**
     * Create a new <code>FamilyModel</code>.
     * 
     * @return the created <code>FamilyModel</code>
     */
    @Override
    public FamilyModel newConsulModel () {
        return new FamilyModel();
    }
    
    /**
     * Create a new <code>ConsulModel</code>.
     * 
     * @param id the given <code>ID</code> of the model
     * @return the created <code>ConsulModel</code>
     */
    @Override
    public ConsulModel newConsulModel (ID id) {
        // This returns a FamilyModel even though the declared return type is ConsulModel.
        return new FamilyModel(id);
    }
    
    /**
     * Create a new <code>FamilyModel</code>.
     * 
     * @param copy a <coode>ConsulModel</code> whose members are copied to the created instance
     * @return the created <code>FamilyModel</code>
     */
    @Override
    public FamilyModel newConsulModel (IPVModel copy) {
        // Only family models can be copied. Any other IPVModel, or null, gives null rather than an
        // exception.
        if (copy instanceof IPVFamilyModel) {
            return new FamilyModel((IPVFamilyModel) copy);
        }
        return null;
    }    

}
