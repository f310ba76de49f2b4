package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVFeatureModel;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.xml.ID;

/**
 * The factory for creation of model instances.
 */
public class PVFeatureModelFactory extends PVModelFactory {
    
    /**
     * This field is separate from the one in ModelFactory. Only this class's getInstance fills it,
     * with a PVFeatureModelFactory.
     */
    private static ModelFactory m_Factory = null;

    /**
     * Protected constructor to prohibit creation outside the factory.
     */
    protected PVFeatureModelFactory () {
    }
    
    /**
     * Get the static instance of the factory.
     * @return the <code>ModelFactory</code> instance
     */
    public static ModelFactory getInstance() {
        if (m_Factory == null) {
            m_Factory = new PVFeatureModelFactory();
        }
        return m_Factory;
    }

    /**
     * Create a new <code>FeatureModel</code>.
     * 
     * @return the created <code>FeatureModel</code>
     */
    @Override
    public FeatureModel newConsulModel () {
        return new FeatureModel();
    }
    
    /**
     * Create a new <code>FeatureModel</code>.
     * 
     * @param id the given <code>ID</code> of the model
     * @return the created <code>FeatureModel</code>
     */
    @Override
    public FeatureModel newConsulModel (ID id) {
        return new FeatureModel(id);
    }
    
    /**
     * Create a new <code>FeatureModel</code>.
     * 
     * @param copy a <coode>ConsulModel</code> whose members are copied to the created instance
     * @return the created <code>FeatureModel</code>
     */
    @Override
    public FeatureModel newConsulModel (IPVModel copy) {
        // Only feature models can be copied. Any other IPVModel, or null, gives null.
        if (copy instanceof IPVFeatureModel) {
            return new FeatureModel((IPVFeatureModel) copy);
        }
        return null;
    }    

}
