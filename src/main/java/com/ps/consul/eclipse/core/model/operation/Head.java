package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.jsClass;
import com.ps.xml.NodeEx;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The head model element of the consul model
 */
@jsClass
public class Head extends Element {

    /**
     * Create a new <code>Head</code>.
     */
    public Head () {
    }
    
    /**
     * Create a new <code>Head</code>.
     * 
     * @param model an <coode>IPVModel</code> whose members are copied to the created instance
     */
    public Head (IPVModel model) {
        // A null model leaves the head without properties or descriptions.
        if (model != null) {
            ModelFactory factory = null;
            // The model's own factory is preferred, so the copies get its types. The head's
            // factory is the fallback when the model is not a PVModel or has no factory.
            if (model instanceof PVModel) {
                factory = ((PVModel) model).getFactory();
            }
            if (factory == null) {
                factory = this.getFactory();
            }
            Iterator<IPVProperty> propIter = model.getPropertyList().iterator();
            while (propIter.hasNext()) {
                IPVProperty p = propIter.next();
                // Each property and description is copied through the factory rather than shared
                // with the model.
                this.addProperty(factory.newProperty(p));
            }
            Iterator<IPVDesc> descIter = model.getDescList().iterator();
            while (descIter.hasNext()) {
                IPVDesc d = descIter.next();
                this.addDesc(factory.newDesc(d));
            }
        }
    }
    
    /**
     * Convert this object including all sub-elements and their URI references to XML data.
     * 
     * @param parent the parent XML node to which the converted object is added at the end
     */
    @Override
    public void toXML (Node parent) {
        Node child = null;
        // At document level the head becomes the root element cm:head. Below another node it is
        // added as a child in the same namespace.
        if (parent instanceof Document) {
            child = ((Document) parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:head");
            parent.appendChild(child);
        } else {
            child = NodeEx.createChildNode(parent, "head", ModelConstants.MODEL_NAMESPACE, "cm");
        }

        // The properties and desc wrapper nodes are written only when their lists are non-empty.
        // Entries must be Property and Desc instances, because of the casts.
        if (!this.getPropertyList().isEmpty()) {
            Node subchild = NodeEx.createChildNode(child, "properties", ModelConstants.MODEL_NAMESPACE, "cm");
            Iterator<IPVProperty> iter = this.getPropertyList().iterator();
            while (iter.hasNext()) {
                Property item = (Property) iter.next();
                item.toXML(subchild);
            }
        }
        if (!this.getDescList().isEmpty()) {
            Node subchild = NodeEx.createChildNode(child, "desc", ModelConstants.MODEL_NAMESPACE, "cm");
            Iterator<IPVDesc> iter = this.getDescList().iterator();
            while (iter.hasNext()) {
                Desc item = (Desc) iter.next();
                item.toXML(subchild);
            }
        }
    }

    /**
     * Copy the <code>IPVIdentifiable</code> to the current <code>Head</code>.
     * <p>All properties and descriptions of the given object are copied and added to
     * the current element.</p>
     * 
     * @param object an <code>IPVIdentifiable</code> whose content is copied to the current element
     */
    @Override
    public void fromObject (IPVIdentifiable object) {
        // Only Head objects are copied, and any other IPVIdentifiable is ignored. Copies are
        // appended to the existing properties and descriptions, so repeated calls add duplicates.
        if (object instanceof Head) {
            Head copy = (Head) object;
            ModelFactory factory = copy.getFactory();
            if (factory == null) {
                factory = this.getFactory();
            }
            
            Iterator<IPVProperty> propIter = copy.getPropertyList().iterator();
            while (propIter.hasNext()) {
                IPVProperty value = propIter.next();
                Property item = factory.newProperty(value);
                this.addProperty(item);
            }
            
            Iterator<IPVDesc> descIter = copy.getDescList().iterator();
            while (descIter.hasNext()) {
                IPVDesc value = descIter.next();
                Desc item = factory.newDesc(value);
                this.addDesc(item);
            }
        }
    }
}
