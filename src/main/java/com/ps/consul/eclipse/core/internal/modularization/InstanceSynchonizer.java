/*
 * Mirrors edits made in a source model into a destination model that holds a linked copy of it.
 * Each source change event is captured as a cloned change-log node in an Update. When the source
 * finishes changing, patchUpdates runs three passes in fixed order. First the LinkedCloner
 * rewrites the IDs and names of the embedded element or restset. Then a ModelMapper applies the
 * accumulated ID mapping to references and refid attributes, and getUpdate builds each final node,
 * adding descendant delete or rename updates where a variant link is removed, altered or renamed.
 * The nodes are synced into the destination, new or altered links are inlined through the
 * VDMLoader, and the batch is dropped.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.VDMLoader;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InstanceSynchonizer implements IModelChangeListener, IModelStateListener {
    /**
     * Cloner used when the constructor gets null: createID keeps every ID as it is, and both
     * accept overrides return 1 without touching the object, so updates pass through with source
     * IDs and names even though no link element exists.
     */
    class NullCloner extends LinkedCloner { // Does nothing but avoid null pointers
        public NullCloner(IPVModel model) {
            super(null, model.getID(), false);
        }

        protected ID createID(ID id) {
            return id;
        }

        public int accept(IPVElement element) {
            return 1;
        }

        public int accept(IPVRestSet restset) {
            return 1;
        }
    }

    /**
     * One captured change of the source model: the change-log node, the object parsed from it and,
     * for links, the ID to inline later. Its methods must run in the order clone, map, getUpdate,
     * which is how patchUpdates calls them.
     */
    class Update {
        private Node m_Node;
        private IPVIdentifiable m_Obj; // The generated, patch-id'd object
        private ID m_ID;    //The id of the new instance of variant element
        private boolean m_DoInline = false; //indicated whether the new variant

    	// should be inlined after applying the updates
        public Update(Node n) {
            // Deep copy, so the later removeChild and setAttribute edits never alter the event's
            // own change log.
            m_Node = n.cloneNode(true);
            m_Obj = null;
        }

        // Get the value of the type attribute or zero in case it is missing
        public int getType() {
            int type = 0;
            String typeString = NodeEx.getAttribute(m_Node, "type");
            // A missing attribute yields 0, which preModelChanged discards; a non-numeric value
            // makes parseInt throw NumberFormatException.
            if (!"".equals(typeString))
                type = Integer.parseInt(typeString);
            return type;
        }

        // Get the value of the refid attribute or null in case it is missing
        public ID getRefID() {
            ID refid = null;
            String refidString = NodeEx.getAttribute(m_Node, "refid");
            if (!"".equals(refidString))
                refid = new ID(refidString);
            return refid;
        }

        /**
         * Parses the element or restset embedded in the change log and lets the cloner rewrite it.
         * It keeps the result as m_Obj and removes the raw child, so getUpdate can serialize the
         * patched object in its place. Any other event type leaves m_Obj null.
         */
        public void clone(LinkedCloner cl) {
            int type = getType();
            if (type == ModelChangedEvent.ADD_ELEMENT
                    || type == ModelChangedEvent.CHANGE_ELEMENT
                    || type == ModelChangedEvent.REMOVE_ELEMENT) {
                Node enode = NodeEx.find(m_Node, "element");
                if (enode != null) {
                    Element e = new Element(enode);
                    cl.accept(e);
                    updateParentOrChildren(e);// ensure to include parents or children of source reliably
                    m_Obj = e;
                    m_Node.removeChild(enode);
                }
            }
            else if (type == ModelChangedEvent.ADD_RESTSET
                    || type == ModelChangedEvent.CHANGE_RESTSET
                    || type == ModelChangedEvent.REMOVE_RESTSET) {
                Node enode = NodeEx.find(m_Node, "restset");
                if (enode != null) {
                    RestSet rs = new RestSet(enode);
                    m_Cloner.accept(rs);
                    m_Obj = rs;
                    m_Node.removeChild(enode);
                }
            }
        }

        /**
         * Rewrites references inside the patched object through the mapper, then replaces refid
         * when the mapping has an entry for it; an unmapped refid stays unchanged. The lookup
         * builds a fresh ID, so it relies on ID equality with the map keys.
         */
        public void map(ModelMapper mapper) {
            if (m_Obj != null) {
                if (m_Obj instanceof Element)
                    mapper.accept((Element) m_Obj);
                else
                    mapper.accept((RestSet) m_Obj);
            }

            if (mapper.getMapping().containsKey(getRefID()))
                NodeEx.setAttribute(m_Node, "refid",
                        mapper.getMapping().get(getRefID()).toString());
        }

        /**
         * Builds the node that is synced into the destination; refElement is looked up with the
         * already mapped refid, so it is the destination's copy. Removing a variant or collection
         * link wraps the original update, plus a REMOVE_ELEMENT update for each destination
         * descendant, in a new update container. A changed link does the same and schedules
         * re-inlining. Anything else serializes m_Obj, flags new links for inlining and appends
         * rename updates for the descendants of a renamed variant.
         */
        public Node getUpdate() {
            IPVElement refElement = m_DestModel.getElementWithID(getRefID());
            if (isDeleteInstance(refElement)) { // Check for delete of link
                List<Node> upds = createDeleteUpdates(m_Node.getOwnerDocument(), refElement);
                Node upd = m_Node;
                if (m_Obj != null)
                    m_Obj.toXML(upd);
                // The original update comes first in the container, followed by the descendant
                // removals in collectChildren order.
                m_Node = upd.getOwnerDocument().createElement(
                        "update");
                m_Node.appendChild(upd);
                for (Node n : upds) {
                    m_Node.appendChild(n);
                }
            } else if (isChangeInstance(refElement, m_Obj)) { // Delete and insert since it is realy a change of link
                List<Node> upds = createDeleteUpdates(m_Node.getOwnerDocument(), refElement);
                Node upd = m_Node;
                m_Node = upd.getOwnerDocument().createElement(
                        "update");
                Element objAsElement = (Element) m_Obj;
                // Children relations are stripped because the appended updates remove every
                // current descendant in the destination.
                if(objAsElement.hasRelationsWithKlass("ps:children"))
            		objAsElement.remRelations(objAsElement.getRelationsWithKlass("ps:children"));
                m_Obj.toXML(upd);
                m_Node.appendChild(upd);
                for (Node n : upds) {
                    m_Node.appendChild(n);
                }
            	// Read after cloning, so this is the destination-side ID that finishedChanging
            	// looks up for inlining.
            	m_ID = m_Obj.getID();
            	m_DoInline = true;
            } else if (m_Obj != null) {
                if (isNewInstance(m_Obj)) { // Check for creation of variant/link
                	m_ID = m_Obj.getID();
                	m_DoInline = true;
                }
                if (isInstanceNameChanged(m_Obj)) { // Check for renaming of variant
                    List<Node> upds = createNameUpdates(m_Node.getOwnerDocument(),(IPVElement)m_Obj);
                    Node upd = m_Node;
                    m_Obj.toXML(upd);
                    m_Node = upd.getOwnerDocument().createElement("update");
                    m_Node.appendChild(upd);
                    for (Node n : upds) {
                        m_Node.appendChild(n);
                    }
                }
                else
                    m_Obj.toXML(m_Node);
                m_Obj = null;
            }
            return m_Node;
        }

        private boolean isNewInstance(IPVIdentifiable obj) {
            if(getType() == ModelChangedEvent.ADD_ELEMENT ) {
                IPVElement elem = (IPVElement)obj;
                return isVariantCollectionOrLink(elem);
            }
            return false;
        }

        /**
         * True only for a CHANGE_ELEMENT where either version is a non-instance variant or
         * collection and its configuration space, variation type, variant choice set or VDM
         * reference differs. For example, ps:vdmid going from one value to another, or from set to
         * unset, counts as a change.
         */
        private boolean isChangeInstance(IPVIdentifiable previous,
                IPVIdentifiable changed) {
            if (getType() == ModelChangedEvent.CHANGE_ELEMENT && previous instanceof IPVElement
                    && changed instanceof IPVElement) {
                IPVElement prev = (IPVElement) previous;
                IPVElement chgd = (IPVElement) changed;
                boolean result = isVariantCollectionOrLink(prev) || isVariantCollectionOrLink(chgd);
                
                if(result) {
                    result = hasPropertyChanged("ps:configspaceid", prev, chgd)
                            || hasPropertyChanged("ps:configspacepath", prev, chgd);
                	result |= hasPropertyChanged("ps:variationtype", prev, chgd);
                	result |= hasSetPropertyChanged("ps:variantchoice", prev, chgd);
                	result |= hasPropertyChanged("ps:vdmid", prev, chgd) || hasPropertyChanged("ps:vdmpath", prev, chgd);
                }
                
                return result;
            }
            
            return false;
        }

        /**
         * Absence counts as a value: null against a string is a change, but two nulls are not; for
         * example, prev "A" and changed null gives true.
         */
        private boolean hasPropertyChanged(String propertyName, IPVElement prev, IPVElement chgd) {
            String prevId = ModelLogic.getPropertyValue(prev, propertyName, null);
            String chgdId = ModelLogic.getPropertyValue(chgd, propertyName, null);
            if((prevId == null && chgdId != null) || (prevId != null && chgdId == null) || (prevId != null && chgdId != null && !prevId.equals(chgdId)))
        		return true;
            return false;
        }
        
        /**
         * Same rule for multi-valued properties, compared as sets, so the order of values does not
         * matter.
         */
        private boolean hasSetPropertyChanged(String propertyName, IPVElement prev, IPVElement chgd) {
            Set<String> prevIds = ModelLogic.getPropertyValues(prev, propertyName);
            Set<String> chgdIds = ModelLogic.getPropertyValues(chgd, propertyName);
            if((prevIds == null && chgdIds != null) || (prevIds != null && chgdIds == null) || (prevIds != null && chgdIds != null && !prevIds.equals(chgdIds)))
        		return true;
            return false;
        }
        
        /**
         * IDs containing the separator are copies produced by LinkedCloner.createID, so only
         * original ps:variant or ps:variantcollection elements qualify.
         */
        private boolean isVariantCollectionOrLink(IPVElement elem) {
            if(!LinkedCloner.isInstanceID(elem.getID()) && (elem.getType().equals("ps:variant") || elem.getType().equals("ps:variantcollection")))
                return true;
            return false;
        }

        /**
         * Only REMOVE_ELEMENT events qualify; obj is the destination element found by refid.
         */
        private boolean isDeleteInstance(IPVIdentifiable obj) {
            if(getType() == ModelChangedEvent.REMOVE_ELEMENT) {
                IPVElement elem = (IPVElement)obj;
                return isVariantCollectionOrLink(elem);
            }
            return false;
        }

        /**
         * Compares the name with the destination element of the same ID; only ps:variant elements
         * are checked, not collections.
         */
        private boolean isInstanceNameChanged(IPVIdentifiable obj) {
            if(getType() == ModelChangedEvent.CHANGE_ELEMENT) {
                IPVElement elem = (IPVElement)obj;
                if(elem.getType().equals("ps:variant")){
                    IPVElement org = m_DestModel.getElementWithID(elem.getID());
                    if(org.getName().equals(elem.getName()))
                        return false;
                    return true;
                }
            }
            return false;
        }

        /**
         * Creates one CHANGE_ELEMENT update per destination descendant that swaps the name prefix
         * for the variant's new name. For example, child "Old:Motor" under a variant renamed "New"
         * becomes "New:Motor"; names without the separator are kept.
         */
        private List<Node> createNameUpdates(Document doc, IPVElement elem) {
            List<IPVElement> children = new ArrayList<IPVElement>();
            collectChildren(m_DestModel.getElementWithID(elem.getID()),children);
            String prefix = elem.getName();
            List<Node> updates = new ArrayList<Node>();
            for(IPVElement child : children) {
                Node update = doc.createElement("update");
                NodeEx.setAttribute(update, "type", Integer.toString(ModelChangedEvent.CHANGE_ELEMENT));
                NodeEx.setAttribute(update, "refid", child.getID().toString());
                Element tmp = new Element(child);
                tmp.setName(LinkedCloner.updateName(tmp.getName(), prefix));
                tmp.toXML(update);
                updates.add(update);
            }
            return updates;
        }

        /**
         * Creates one REMOVE_ELEMENT update per destination descendant, each carrying that
         * element's current XML.
         */
        private List<Node> createDeleteUpdates(Document doc,
                IPVElement elem) {
            List<IPVElement> children = new ArrayList<IPVElement>();
            collectChildren(m_DestModel.getElementWithID(elem.getID()),
                    children);
            List<Node> updates = new ArrayList<Node>();
            for (IPVElement child : children) {
                Node update = doc.createElement("update");
                NodeEx.setAttribute(update, "type",
                        Integer.toString(ModelChangedEvent.REMOVE_ELEMENT));
                NodeEx.setAttribute(update, "refid", child.getID()
                        .toString());
                child.toXML(update);
                updates.add(update);
            }
            return updates;
        }

        /**
         * Each element's ordered children are appended before any of their own descendants, so the
         * list covers the whole subtree below elem but not elem itself.
         */
        private void collectChildren(IPVElement elem, List<IPVElement> all) {
            List<IPVElement> children = ModelLogic.getOrderedChildren(elem);
            all.addAll(children);
            for (IPVElement child : children) {
                collectChildren(child, all);
            }
        }

        /**
         * Copies relations the change log may lack from the destination's existing element. It
         * takes the parents when the incoming element has none, otherwise the children of a
         * variant link. Nothing is added when the destination has no element with that ID.
         */
        private void updateParentOrChildren(Element e) {
            IPVRelations oldrels = null;
            IPVElement old = m_DestModel.getElementWithID(e.getID());
            if (old != null && !e.hasParent() && old.hasParent()) {
                oldrels = old.getRelationsWithKlass("ps:parents");
            }
            else if (old != null && isVariantCollectionOrLink(old)) { // In case we are a variant collection we go the other way round
                oldrels = old.getRelationsWithKlass("ps:children");
            }
            if (oldrels!= null) {
                Relations rels = new Relations(oldrels);
                e.addRelations(rels);
            }
        }
    }

    /**
     * Updates captured since the last finishedChanging, in event order.
     */
    private Vector<Update> m_MsgList = new Vector<Update>();
    private IPVModel m_DestModel = null;
    private IPVModel m_SrcModel = null;
    /**
     * Source-to-destination ID mapping shared with the caller. Each batch adds the cloner's new
     * entries, and nothing removes them until finalization sets the field to null.
     */
    private Map<ID, ID> m_IDMapping = null;
    private LinkedCloner m_Cloner = null;
    /**
     * When set, the destination's undo and redo counts follow the source after each batch.
     */
    private boolean m_SyncUndoRedo = false;
    private VDMLoader m_Loader;

    /**
     * Listens for state on both models but for changes only on the source. A null cloner is
     * replaced by NullCloner, so the update passes need no null check.
     */
    public InstanceSynchonizer(IPVModel destmodel, IPVModel srcmodel,
            Map<ID, ID> mapping, LinkedCloner cloner, VDMLoader loader) {
        m_DestModel = destmodel;
        m_DestModel.addStateListener(this);
        m_SrcModel = srcmodel;
        srcmodel.addChangeListener(this);
        srcmodel.addStateListener(this);
        m_Cloner = cloner == null ? new NullCloner(srcmodel) : cloner;
        m_IDMapping = mapping;
        
        m_Loader = loader;
    }

    public void setSyncUndoRedo(boolean value) {
        m_SyncUndoRedo = value;
    }

    public Map<ID, ID> getMapping() {
        return m_IDMapping;
    }

    /**
     * Cloning must finish for every update before any mapping, since the mapper uses IDs the
     * cloner created for all of them, and getUpdate needs mapped refids to find destination
     * elements. The cloner's mapping is cleared first, so only this batch's entries are merged.
     */
    protected Vector<Node> patchUpdates() {
        m_Cloner.getIDMapping().clear();
        for (Update upd : m_MsgList) {
            upd.clone(m_Cloner);
        }
        m_IDMapping.putAll(m_Cloner.getIDMapping());
        ModelMapper mm = new ModelMapper(m_IDMapping);
        for (Update upd : m_MsgList) {
            upd.map(mm);
        }
        Vector<Node> patched = new Vector<Node>();
        for(Update upd : m_MsgList) {
            patched.add(upd.getUpdate());
        }
        return patched;
    }

    /**
     * Does nothing once the destination has been finalized.
     */
    public void finishedChanging(IPVModel model) {
        if (m_DestModel != null) {
            Vector<Node> updates = patchUpdates();
            m_DestModel.sync(updates);
            
            // Check if new variants needs to be inlined
            for(Update upd: m_MsgList) {
                if(upd.m_DoInline) {
                    // Runs after sync because the link must already exist in the destination. A
                    // missing link is skipped, and an inlining failure is logged without stopping
                    // the loop.
                    Element link = (Element) m_DestModel.getElementWithID(upd.m_ID);
                    if (link != null) {
                        try {
                            m_Loader.inlineNewVariant(link);
                        } catch (CoreException e) {
                            Logger.log(e);
                        }
                    }
                }
            }
            
            if (m_SyncUndoRedo) {
                ((ConsulModel) m_DestModel).setUndoCount(model.getUndoCount());
                ((ConsulModel) m_DestModel).setRedoCount(model.getRedoCount());
            }
            m_MsgList.clear();
        }
    }

    public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
    }

    /**
     * The change log is captured before the change is applied; an update whose type attribute is
     * missing reads as 0 and is skipped.
     */
    public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
        Update upd = new Update(msg.getChangeLog());
        if (upd.getType() != 0) // Unknown type?
            m_MsgList.add(upd);
    }

    public void startChanging(IPVModel model) {
    }

    public void stateChanged(IPVModel model, int oldState, int newState) {
        // Detaches from the model that reached STATE_FINALIZING, from the source and from the destination,
        // then drops the mapping.
        if (newState == IModelState.STATE_FINALIZING) {
            if (m_DestModel != null) {
                m_DestModel.removeStateListener(this);
                // A null destination turns later finishedChanging calls into no-ops.
                m_DestModel = null;
            }
            model.removeStateListener(this);
            model.removeChangeListener(this);
            if (m_SrcModel != null) {
                m_SrcModel.removeStateListener(this);
                m_SrcModel.removeChangeListener(this);
                m_SrcModel = null;
            }
            m_IDMapping = null;
        }
    }
}
