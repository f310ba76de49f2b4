package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.TreeVisitor;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides base model logic manipulation e.g. to transform
 * Variant-PV model to pure PV. 
 */
public class BaseModelManipulator extends TreeVisitor {

    /**
     * Unlike the other attribute names, this one has a default value. The others stay null, which
     * disables their processing until a setter supplies a non-empty name.
     */
    private String m_PVVariationType = "pvVariationType";

    // Attributes
    private String m_PVRestriction = null;
    private String m_PVConstraint = null;
    private String m_PVName = null;
    private String m_PVDefaultSelection = null;
    
    // logging
    private ModelOperation m_OP = null;
    /**
     * Messages from every visited element are appended here and never cleared, so one instance
     * collects the results of a whole traversal.
     */
    private String m_Errors = "";
    private String m_Warnings = "";
    
    /**
     * Creates a new base model manipulator to transform voriant-PV model.
     * 
     * @param op model operation helper
     */
    public BaseModelManipulator (ModelOperation op) {
        m_OP = op;
    }    
    
    /**
     * Returns errors that occurred during this manipulation.
     * 
     * @return (String) errors
     */
    public String getErrors () {
        return m_Errors;
    }
    
    /**
     * Returns warnings that occurred during this manipulation.
     * 
     * @return (String) warnings
     */
    public String getWarnings () {
        return m_Warnings;
    }    

    /**
     * Show method invoked when visiting an element.
     */
    @Override
    protected int show(IPVElement e) {
        
        try {
            // check attributes and attribute values and modify accordingly
            Iterator<IPVProperty> iter = e.getPropertyList().iterator();
            while (iter.hasNext()) {
                IPVProperty prop = iter.next();
                // The checks form one chain, so a property matching several configured names is
                // handled only by the first matching branch. The order is restriction, then
                // constraint, then unique name.
                if (isRestrictionEnabled() && prop.getName().equals(m_PVRestriction)) {
                    // This works on the element returned by changeElement. The handler removes the
                    // processed property from that element.
                    createRestriction(m_OP, m_OP.changeElement(e), prop);
                } else if (isConstraintEnabled() && prop.getName().equals(m_PVConstraint)) {
                    createConstraint(m_OP, m_OP.changeElement(e), prop);
                } else if (isNameEnabled() && prop.getName().equals(m_PVName)) {
                    m_Warnings += changeUniqueName(m_OP, e, prop);
                }
            }
            
            // Default selection is looked up by name after the loop and is independent of the
            // chain above.
            if (isDefaultSelectionEnabled()) {
                IPVProperty prop = e.getPropertyWithName(m_PVDefaultSelection);
                if (prop != null) {
                    m_Warnings += changeDefaultSelection(m_OP, e, prop);
                    return 0;
                }
            }
        } catch (CoreException ex) {
            // A CoreException stops processing of this element. Its message is appended to the
            // errors and the method returns 1, while every other path returns 0.
            m_Errors += ex.getMessage();
            Logger.log(ex);
            return 1;
        }
        
        return 0;
    }

    /**
     * Defines routine to check unique name. Value of unique
     * name (property) has to be valid.
     * 
     * @param name unique name value
     * @return (String) message if attribute value is invalid,
     *                  null if successful
     */
    protected String checkUniqueName (String name) {
        // Every name is accepted here. Subclasses override this to return a message for invalid
        // values, which turns the rename into a warning.
        return null;
    }

    /**
     * Change constant fulfilling Unique Name element property.
     * 
     * @param op model operation helper
     * @param e element to set unique name at
     * @param prop model property to be changed
     * @return (String) generated warnings
     * @throws CoreException
     */
    protected String changeUniqueName (ModelOperation op, IPVElement e, IPVProperty prop) throws CoreException {
        
        String warning = "";
        Element el = op.changeElement(e);
        // The first value of the property must be a Constant, because of the cast. Its content is
        // the new name.
        String value = ((Constant) prop.getFirstConstant()).getContent();
        // A null or empty value neither renames the element nor produces a warning.
        if (value != null && value.length() > 0) {
            String message = checkUniqueName(value);
            if (message == null) {
                el.setName(value);
            } else {
                // On rejection el still carries its old name, and that is what the message shows.
                warning = MessageFormat.format("Value of attribute \"{0}\" incorrect for Unique Name at element \"{1}\".\n{2}\n\n",
                        prop.getName(), el.getName(), message);
            }
        }
        // The property is removed in every case, whether the name was applied, rejected or empty.
        el.remProperty(prop);
        return warning;
    }

