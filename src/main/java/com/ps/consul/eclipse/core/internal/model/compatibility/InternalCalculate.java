/*
 * Adds two things to the generated calculate type: a lookup of its restriction set through the
 * depot, and description accessors that wrap the description list in a new MimeDescContainer on
 * each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseCalculate;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.jsMethod;

@SuppressWarnings("serial")
public abstract class InternalCalculate extends BaseCalculate implements IPVCalculate
{
    @jsMethod
    public IPVRestSet getRestrictionSet()
    {
        IPVRestSet restset = null;
        // The result is null when there is no restriction ID, no depot, or no set with that ID in
        // the depot.
        if (hasRestrictionID() && getDepot() != null)
        {
            restset = getDepot().getRestSetWithID(getRestrictionID());
        }
        return restset;
    }

    @jsMethod
    public String getDesc(String mimetype)
    {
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
}
