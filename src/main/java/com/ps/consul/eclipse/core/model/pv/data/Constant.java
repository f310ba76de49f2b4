/*
 * Holds a constant's ID, optional restriction ID, optional type and text content as strings, and
 * converts them to and from a cm:constant XML element. IDs are stored as strings and rebuilt as
 * new ID objects on each read. An unset restriction reads as ID.EMPTY and an unset type as an
 * empty string. fromXML, and fromObject for IPVConstant input, snapshot the current state through
 * the factory, clear, reload, and then pass the new and old states to refreshConstant when the
 * parent is a Property. Every serializer writes an attribute only when its has-check passes, and
 * writes the text body only when content is non-empty.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <pre>
 * 
 * Description:
 * A constant value, stored as a <cm:constant> element whose text body 
 * holds the content.
 * 
 * 
 * Class: 
 *  Constant
 *  
 * Declaration: 
 *  jsClass Constant (xml: constant) extends InternalConstant
 * 
 * Attributes:
 *  ID                  (xml: id)           [optional, default: generated]
 *  RestrictionID		(xml: restriction)  [optional, default: null]
 *  Type        		(xml: type)         [optional, default: null]
 *  Content             (xml: -)            [mandatory, default: empty]
 *  
 * </pre>
 */
@jsClass
public class Constant extends InternalConstant 
{
    /*--------------------------------------------------------------------------------
     *                                                                         Data
     *--------------------------------------------------------------------------------*/
    private String 			m_ID              = ID.EMPTY.toString();
    
    /**
     * Both are null when unset. A stored ID.EMPTY string also counts as unset in hasRestrictionID.
     */
    private String 			m_RestrictionID	  = null;
    private String 			m_Type    		  = null;

    // content
    private String 			m_Content    	  = "";

    // internals
    private Object 			m_Parent 		  = null;

    /**
     * Created lazily by getCache and dropped by clearCache. It is null until first requested and
     * becomes null again after reset.
     */
    private Map<Object, Object> m_Cache 	  = null;
    
    /*--------------------------------------------------------------------------------
     *                                                       Construction/Destruction 
     *--------------------------------------------------------------------------------*/
    public Constant() {
    	// Delegates with a freshly generated ID.
    	this(new ID());
	}
    public Constant(final ID id) {
		super();
		
	    // Passing null or ID.EMPTY yields a newly generated ID instead of storing an empty one.
	    if(id == null || id.equals(ID.EMPTY))
	    	setID(new ID());
	    else
	    	setID(id);
	}
    /**
     * Copies field by field from any IPVConstant. When the source is a Constant with no
     * restriction, getRestrictionID returns ID.EMPTY, whose string is stored here.
     * hasRestrictionID still treats that stored value as unset.
     */
    public Constant(final IPVConstant copy) {
    	super();
    	
    	if(copy.getID() != null)
    		m_ID = copy.getID().toString();
    	else
    		m_ID = null;
    	
    	if(copy.getRestrictionID() != null)
    		m_RestrictionID = copy.getRestrictionID().toString();
    	else
    		m_RestrictionID = null;
    	
    	m_Type = copy.getType();
    	
    	m_Content = copy.getContent();
    }
    /**
     * Null or empty arguments are skipped, leaving the defaults: no restriction, no type and empty
     * content. The ID follows the single-argument constructor's rule.
     */
    public Constant(final ID id, final ID restrictionid, final String type, final String content) {
    	this(id);
 	   
    	if(restrictionid != null && !restrictionid.equals(ID.EMPTY))
    		setRestrictionID(restrictionid);
    	if(type != null && !type.equals(""))
    		setType(type);
    	if(content != null && !content.equals(""))
    		setContent(content);
    }
    /**
     * The parent is still null when fromXML runs here, so no Property is notified.
     */
    public Constant(Node node) {
    	fromXML(node);
    }

    /*--------------------------------------------------------------------------------
     *                                                                 Implementation 
     *--------------------------------------------------------------------------------*/
    @jsMethod
    public ID 		getID() {
    	// Builds a new ID from the stored string on each call, so changing the returned object
    	// does not change this constant. Returns null only after setID(null).
    	ID res = null;
    	if(m_ID != null)
    		res = new ID(m_ID);
    	return res;
    }
    @jsMethod
    public ID 		setID(ID value) {
    	// The setters in this class return the previous value, read before the field is
    	// overwritten.
    	ID ret = getID();
    	if(value != null)
    		m_ID = value.toString();
    	else
    		m_ID = null;
    	return ret;
    }
    /**
     * Treats both null and the empty-ID string as having no ID. This check decides whether the id
     * attribute is written and whether fromXML generates a new ID.
     */
    protected boolean 	hasID() {
      if(m_ID == null || m_ID.equals(ID.EMPTY.toString()))
        return false;
      else
        return true;
    }

