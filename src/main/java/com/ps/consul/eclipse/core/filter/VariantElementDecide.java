package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.VariantElementState;

/**
 * Base of the leaf decides that test an element's selection in a variant model: its selection
 * type (ps:selected, ps:unselected, ps:excluded, ps:nonselectable) and its selector.
 */
public abstract class VariantElementDecide implements IVariantModelLeafDecide
{
    private IPVVariantModel m_VariantModel = null;

    public VariantElementDecide()
    {
    }

    public IPVVariantModel getVariantModel()
    {
        return m_VariantModel;
    }

    public void initVariantModel(IPVVariantModel vdm)
    {
        m_VariantModel = vdm;
    }

    /**
     * A variant model given as context becomes the model the selections are read from.
     */
    public void init(Object o)
    {
        if (o instanceof IPVVariantModel)
        {
            initVariantModel((IPVVariantModel)o);
        }
    }

    /**
     * Returns true when the element's selection type in the variant model is the given type. An
     * element without a selection counts as ps:unselected. Without a variant model this is false.
     */
    protected boolean getSelectionType(IPVElement e, String type)
    {
        if (m_VariantModel == null)
        {
            return false;
        }
        String seltype = ModelConstants.UNSELECTED_TYPE;
        VariantElementState state = m_VariantModel.getState(e);
        int selection = state != null ? state.getSelection() : VariantElementState.NOT_AVAILABLE;
        switch (selection)
        {
        case VariantElementState.SELECTION:
            seltype = ModelConstants.SELECTED_TYPE;
            break;
        case VariantElementState.EXCLUSION:
            seltype = ModelConstants.EXCLUDED_TYPE;
            break;
        case VariantElementState.NONSELECTION:
            seltype = ModelConstants.NONSELECTABLE_TYPE;
            break;
        }
        return seltype.equals(type);
    }

    /**
     * Returns the selector of the element's selection (e.g. ps:user, ps:auto, ps:implicit), or an
     * empty string when there is none.
     */
    protected String getSelector(IPVElement e)
    {
        String selector = null;
        if (m_VariantModel != null)
        {
            VariantElementState state = m_VariantModel.getState(e);
            if (state != null)
            {
                selector = state.getSelector();
            }
        }
        return selector != null ? selector : ""; //$NON-NLS-1$
    }
}
