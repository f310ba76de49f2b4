/*
 * Clones source model objects into link-scoped copies. IDs become the link element's ID, a colon
 * and the old ID, and names get the link's name as a prefix. Optionally each copy gets an
 * instanceOf relation back to its source element.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.visitor.Cloner;
import com.ps.xml.ID;

public class LinkedCloner extends Cloner {
    private static final String SEPARATOR = ":";
    private ID m_MID; // Stores model id of source (we need to exclude here since this is the id of the link)
    private boolean m_AddOrgRel;// Tells if we have to add the intance of relation
    private IPVElement m_LinkElement; // Stores link element we use for prefixing and sources id

    public LinkedCloner(IPVElement link, ID srcmodelid, boolean addOrgRel) {
        m_LinkElement = link;
        m_MID = srcmodelid;
        m_AddOrgRel = addOrgRel;
    }

    /**
     * The source model ID is kept as it is; otherwise link "L1" and element "E5" give "L1:E5".
     */
    protected ID createID(ID current) {
        if (current.equals(m_MID))
            return m_MID;
        
        return new ID(m_LinkElement.getID() + SEPARATOR + current.toString());
    }

    public int accept(IPVElement element) {
        // Captured before the clone pass, so the instanceOf relation targets the source element.
        ID oldID = element.getID();
        
        if(m_LinkElement.hasName() && element.hasName())
            ((Element)element).setName(createName(element.getName()));
        
        int go = super.accept(element);

        // Copies of copies, whose IDs already contain the separator, get no relation.
        if (m_AddOrgRel && !isInstanceID(oldID)) {
            ModelLogic.ensureRelationTo((Element) element,
                    "ps:references", "ps:instanceOf",
                    m_MID, oldID, true);
        }

        return go;
    }

    public String createName(String org) {
        if(org!=null && m_LinkElement.hasName())
            org = m_LinkElement.getName() + SEPARATOR + org;
        return org;
    }

    public String updateName(String org) {
        return updateName(org,m_LinkElement.getName());
    }

    /**
     * Replaces everything up to the first separator with prefix, so "A:B:C" with "X" gives
     * "X:B:C". Names without the separator, or null arguments, come back unchanged.
     */
    public static String updateName(String org, String prefix) {
        if(org!=null && prefix!=null && org.indexOf(SEPARATOR)!=-1) {
            org=org.substring(org.indexOf(SEPARATOR)+1);
            org=prefix+SEPARATOR+org;
        }
        return org;
    }

    public static boolean isInstanceID(ID oldID) {
        if (oldID!=null && oldID.toString().indexOf(SEPARATOR)!=-1)
            return true;
        return false;
    }
}