    @jsMethod
    public ID 		getRestrictionID() {
		// An unset restriction reads as ID.EMPTY rather than null, so setRestrictionID and
		// unsetRestrictionID return ID.EMPTY when nothing was set.
		return (m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY);
    }
    @jsMethod
    public ID 		setRestrictionID(ID value) {
    	ID ret = getRestrictionID();
    	if(value != null)
    		m_RestrictionID = value.toString();
    	else
    		m_RestrictionID = null;
    	return ret;
    }
    @jsMethod
    public boolean 	hasRestrictionID() {
      if(m_RestrictionID == null || m_RestrictionID.equals(ID.EMPTY.toString()))
        return false;
      else
        return true;
    }
    @jsMethod
    public ID 		unsetRestrictionID() {
    	ID ret = getRestrictionID();
    	m_RestrictionID = null;
    	return ret;
    }

    @jsMethod
    public String 	getType() {
		// An unset type reads as the empty string, which hasType also reports as unset.
		return (m_Type != null ? m_Type : "");
    }
    @jsMethod
    public String 	setType(String value) {
    	String ret = getType();
    	if(value != null)
    		m_Type = PooledString.pool(value);
    	else
    		m_Type = null;
    	return ret;
    }
    @jsMethod
    public boolean 	hasType() {
      if(m_Type == null || m_Type.equals(""))
        return false;
      else
        return true;
    }
    @jsMethod
    public String 	unsetType() {
    	String ret = getType();
    	m_Type = null;
    	return ret;
    }

    /**
     * Can return null after setContent(null). hasContent treats null and the empty string alike.
     */
    @jsMethod
    public String 	getContent() {
    	return m_Content;
    }
    @jsMethod
    public String 	setContent(String value) {
    	String ret = getContent();
    	if(value != null)
    		m_Content = value;
    	else
    		m_Content = null;
    	return ret;
    }
    protected boolean 	hasContent() {
      if(m_Content == null || m_Content.equals(""))
        return false;
      else
        return true;
    }

    @jsMethod
    public ModelFactory getFactory() {
    	return ModelFactory.getInstance();
    }

    /**
     * reset runs first so the cache is dropped, then the fields return to their initial values.
     * The parent link is left alone here, and dispose clears it separately.
     */
    protected void 	clear() {
    	super.clear();

    	reset();

    	m_ID = ID.EMPTY.toString();
    	
    	m_RestrictionID = null;
    	m_Type = null;
		
    	m_Content = "";
    }
  
    /*--------------------------------------------------------------------------------
     *                                                 IPVIdentifiable Implementation 
     *--------------------------------------------------------------------------------*/
    public void reset() {
    	super.reset();

    	clearCache();
    }
    public void refresh() {
    	super.refresh();
    }
    public void dispose() {
    	super.dispose();

    	// The data and cache are wiped before the parent link is dropped.
    	clear();
    	
    	m_Parent = null;
    }


    /*--------------------------------------------------------------------------------
     *                                                 IPVIdentifiable Implementation 
     *--------------------------------------------------------------------------------*/
    private synchronized void clearCache() {
    	if(m_Cache != null) {
    		m_Cache.clear();
    		m_Cache = null;
    	}
    }
    /**
     * Lazily creates a synchronized HashMap. The method lock stops two threads from each creating
     * a separate map.
     */
    public synchronized Map<Object, Object> getCache() {
    	if(m_Cache == null)
    		m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
    	return m_Cache;
    }

