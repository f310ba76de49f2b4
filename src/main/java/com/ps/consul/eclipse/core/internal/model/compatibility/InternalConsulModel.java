/*
 * Adds script-callable accessors to the generated model type: the root element, a name and
 * description mime type read from ps: properties, and the model's rest sets split by isConstraint
 * into constraint sets and restriction sets. Each split list is rebuilt from getRestSetList on
 * every call. The by-ID lookups return null or false when a set exists but falls on the other side
 * of the split. The model and core managers are only held here and are set from outside.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public abstract class InternalConsulModel extends InternalTypeModelConsulModel implements IPVModel
{
    private IModelManager m_ModelManager = null;
    private ICoreManager m_CoreManager = null;

    @jsMethod
    public boolean hasRoot()
    {
        // We need to check if the root element really exists, not only
        // if the elementsRootID does have a value.
        if ((getElementsRootID() != null) && (getElementWithID(getElementsRootID()) != null))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @jsMethod
    public ID getRootID()
    {
        return getElementsRootID();
    }

    @jsMethod
    public IPVElement getRoot()
    {
        if (hasRoot())
        {
            // getRootID is elementsRootID, which hasRoot has just confirmed resolves to an
            // element.
            return this.getElementWithID(getRootID());
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the value of the property with name ps:name. If the property does
     * not exists, an empty String is returned.
     */
    @jsMethod
    public String getName()
    {
        // Example: a missing ps:name, one with no constants, or a first constant whose value is
        // null all give "".
        String name = null;
        if (hasPropertyWithName("ps:name"))
        {
            IPVProperty property = getPropertyWithName("ps:name");
            if (!property.getConstantList().isEmpty())
            {
                IPVConstant constant = property.getFirstConstant();
                name = constant.getValue();
            }
        }
        return name == null ? "" : name;
    }

    /**
     * Get the mime type of the model.
     */
    @jsMethod
    public String getMimeType()
    {
        // This default holds when ps:DescriptionType is absent or has no first constant; otherwise
        // that constant's raw content is returned.
        String mimeType = "text/plain";
        IPVProperty descTypeProperty = getPropertyWithName("ps:DescriptionType");
        if (descTypeProperty != null)
        {
            IPVConstant descTypeConstant = descTypeProperty.getFirstConstant();
            if (descTypeConstant != null)
            {
                mimeType = descTypeConstant.getContent();
            }
        }
        return mimeType;
    }

    public IModelManager getManager()
    {
        return m_ModelManager;
    }

    public void setManager(IModelManager manager)
    {
        m_ModelManager = manager;
    }

    public ICoreManager getCoreManager()
    {
        return m_CoreManager;
    }

    public void setCoreManager(ICoreManager manager)
    {
        m_CoreManager = manager;
    }

    @jsMethod
    public boolean hasConstraintSetList()
    {
        // The full filtered list is built only to test whether it is empty.
        if (getConstraintSetList().isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @jsMethod
    public List<IPVRestSet> getConstraintSetList()
    {
        List<IPVRestSet> res = null;
        res = new ArrayList<IPVRestSet>();
        List<IPVRestSet> list = getRestSetList();
        for (IPVRestSet restSet : list)
        {
            if (restSet.isConstraint())
            {
                res.add(restSet);
            }
        }
        return res;
    }

    @jsMethod
    public IPVRestSet getConstraintSetWithID(ID value)
    {
        IPVRestSet restset = getRestSetWithID(value);
        if (restset != null)
        {
            // A set with this ID that is a restriction, not a constraint, is reported as missing.
            if (restset.isConstraint() == false)
            {
                restset = null;
            }
        }
        return restset;
    }

    @jsMethod
    public boolean hasRestrictionSetList()
    {
        if (getRestrictionSetList().isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @jsMethod
    public List<IPVRestSet> getRestrictionSetList()
    {
        List<IPVRestSet> res = null;
        res = new ArrayList<IPVRestSet>();
        List<IPVRestSet> list = getRestSetList();
        for (IPVRestSet restSet : list)
        {
            if (restSet.isConstraint() == false)
            {
                res.add(restSet);
            }
        }
        return res;
    }

    @jsMethod
    public IPVRestSet getRestrictionSetWithID(ID value)
    {
        IPVRestSet restset = getRestSetWithID(value);
        if (restset != null)
        {
            // A set with this ID that is a constraint is reported as missing, mirroring
            // getConstraintSetWithID.
            if (restset.isConstraint() == true)
            {
                restset = null;
            }
        }
        return restset;
    }

    @jsMethod
    public boolean hasConstraintSetWithID(ID value)
    {
        IPVRestSet restset = getRestSetWithID(value);
        if (restset != null)
        {
            if (restset.isConstraint() == true)
            {
                return true;
            }
        }
        return false;
    }

    @jsMethod
    public boolean hasRestrictionSetWithID(ID value)
    {
        IPVRestSet restset = getRestSetWithID(value);
        if (restset != null)
        {
            if (restset.isConstraint() == false)
            {
                return true;
            }
        }
        return false;
    }

    @jsMethod
    public String getDesc(String mimetype)
    {
        // A new MimeDescContainer is built over the description list on each call, so it never
        // holds stale descriptions.
        return new MimeDescContainer(getDescList()).get(mimetype);
    }

    @jsMethod
    public String getDesc(String lang, String mimetype)
    {
        return new MimeDescContainer(getDescList()).get(lang, mimetype);
    }

    @jsMethod
    public String getText()
    {
        return new MimeDescContainer(getDescList()).getText();
    }

    @jsMethod
    public String getText(String lang)
    {
        return new MimeDescContainer(getDescList()).getText(lang);
    }

    @Override
    public String toString()
    {
        // Example: a model named Engine gives the string form of getType() followed by " -
        // 'Engine'"; an unnamed model ends in " - ''".
        return new StringBuilder(String.valueOf(getType())).append(" - '").append(getName()).append("'").toString();
    }
}
