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
     * @param id the given <code>ID</code> of the reference; null or empty gives a fresh ID
     * @return the created <code>ElementReference</code>
     */
    @Override
    public ElementReference newElementReference (ID id) {
        ElementReference ref = new ElementReference();
        if (id != null && !id.equals(ID.EMPTY)) {
            ref.setID(id);
        }
        return ref;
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

    /**
     * Create a new <code>ElementReference</code>. Null and empty arguments leave the defaults, as
     * in the <code>Element</code> constructor with the same arguments.
     *
     * @return the created <code>ElementReference</code>
     */
    @Override
    public ElementReference newElementReference (ID id, ID parentid, String vt, String vi, String kind, String def, ID constraintid) {
        ElementReference ref = newElementReference(id);
        if (parentid != null && !parentid.equals(ID.EMPTY))
            ref.setRestrictionID(parentid);
        if (vt != null && !vt.equals(""))
            ref.setName(vt);
        if (vi != null && !vi.equals(""))
            ref.setType(vi);
        if (kind != null && !kind.equals(""))
            ref.setKlass(kind);
        if (def != null && !def.equals(""))
            ref.setDefault(def);
        if (constraintid != null && !constraintid.equals(ID.EMPTY))
            ref.setConstraintID(constraintid);
        return ref;
    }
}
