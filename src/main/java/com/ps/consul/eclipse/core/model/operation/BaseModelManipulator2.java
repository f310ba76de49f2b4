/*
 * Subclasses BaseModelManipulator so that the RestSet, Restriction and Script built from a
 * restriction or constraint property get IDs from one IDCalculator, not from the element ID plus
 * fixed suffixes. Each ID is calculated from its parent's ID in the chain element, RestSet,
 * Restriction, Script.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.xml.ID;

public class BaseModelManipulator2 extends BaseModelManipulator {
    
    private IDCalculator m_IDCalc = new IDCalculator();
    
    public BaseModelManipulator2(ModelOperation op) {
        super(op);
    }

    @Override
    protected RestSet createNewRestSet(Element el, boolean constraint, String restCode) {

        RestSet rs = new RestSet();
        rs.setConstraint(constraint);
        rs.setID(m_IDCalc.calcID(el.getID(), rs));
        Restriction r = createRestriction(rs.getID(), restCode);
        rs.addRestriction(r);
        return rs;
    }

    @Override
    protected Restriction createRestriction(ID parent, String value) {
        
        Restriction restriction = new Restriction();
        Script script = new Script();
        script.setLanguage("ps:pvscl");
        script.setContent(value);
        script.setType("ps:boolean");
        restriction.addScript(script);
        // The script's ID is derived from the restriction's ID, so the restriction's calcID call
        // must run first.
        restriction.setID(m_IDCalc.calcID(parent, restriction));
        script.setID(m_IDCalc.calcID(restriction.getID(), script));
        return restriction;
    }
    
    /**
     * Exposes the same calculator instance, so subclasses can derive further IDs through it.
     */
    protected IDCalculator getIDCalculator () {
        return m_IDCalc;
    }

}