    /**
     * Change constant fulfilling Default Selection element property.
     * 
     * @param op model operation helper
     * @param e element to set default selection at
     * @param prop model property to be changed
     * @return (String) generated warnings
     * @throws CoreException
     */
    protected String changeDefaultSelection (ModelOperation op, IPVElement e, IPVProperty prop) throws CoreException {
        
        String warning = "";
        String value = ((Constant) prop.getFirstConstant()).getContent();
        Element change = op.changeElement(e);
        if (value != null && value.length() > 0) {
            // Matching ignores case, and the stored value is lower case, so "ON" is set as "on".
            // Any other non-empty value leaves the default unchanged and produces a warning.
            if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("on")) {
                change.setDefault(value.toLowerCase());
            } else {
                warning = MessageFormat.format("Value of attribute \"{0}\" incorrect at element \"{1}\". Value was \"{2}\".\n"
                        + "Attribute has to be of type String. Allowed values are: \"on\" and \"off\".\n\n",
                        prop.getName(), change.getName(), value);
            }
        }
        // The property is removed even when its value was rejected or empty.
        change.remProperty(prop);
        return warning;
    }

    /**
     * Checks if default selection processing is enabled.
     * 
     * @return (boolean) true if processing is enabled, false if not
     */
    private boolean isDefaultSelectionEnabled () {
        // A null or empty attribute name disables the feature. The same rule holds for the three
        // checks below.
        if (m_PVDefaultSelection == null || m_PVDefaultSelection.length() <= 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if unique name processing is enabled.
     * 
     * @return (boolean) true if processing is enabled, false if not
     */
    private boolean isNameEnabled () {
        if (m_PVName == null || m_PVName.length() <= 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if constraint processing is enabled.
     * 
     * @return (boolean) true if processing is enabled, false if not
     */
    private boolean isConstraintEnabled () {
        if (m_PVConstraint == null || m_PVConstraint.length() <= 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if restriction processing is enabled.
     * 
     * @return (boolean) true if processing is enabled, false if not
     */
    private boolean isRestrictionEnabled () {
        if (m_PVRestriction == null || m_PVRestriction.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Creates continuous restriction as specified by 
     * Property extracted from given element.
     * 
     * @param op model operation helper
     * @param e element on which the property was found
     * @param prop property containing information about continuous restriction
     * @throws CoreException
     */
    protected void createRestriction (ModelOperation op, Element e, IPVProperty prop) throws CoreException {
        createRestrictionSet(op, e, prop, false);
    }
    
    /**
     * Creates constraint as specified by Property extracted
     * from given element.
     * 
     * @param op model operation helper
     * @param e element on which the property was found
     * @param prop property containing information about constraint
     * @throws CoreException
     */    
    protected void createConstraint (ModelOperation op, Element e, IPVProperty prop) throws CoreException {
        createRestrictionSet(op, e, prop, true);
    }    

    /**
     * Creates RestSet.
     * 
     * @param op model operation helper
     * @param el variant element where RestSet will be added
     * @param prop variant property containing variant restriction information
     * @param constraint true if it is a constraint or 
     *                   false if it is a continuous restriction
     */
    private void createRestrictionSet (ModelOperation op, Element el, IPVProperty prop, boolean constraint) throws CoreException {
        
        String value = (prop.getFirstConstant()).getContent();
        // A null or empty restriction code creates nothing, but the property is still removed
        // below.
        if (value != null && value.length() > 0) {
            RestSet rs = createNewRestSet(el, constraint, value);
            // The element stores the RestSet ID in the constraint slot or the restriction slot,
            // according to the flag.
            if (constraint) {
                el.setConstraintID(rs.getID());
            } else {
                el.setRestrictionID(rs.getID());
            }
            op.addRestSet(rs);
            String varTypeEl = el.getVariationType();
            // A mandatory element is made optional by changing its parent. The mandatory type is
            // kept only when the variation type property carries a non-empty value.
            if (varTypeEl.equals("ps:mandatory") && !isUserVariationType(el)) {
                IPVElement parent = op.getModel().getElementWithID(el.getParentID());
                Operations.setVariationType(op.changeElement(parent), el, "ps:optional");                 
            }
            // Every element that receives a RestSet is default-selected.
            el.setDefault("on");
        }
        el.remProperty(prop);
    }

    /**
     * Creates new RestSet at specified element.
     * 
     * @param el variant element where RestSet will be added
     * @param constraint true if it is a constraint or
     *                   false if it is a continuous restriction
     * @param restCode restriction code
     * @return (RestSet) new continuous restriction 
     *                   or constraint
     */
    protected RestSet createNewRestSet (Element el, boolean constraint, String restCode) {

        // IDs depend only on the element ID and the kind. For element "e1", a constraint gives
        // RestSet "e1_rsc", restriction "e1_cstr" and script "e1_cstrs"; a continuous restriction
        // gives "e1_rs", "e1_restr" and "e1_restrs".
        String id = el.getID() + (constraint ? "_rsc" : "_rs");
        // The RestSet is created with a null restriction ID.
        RestSet rs = new RestSet(new ID(id), null, constraint);
        Restriction r = createRestriction(new ID(el.getID().toString()
                + (constraint ? "_cstr" : "_restr")), restCode);
        rs.addRestriction(r);
        return rs;
    }
    
    /**
     * Checks if variation type was previously specified as user
     * property on specified element.
     * 
     * @param el element on which the property was found
     * @return (boolean) true if it is an user defined property
     *                   false if not
     */
    private boolean isUserVariationType (IPVElement el) {
        IPVProperty varTypeProp = el.getPropertyWithName(m_PVVariationType);
        // This is true only if the property exists and its first value has non-empty content.
        if (varTypeProp != null && varTypeProp.getFirstConstant().getContent() != null
                && varTypeProp.getFirstConstant().getContent().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates new restriction.
     * 
     * @param rsID restriction set id
     * @param value condition string
     * @return (Restriction) created restriction
     */
    protected Restriction createRestriction (ID rsID, String value) {

        // The rsID argument becomes the restriction's own ID, not its parent. The parent ID and
        // kind stay null.
        Restriction restriction = new Restriction(rsID, null, null);
        Script script = new Script();
        script.setLanguage("ps:pvscl");
        script.setContent(value);
        // The script ID is the restriction ID plus "s", so "e1_restr" becomes "e1_restrs".
        script.setID(new ID(restriction.getID() + "s"));
        script.setType("ps:boolean");
        restriction.addScript(script);
        return restriction;
    }

    /**
     * Set name attribute string, that identifies Unique Name property.
     *  
     * @param name mapping string
     */
    public void setNameAttribute (String name) {
        m_PVName = name;
    }
    
    /**
     * Set restriction attribute string, that identifies continuous 
     * restriction property.
     *  
     * @param restriction mapping string
     */
    public void setRestrictionAttribute (String restriction) {
        m_PVRestriction = restriction;
    }

    /**
     * Set constraint attribute string, that identifies constraint
     * property.
     *  
     * @param constraint mapping string
     */
    public void setConstraintAttribute (String constraint) {
        m_PVConstraint = constraint;
    }

    /**
     * Set default selected attribute string, that identifies property
     * specifying default selection of variant element.
     *  
     * @param defaultSelected mapping string
     */
    public void setDefaultSelectedAttribute (String defaultSelected) {
        m_PVDefaultSelection = defaultSelected;
    }

    /**
     * Set variation type attribute string, that identifies property
     * containing information about variation type of variant element.
     *  
     * @param variationType mapping string
     */
    public void setVariationTypeAttribute (String variationType) {
        m_PVVariationType = variationType;
    }
    
    /**
     * Get variation type attribute string, that identifies property
     * containing information about variation type of variant element.
     *  
     * @return (String) variation type mapping string
     */
    public String getVariationTypeAttribute () {
        return m_PVVariationType;
    }
    
}
