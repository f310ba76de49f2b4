package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;

/**
 * The abstract factory for creation of model instances.
 */
public class ModelFactory {
    
    /**
     * Holds only an instance created by the getInstance method below. Each subclass declares its
     * own static field of the same name, so every factory class keeps a separate instance.
     */
    private static ModelFactory m_Factory = null;

    /**
     * Protected constructor to prohibit creation outside the factory.
     */
    protected ModelFactory () {
    }
    
    /**
     * Get the static instance of the factory.
     * @return the <code>ModelFactory</code> instance
     */
    public static ModelFactory getInstance() {
        // The factory is created lazily on the first call and reused afterwards. Static methods
        // are not overridden, so ModelFactory.getInstance() always yields the base factory, even
        // when a subclass factory is in use elsewhere.
        if (m_Factory == null) {
            m_Factory = new ModelFactory();
        }
        return m_Factory;
    }

    /**
     * Create a new <code>ConsulModel</code>.
     * 
     * @return the created <code>ConsulModel</code>
     */
    public ConsulModel newConsulModel () {
        // Every creation goes through an instance method, so a subclass factory can override it
        // and return a specialised model type to callers holding that factory.
        return new ConsulModel();
    }
    
    /**
     * Create a new <code>ConsulModel</code>.
     * 
     * @param id the given <code>ID</code> of the model
     * @return the created <code>ConsulModel</code>
     */
    public ConsulModel newConsulModel (ID id) {
        return new ConsulModel(id);
    }
    
    /**
     * Create a new <code>ConsulModel</code>.
     * 
     * @param copy a <coode>ConsulModel</code> whose members are copied to the created instance
     * @return the created <code>ConsulModel</code>
     */
    public ConsulModel newConsulModel (IPVModel copy) {
        // The copy overloads take the interface type, so any implementation can be copied into the
        // concrete class of this package. What is copied is decided by the constructor.
        return new ConsulModel(copy);
    }    

    /**
     * Create a new <code>ConsulModel</code>.
     * 
     * @param id the given <code>ID</code> of the model
     * @param version the given model version
     * @param sourcetype the given model source type
     * @return the created <code>ConsulModel</code>
     */
    public ConsulModel newConsulModel (ID id, String version, String sourcetype) {
        return new ConsulModel(id, version, sourcetype);
    }
    
    /**
     * Create a new <code>RestSet</code>.
     * 
     * @return the created <code>RestSet</code>
     */
    public RestSet newRestSet () {
        return new RestSet();
    }
    
    /**
     * Create a new <code>RestSet</code>.
     * 
     * @param id the given <code>ID</code> of the <code>RestSet</code>
     * @return the created <code>RestSet</code>
     */
    public RestSet newRestSet (ID id) {
        return new RestSet(id);
    }

    /**
     * Create a new <code>RestSet</code>.
     * 
     * @param copy an <coode>RestSet</code> whose members are copied to the created instance
     * @return the created <code>RestSet</code>
     */
    public RestSet newRestSet (IPVRestSet copy) {
        return new RestSet(copy);
    }
    
    /**
     * Create a new <code>RestSet</code>.
     * 
     * @param id the given <code>ID</code> of the <code>RestSet</code>
     * @param restrictionid the given <code>ID</code> of the <code>Restriction</code>
     * @param constraint the information whether this <code>RestSet</code> 
     *                   is a constraint or not
     * @return the created <code>RestSet</code>
     */
    public RestSet newRestSet (ID id, ID restrictionid, boolean constraint) {
        return new RestSet(id, restrictionid, constraint);
    }

    /**
     * Create a new <code>Restriction</code>.
     * 
     * @return the created <code>Restriction</code>
     */
    public Restriction newRestriction () {
        return new Restriction();
    }
    
    /**
     * Create a new <code>Restriction</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Restriction</code>
     * @return the created <code>Restriction</code>
     */
    public Restriction newRestriction (ID id) {
        return new Restriction(id);
    }
    
    /**
     * Create a new <code>Restriction</code>.
     * 
     * @param copy a <coode>Restriction</code> whose members are copied to the created instance
     * @return the created <code>Restriction</code>
     */
    public Restriction newRestriction (IPVRestriction copy) {
        return new Restriction(copy);
    }    

    /**
     * Create a new <code>Restriction</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Restriction</code>
     * @param restrictionid the given <codeID</code> of the parent <code>Restriction</code>
     * @param kind the given kind of the <code>Restriction</code>
     * @return the created <code>Restriction</code>
     */
    public Restriction newRestriction (ID id, ID restrictionid, String kind) {
        return new Restriction(id, restrictionid, kind);
    }

    /**
     * Create a new <code>Element</code>.
     * 
     * @return the created <code>Element</code>
     */
    public Element newElement () {
        return new Element();
    }
    
