/*
 * Base model for this package. Its ID-and-type constructor passes a fixed version "1.5" to
 * ConsulModel, and getFactory returns the generic PV factory, which subclasses replace with their
 * own.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.jsClass;
import com.ps.xml.ID;

@jsClass
public class PVModel extends ConsulModel implements IPVModel
{
    public PVModel()
    {
        super();
    }
    
    /**
     * Copy constructor.
     */
    public PVModel(IPVModel model)
    {
        super(model);
    }
    
    public PVModel(ID id, String type)
    {
        // The version is fixed at "1.5" here, so callers supply only the ID and the type.
        super(id, "1.5", type);
    }

    @Override
    public ModelFactory getFactory()
    {
        return PVModelFactory.getInstance();
    }
}