    /**
     * Depot and model are both resolved through the parent container, so a constant without a
     * parent reports null for each.
     */
    public IPVDepot	getDepot() {
    	IPVDepot depot = null;
    	depot = (getParentContainer() != null ? getParentContainer().getDepot() : null);
    	return depot;
    }
    @jsMethod
    public IPVModel getModelContainer() {
		IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer() : null);
    	return model;
    }
    @jsMethod
    public IPVIdentifiable	getParentContainer() {
    	IPVIdentifiable parent = null;
    	parent = (IPVIdentifiable)m_Parent;
    	return parent;
    }
    protected void setParentContainer(IPVIdentifiable parent) {
    	m_Parent = parent;
		refresh();
    }

    @jsMethod
    public List<IPVIdentifiable> getChildrenItems() {
    	// Nothing is added, and each call returns a new SingletonList. Sorting it in the
    	// comparator overload therefore affects only that caller's list.
    	List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
    	return children;
    }
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator) {
    	List<IPVIdentifiable> children = getChildrenItems();
    	Collections.sort(children, comparator);
    	return children;
    }

    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz) {
    	List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
    	return children;
    }
    @jsMethod
    public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator) {
    	List<IPVIdentifiable> children = getChildrenItems(clazz);
    	Collections.sort(children, comparator);
    	return children;
    }

    /**
     * Uses the base class value when it is non-null. Otherwise it asks the parent, but only a
     * BaseIdentifiable parent, and returns null when neither yields an ID.
     */
    public ID 	getObjectContainerID() {
    	ID ret = super.getObjectContainerID();
    	if(ret == null) {
    		IPVIdentifiable parent = getParentContainer();
    		if(parent != null && parent instanceof BaseIdentifiable)
    			ret = ((BaseIdentifiable)parent).getObjectContainerID();
    	}
    	return ret;
    }

	public void 	fromObject(IPVIdentifiable object) {
		IPVIdentifiable container = getParentContainer();
		
	    // The snapshot must be taken before clear wipes the fields, because the Property receives
	    // it as the old state in refreshConstant.
	    Constant old = getFactory().newConstant(this);

	    clear();

	    // The ID is copied from any identifiable, but the other fields come only from an
	    // IPVConstant. For other input, the constant keeps just the ID plus its cleared defaults,
	    // and no container is notified.
	    if(object.getID() != null)
	    	m_ID = object.getID().toString();
	    else
	    	m_ID = null;

		// type check
	    if(object instanceof IPVConstant) {
		    IPVConstant copy = (IPVConstant)object;

	    	if(copy.getRestrictionID() != null)
	    		m_RestrictionID = copy.getRestrictionID().toString();
	    	else
	    		m_RestrictionID = null;
	    	
	    	// Copied as returned, without pooling. An unset type from a Constant source arrives as
	    	// the empty string, which hasType treats as unset.
	    	m_Type = copy.getType();
	    	
	    	m_Content = copy.getContent();

		    if(container != null && container instanceof Property)
		    	((Property)container).refreshConstant(this, old);
	    }
	}
	
    /*--------------------------------------------------------------------------------
     *                                                               XML Helpers 
     *--------------------------------------------------------------------------------*/
    public void 	toXML(Node parent) {
    	Node child = null;
        // A Document gets a namespaced cm:constant element appended directly, while any other node
        // gets a child created through NodeEx.
        if(parent instanceof Document) {
        	child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:constant");
        	parent.appendChild(child);
        }
        else
        	child = NodeEx.createChildNode(parent, "constant", ModelConstants.MODEL_NAMESPACE, "cm");
        // Unset values leave no attribute at all rather than an empty one, and empty content
        // leaves the element without a text body.
        if(hasID())
        	NodeEx.setAttribute(child, "id", getID().toString());
        if(hasRestrictionID())
        	NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        if(hasType())
        	NodeEx.setAttribute(child, "type", getType().toString());
        if(hasContent()) {
	      	NodeEx.setContent(child, getContent());
        }
    }
    public void 	toXMLString(StringBuffer buffer) {
        // A non-empty buffer is taken to mean this element is nested in output that already
        // declares the cm prefix. The namespace is therefore declared only when writing into an
        // empty buffer.
        boolean empty = (buffer.length() == 0);

        buffer.append("<cm:constant");
        if(empty) {
            buffer.append(" xmlns:cm=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }

        // The ID and restriction are appended as is, while type and content go through
        // XMLString.escape.
        if(hasID()) {
            buffer.append(" cm:id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if(hasRestrictionID()) {
            buffer.append(" cm:restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        if(hasType()) {
            buffer.append(" cm:type=\"");
      		XMLString.escape(getType().toString(), buffer);
            buffer.append("\"");
        }
        // An empty constant still produces an opening and closing tag pair followed by a newline,
        // never a self-closing element.
        buffer.append(">");

        if(hasContent()) {
        	XMLString.escape(getContent(), buffer);
        }
        
        buffer.append("</cm:constant>\n");
    }
    public void 	toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
        // Adds an XML declaration naming the given encoding when the buffer is empty. The encoding
        // is only written as text; no characters are converted.
        boolean empty = (buffer.length() == 0);

        if(empty) {
	        buffer.append("<?xml version=\"1.0\" encoding=\"");
	        buffer.append(encoding);
	        buffer.append("\"?>\n");
        }
        buffer.append("<cm:constant");
        if(empty) {
            buffer.append(" xmlns:cm=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }

        if(hasID()) {
            buffer.append(" cm:id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if(hasRestrictionID()) {
            buffer.append(" cm:restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        if(hasType()) {
            buffer.append(" cm:type=\"");
      		XMLString.escape(getType().toString(), buffer);
            buffer.append("\"");
        }
        buffer.append(">");

        if(hasContent()) {
        	XMLString.escape(getContent(), buffer);
        }

        buffer.append("</cm:constant>\n");
    }
    public void 	toXMLStream(OutputStream stream) throws IOException {
    	boolean empty = false;

    	// String.getBytes() with no argument uses the platform default charset, so how non-ASCII
    	// type or content is encoded depends on the running JVM.
    	stream.write("<cm:constant".getBytes());
      if(empty) {
      	stream.write(" xmlns:cm=\"".getBytes());
      	stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
      	stream.write("\"".getBytes());
      	empty = false;
      }

      if(hasID()) {
      	stream.write(" cm:id=\"".getBytes());
      	stream.write(getID().toString().getBytes());
      	stream.write("\"".getBytes());
      }
      if(hasRestrictionID()) {
      	stream.write(" cm:restriction=\"".getBytes());
      	stream.write(getRestrictionID().toString().getBytes());
      	stream.write("\"".getBytes());
      }
      if(hasType()) {
      	stream.write(" cm:type=\"".getBytes());
      	stream.write(XMLString.escape(getType().toString()).getBytes());
      	stream.write("\"".getBytes());
      }
      stream.write(">".getBytes());

        if(hasContent()) {
        	stream.write(XMLString.escape(getContent()).getBytes());
        }

      stream.write("</cm:constant>\n".getBytes());
    }
    public void 	toXMLStream(OutputStream stream, String encoding) throws IOException {
    	boolean empty = false;

    	if(empty) {
	    	stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
	    	stream.write(encoding.getBytes(encoding));
	    	stream.write("\"?>\n".getBytes(encoding));
    	}
    	// Every piece is encoded with the named charset. An unknown name makes this first getBytes
    	// throw UnsupportedEncodingException, an IOException, before any bytes reach the stream.
    	stream.write("<cm:constant".getBytes(encoding));
      if(empty) {
      	stream.write(" xmlns:cm=\"".getBytes(encoding));
      	stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
      	stream.write("\"".getBytes(encoding));
      	empty = false;
      }

      if(hasID()) {
      	stream.write(" cm:id=\"".getBytes(encoding));
      	stream.write(getID().toString().getBytes(encoding));
      	stream.write("\"".getBytes(encoding));
      }
      if(hasRestrictionID()) {
      	stream.write(" cm:restriction=\"".getBytes(encoding));
      	stream.write(getRestrictionID().toString().getBytes(encoding));
      	stream.write("\"".getBytes(encoding));
      }
      if(hasType()) {
      	stream.write(" cm:type=\"".getBytes(encoding));
      	stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
      	stream.write("\"".getBytes(encoding));
      }
      stream.write(">".getBytes(encoding));

        if(hasContent()) {
        	stream.write(XMLString.escape(getContent()).getBytes(encoding));
        }

      stream.write("</cm:constant>\n".getBytes(encoding));
    }

    public void 	fromXML(Node parent) {
		IPVIdentifiable container = getParentContainer();

	    // Uses the same capture, snapshot, clear and reload order as fromObject. The snapshot
	    // holds the state that existed before parsing.
	    Constant old = getFactory().newConstant(this);

	    clear();

	    // With a null node the constant stays cleared, with its ID back to the empty ID, and the
	    // Property is still notified.
	    if(parent != null) {
	    	Node node = parent;
	        // For a whole Document, the root element is read as the constant.
	        if(parent instanceof Document) {
	            node = ((Document)parent).getDocumentElement();
	        }
	        
	        NodeEx parentEx = new NodeEx(node);

	        // attributes
	        String value = null;
	        // Empty attribute values are skipped, leaving the cleared defaults in place. A missing
	        // or empty id is replaced by a generated ID once the content has been read.
	        value = parentEx.getAttribute("id");
	        if(!"".equals(value))
	        	setID(new ID(value));
	        value = parentEx.getAttribute("restriction");
	        if(!"".equals(value))
	        	setRestrictionID(new ID(value));
	        value = parentEx.getAttribute("type");
	        if(!"".equals(value))
	        	setType(PooledString.pool(value));

	        // content
	        value = parentEx.getContent();
	        // Content is stored as returned, without the empty-string check used for the
	        // attributes.
	        setContent(value);
	        
	      // generate an id if none was given
	      if(!hasID())
	    	  setID(new ID());
	    }
	    
	    // The Property is notified after every parse, with the pre-clear snapshot as the old
	    // state.
	    if(container != null && container instanceof Property)
	    	((Property)container).refreshConstant(this, old);
    }
}