    /**
     * Create a new <code>Element</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Element</code>
     * @return the created <code>Element</code>
     */
    public Element newElement (ID id) {
        return new Element(id);
    }

    /**
     * Create a new <code>Element</code>.
     * 
     * @param copy an <coode>Element</code> whose members are copied to the created instance
     * @return the created <code>Element</code>
     */
    public Element newElement (IPVElement copy) {
        return new Element(copy);
    }    

    /**
     * Create a new <code>Element</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Element</code>
     * @param restrictionid the given <code>ID</code> of the <code>RestSet</code> restricting the <code>Element</code>
     * @param name the name of the <code>Element</code>
     * @param type the type of the <code>Element</code>
     * @param klass the class of the <code>Element</code>
     * @param def the given default value of the <code>Element</code>
     * @param constraintid the given <code>ID</code> of the parent <code>RestSet</code>
     *                     of a constraint
     * @return the created <code>Element</code>
     */
    public Element newElement (ID id, ID restrictionid, String name, String type, String klass, String def, ID constraintid) {
        return new Element(id, restrictionid, name, type, klass, def, constraintid);
    }

    /**
     * Create a new <code>Element</code> as reference to another <code>Element</code>.<br>
     * This method should be redefined in inherited factories.
     * 
     * @see #newElement()
     * @return the created <code>Element</code>
     */
    public Element newElementReference () {
        // This calls newElement() on the instance rather than the Element constructor. A subclass
        // that overrides only newElement therefore also changes what this reference method
        // returns.
        return newElement();
    }
    
    /**
     * Create a new <code>Element</code> as reference to another <code>Element</code>.<br>
     * This method should be redefined in inherited factories.
     * 
     * @param id the given <code>ID</code> of the <code>Element</code>
     * @return the created <code>Element</code>
     * @see #newElement(ID)
     */
    public Element newElementReference (ID id) {
        return newElement(id);
    }

    /**
     * Create a new <code>Element</code> as reference to another <code>Element</code>.<br>
     * This method should be redefined in inherited factories.
     * 
     * @param copy an <coode>Element</code> whose members are copied to the created instance
     * @return the created <code>Element</code>
     * @see #newElement(IPVElement)
     */
    public Element newElementReference (IPVElement copy) {
        // This delegates to the overridable newElement(IPVElement). In a subclass that overrides
        // it, the reference copy has the overridden type.
        return newElement(copy);
    }    

    /**
     * Create a new <code>Element</code> as reference to another <code>Element</code>.<br>
     * This method should be redefined in inherited factories.
     * 
     * @param id the given <code>ID</code> of the <code>Element</code>
     * @param restrictionid the given <code>ID</code> of the <code>RestSet</code> restricting the <code>Element</code>
     * @param name the name of the <code>Element</code>
     * @param type the type of the <code>Element</code>
     * @param klass the class of the <code>Element</code>
     * @param def the given default value of the <code>Element</code>
     * @param constraintid the given <code>ID</code> of the parent <code>RestSet</code>
     *                     of a constraint
     * @see #newElement(ID, ID, String, String, String, String, ID)
     * @return the created <code>Element</code>
     */
    public Element newElementReference (ID id, ID restrictionid, String name, String type, String klass, String def, ID constraintid) {
        return newElement(id, restrictionid, name, type, klass, def, constraintid);
    }

    /**
     * Create a new <code>VName</code>.
     * 
     * @return the created <code>VName</code>
     */
    public VName newVName () {
        return new VName();
    }
    
    /**
     * Create a new <code>VName</code>.
     * 
     * @param id the given <code>ID</code> of the <code>VName</code>
     * @return the created <code>VName</code>
     */
    public VName newVName (ID id) {
        return new VName(id);
    }

    /**
     * Create a new <code>VName</code>.
     * 
     * @param copy an <coode>VName</code> whose members are copied to the created instance
     * @return the created <code>VName</code>
     */
    public VName newVName (IPVVName copy) {
        return new VName(copy);
    }    

    /**
     * Create a new <code>VName</code>.
     * 
     * @param id the given <code>ID</code> of the <code>VName</code>
     * @param parentid the given <code>ID</code> to build a reference path
     * @param mimetype the given mime type of the <code>VName</code>
     * @param lang the given language of the <code>VName</code>
     * @param encoding the given encoding of the <code>VName</code>
     * @param content the content of the <code>VName</code>
     * @return the created <code>VName</code>
     */
    public VName newVName (ID id, ID parentid, String mimetype, String lang, String encoding, String content) {
        return new VName(id, parentid, mimetype, lang, encoding, content);
    }

    /**
     * Create a new <code>Relations</code>.
     * 
     * @return the created <code>Relations</code>
     */
    public Relations newRelations () {
        return new Relations();
    }
    
