package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.ElementReference;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.xml.ID;

/**
 * The factory for models of any type: creates PVModels, and ElementReferences for reference
 * elements.
 */
public class PVModelFactory extends ModelFactory {

    /**
     * This field is separate from the one in ModelFactory. Only this class's getInstance fills it,
     * with a PVModelFactory.
     */
    private static ModelFactory m_Factory = null;

    /**
     * Protected constructor to prohibit creation outside the factory.
     */
    protected PVModelFactory () {
    }

    /**
     * Get the static instance of the factory.
     * @return the <code>ModelFactory</code> instance
     */
    public static ModelFactory getInstance() {
        if (m_Factory == null) {
            m_Factory = new PVModelFactory();
        }
        return m_Factory;
    }

    /**
     * Create a new <code>PVModel</code>.
     *
     * @return the created <code>PVModel</code>
     */
    @Override
    public PVModel newConsulModel () {
        return new PVModel();
    }

    /**
     * Create a new <code>PVModel</code> without a type.
     *
     * @param id the given <code>ID</code> of the model
     * @return the created <code>PVModel</code>
     */
    @Override
    public ConsulModel newConsulModel (ID id) {
        return new PVModel(id, null);
    }

    /**
     * Create a new <code>PVModel</code>.
     *
     * @param copy a model whose members are copied to the created instance
     * @return the created <code>PVModel</code>
     */
    @Override
    public PVModel newConsulModel (IPVModel copy) {
        return new PVModel(copy);
    }

    /**
     * Create a new <code>ElementReference</code>.
     *
     * @return the created <code>ElementReference</code>
     */
    @Override
    public ElementReference newElementReference () {
        return new ElementReference();
    }

    /**
     * Create a new <code>ElementReference</code>.
     *
     * @param copy an element whose members are copied to the created instance
     * @return the created <code>ElementReference</code>
     */
    @Override
    public ElementReference newElementReference (IPVElement copy) {
        return new ElementReference(copy);
    }
}