    /**
     * Create a new <code>Relations</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Relations</code>
     * @return the created <code>Relations</code>
     */
    public Relations newRelations (ID id) {
        return new Relations(id);
    }

    /**
     * Create a new <code>Relations</code>.
     * 
     * @param copy an <coode>Relations</code> whose members are copied to the created instance
     * @return the created <code>Relations</code>
     */
    public Relations newRelations (IPVRelations copy) {
        return new Relations(copy);
    }    

    /**
     * Create a new <code>Relations</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Relations</code>
     * @param kind the given kind of the <code>Relations</code>
     * @return the created <code>Relations</code>
     */
    public Relations newRelations (ID id, String kind) {
        return new Relations(id, kind);
    }

    /**
     * Create a new <code>Relation</code>.
     * 
     * @return the created <code>Relation</code>
     */
    public Relation newRelation () {
        return new Relation();
    }
    
    /**
     * Create a new <code>Relation</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Relation</code>
     * @return the created <code>Relation</code>
     */
    public Relation newRelation (ID id) {
        return new Relation(id);
    }

    /**
     * Create a new <code>Relation</code>.
     * 
     * @param copy an <coode>Relation</code> whose members are copied to the created instance
     * @return the created <code>Relation</code>
     */
    public Relation newRelation (IPVRelation copy) {
        return new Relation(copy);
    }    

    /**
     * Create a new <code>Relation</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Relation</code>
     * @param parentid the given <code>ID</code> of the parent <code>Relations</code>
     * @param kind the given kind of the <code>Relation</code>
     * @param range the range to define the target of the relation
     * @param type the given type of the <code>Relation</code>
     * @return the created <code>Relation</code>
     */
    public Relation newRelation (ID id, ID parentid, String kind, String range, String type) {
        return new Relation(id, parentid, kind, range, type);
    }

    /**
     * Create a new <code>Target</code>.
     * 
     * @return the created <code>Target</code>
     */
    public Target newTarget () {
        return new Target();
    }
    
    /**
     * Create a new <code>Target</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Target</code>
     * @return the created <code>Target</code>
     */
    public Target newTarget (ID id) {
        return new Target(id);
    }

    /**
     * Create a new <code>Target</code>.
     * 
     * @param copy an <coode>Target</code> whose members are copied to the created instance
     * @return the created <code>Target</code>
     */
    public Target newTarget (IPVTarget copy) {
        return new Target(copy);
    }    

    /**
     * Create a new <code>Target</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Target</code>
     * @param parentid the given <codeID</code> of the parent <code>Relation</code>
     * @param ref the ID or path of the target element
     * @return the created <code>Target</code>
     */
    public Target newTarget (ID id, ID parentid, String ref) {
        return new Target(id, parentid, ref);
    }
    
    /**
     * Create a new <code>Property</code>.
     * 
     * @return the created <code>Property</code>
     */
    public Property newProperty () {
        return new Property();
    }
    
    /**
     * Create a new <code>Property</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Property</code>
     * @return the created <code>Property</code>
     */
    public Property newProperty (ID id) {
        return new Property(id);
    }

    /**
     * Create a new <code>Property</code>.
     * 
     * @param copy an <code>Property</code> whose members are copied to the created instance
     * @return the created <code>Property</code>
     */
    public Property newProperty (IPVProperty copy) {
        return new Property(copy);
    }    

    /**
     * Create a new <code>Property</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Property</code>
     * @param parentid the given <codeID</code> of the parent <code>Element</code>
     * @param defaultValue the given default value of the <code>Property</code>
     * @param invisible the given invisible value of the <code>Property</code>
     * @param inheritable the given inheritable value of the <code>Property</code>
     * @param fixed the given fixed value of the <code>Property</code>
     * @param readOnly the given read only value of the <code>Property</code>
     * @param container the given container value of the <code>Property</code>
     * @param name the given name value of the <code>Property</code>
     * @param type the given type value of the <code>Property</code>
     * @return the created <code>Property</code>
     */
    public Property newProperty (ID id, ID parentid, String defaultValue, boolean invisible, boolean inheritable, boolean fixed, boolean readOnly, String container, String name, String type) {
        return new Property(id, parentid, defaultValue, invisible, inheritable, fixed, readOnly, container, name, type);
    }

    /**
     * Create a new <code>Constant</code>.
     * 
     * @return the created <code>Constant</code>
     */
    public Constant newConstant () {
        return new Constant();
    }
    
    /**
     * Create a new <code>Constant</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Constant</code>
     * @return the created <code>Constant</code>
     */
    public Constant newConstant (ID id) {
        return new Constant(id);
    }

    /**
     * Create a new <code>Constant</code>.
     * 
     * @param copy an <coode>Constant</code> whose members are copied to the created instance
     * @return the created <code>Constant</code>
     */
    public Constant newConstant (IPVConstant copy) {
        return new Constant(copy);
    }    

    /**
     * Create a new <code>Constant</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Constant</code>
     * @param parentid the given <codeID</code> of the parent <code>Property</code>
     * @param type the given type of the <code>Constant</code>
     * @param content the given content of the <code>Constant</code>
     * @return the created <code>Constant</code>
     */
    public Constant newConstant (ID id, ID parentid, String type, String content) {
        return new Constant(id, parentid, type, content);
    }

    /**
     * Create a new <code>Calculate</code>.
     * 
     * @return the created <code>Calculate</code>
     */
    public Calculate newCalculate () {
        return new Calculate();
    }
    
    /**
     * Create a new <code>Calculate</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Calculate</code>
     * @return the created <code>Calculate</code>
     */
    public Calculate newCalculate (ID id) {
        return new Calculate(id);
    }

    /**
     * Create a new <code>Calculate</code>.
     * 
     * @param copy an <coode>Calculate</code> whose members are copied to the created instance
     * @return the created <code>Calculate</code>
     */
    public Calculate newCalculate (IPVCalculate copy) {
        return new Calculate(copy);
    }    

    /**
     * Create a new <code>Calculate</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Calculate</code>
     * @param parentid the given <codeID</code> of the parent <code>Property</code>
     * @param kind the given kind of the <code>Calculate</code>
     * @return the created <code>Calculate</code>
     */
    public Calculate newCalculate (ID id, ID parentid, String kind) {
        return new Calculate(id, parentid, kind);
    }

    /**
     * Create a new <code>Script</code>.
     * 
     * @return the created <code>Script</code>
     */
    public Script newScript () {
        return new Script();
    }
    
    /**
     * Create a new <code>Script</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Script</code>
     * @return the created <code>Script</code>
     */
    public Script newScript (ID id) {
        return new Script(id);
    }

    /**
     * Create a new <code>Script</code>.
     * 
     * @param copy an <coode>Script</code> whose members are copied to the created instance
     * @return the created <code>Script</code>
     */
    public Script newScript (IPVScript copy) {
        return new Script(copy);
    }    

    /**
     * Create a new <code>Script</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Script</code>
     * @param parentid the given <codeID</code> of the parent <code>Calculate</code>
     * @param language the given language of the <code>Script</code>
     * @param type the given type of the <code>Script</code>
     * @param content the given content of the <code>Script</code>
     * @return the created <code>Script</code>
     */
    public Script newScript (ID id, ID parentid, String language, String type, String content) {
        return new Script(id, parentid, language, type, content);
    }

    /**
     * Create a new <code>Desc</code>.
     * 
     * @return the created <code>Desc</code>
     */
    public Desc newDesc () {
        return new Desc();
    }
    
    /**
     * Create a new <code>Desc</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Desc</code>
     * @return the created <code>Desc</code>
     */
    public Desc newDesc (ID id) {
        return new Desc(id);
    }

    /**
     * Create a new <code>Desc</code>.
     * 
     * @param copy an <coode>Desc</code> whose members are copied to the created instance
     * @return the created <code>Desc</code>
     */
    public Desc newDesc (IPVDesc copy) {
        return new Desc(copy);
    }    

    /**
     * Create a new <code>Desc</code>.
     * 
     * @param id the given <code>ID</code> of the <code>Desc</code>
     * @param parentid the given <code>ID</code> to build a reference path
     * @param mimetype the given mime type of the <code>Desc</code>
     * @param lang the given language of the <code>Desc</code>
     * @param encoding the given encoding of the <code>Desc</code>
     * @param content the content of the <code>Desc</code>
     * @return the created <code>Desc</code>
     */
    public Desc newDesc (ID id, ID parentid, String mimetype, String lang, String encoding, String content) {
        return new Desc(id, parentid, mimetype, lang, encoding, content);
    }

    /**
     * Create a new <code>IPVValue</code> as copy.
     * 
     * @param copy an object whose members are copied to the created instance
     * @return the created <code>IPVValue</code>
     */
    public IPVValue newValue(IPVValue copy) {
        IPVValue item = null;
        // Only constants and calculations are recognised. Any other IPVValue, and a null argument
        // (instanceof is false for null), yields null, so callers must check the result.
        if (copy instanceof IPVConstant) {
            // Dispatch goes through the factory methods rather than the constructors, so a
            // subclass factory's own Constant or Calculate type is used.
            item = newConstant((IPVConstant) copy);
        } else if (copy instanceof IPVCalculate) {
            item = newCalculate((IPVCalculate) copy);
        }
        return item;
    }

}
