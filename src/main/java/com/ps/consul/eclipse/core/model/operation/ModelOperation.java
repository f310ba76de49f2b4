package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.ModelCacheItem;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.compare.Comparator;
import com.ps.consul.eclipse.core.model.pv.container.Restrictable;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.visitor.Copier;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.Logger;
import com.ps.object.SHA1_IDGen;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A class representing an operation on a model that may be performed on that model at a later stage. The model to which
 * this operation applies is associated with the operation. All of the modifications of model elements that are used to
 * transform a functional model to another functional model may be orchestrated by the <code>ModelOperation</code>. This
 * includes the creation of a new <code>Element</code>, adding a <code>RestSet</code> that consists of
 * <code>Restriction</code>s or <code>Constraint</code>s, adding <code>Relation</code>s to a <code>Relations</code>
 * instance of an <code>Element</code>, and the modification of a <code>Relation</code>'s target. To apply all of the
 * changes defined by this operation, use {@link #perform()}.
 * 
 * @category data
 */
@jsClass public class ModelOperation implements IPVDepot {
    /**
     * Name of the model property that forces the updates to be processed by the server.
     */
    public static final String FORCESERVERUPDATES = "internal:forceserverupdates";

    private IPVModel           m_Model          = null;
    private IPVModel           m_RealModel      = null;                                       // Either the model or the
                                                                                               // model opened by the
                                                                                               // model manager, if server
                                                                                               // updates are forced.

    private final OperationSet m_ElemSet        = new OperationSet();
    private final OperationSet m_RestSet        = new OperationSet();

    private Head               m_Head           = null;

    /**
     * Defaults to true, so perform sends even an empty command list unless this is turned off.
     */
    private boolean            m_SendEmptyMsg   = true;

    /**
     * Defaults to false, so changeRestSet rejects shared RestSets until this is enabled.
     */
    private boolean            m_EnableSharedRestSets = false;
    /**
     * Maps the ID of each cloned shared RestSet to the ID of its original. perform leaves it
     * unchanged.
     */
    private Map<ID, ID>        m_ClonedSharedRestSets = new HashMap<ID, ID>();

    // The ModelOperation required to undo this ModelOperation
    private ModelOperation                                     m_UndoOp         = null;

    private ListenerList<IConcurrentModificationListener>    m_Listeners      = new ListenerList<IConcurrentModificationListener>();

    /**
     * Dummy result node reported as success when no update is sent to a model manager.
     */
    private static org.w3c.dom.Node m_ResultDummy = Modeling.createNewNode("result");

    /**
     * Creates a new fault node.
     * 
     * @param code the fault code
     * @param mesg the message of the fault
     * @return a new fault node initialized with the parameters
     */
    private static org.w3c.dom.Node ResultFault(int code, String mesg) {
        // Builds <fault code="..."><desc>message</desc></fault> in a new document.
        org.w3c.dom.Node fault = Modeling.createNewNode("fault");
        NodeEx.setAttribute(fault, "code", Integer.toString(code));
        org.w3c.dom.Node desc = fault.getOwnerDocument().createElement("desc");
        fault.appendChild(desc);
        NodeEx.setContent(desc, mesg);
        return fault;
    }

    /**
     * Creates a new empty modeling operation for a model.
     * 
     * @param model the model to which the operation applies
     */
    public ModelOperation(IPVModel model) {
        // m_Model always keeps the model passed in, while m_RealModel is the one updates are
        // generated against and sent to.
        m_RealModel = m_Model = model;
        if (forceServerUpdates(model)) { // If the model requires server updates, then ensure that we are operating on
                                         // the real server model
            try {
                // The model is reopened through the model manager by its ID, and the passed model
                // is closed. If opening throws, the error is only logged and the operation keeps
                // working on the passed model.
                m_RealModel = ConsulCorePlugin.getDefault().getModelManager().openModel(model.getID());
                IModelManager.safe.closeModel(model);
            } catch (CoreException e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Creates a new empty modeling operation for a model.
     * 
     * @param model the model to which the operation applies
     * @param sendemptymsg true if an update should be send when the message is empty, false otherwise
     */
    public ModelOperation(IPVModel model, boolean sendemptymsg) {
        this(model);
        m_SendEmptyMsg = sendemptymsg;
    }

    /**
     * Returns the size of the operation, that is number the number of all the modification operations contained in this
     * operation.
     * 
     * @return the number of changes contained in this operation
     */
    public int size() {
        // The Head counts as one change however many properties or descriptions were touched. For
        // example, 2 changed elements, 1 added RestSet and a touched Head give 4. Entries count
        // even when they equal the model and produce no command.
        return m_ElemSet.size() + m_RestSet.size() + (isHeadChanged() ? 1 : 0);
    }

    /**
     * Returns a value indicating whether this operation is empty, that is whether it will have an effect on the model
     * performing this operation.
     * 
     * @return true if this operation is empty false otherwise
     */
    public boolean isEmpty() {
        // Empty only when nothing was recorded. Changed copies identical to the model still make
        // the operation non-empty.
        if (m_ElemSet.isEmpty() && m_RestSet.isEmpty() && !isHeadChanged())
            return true;
        return false;
    }

    /**
     * Tells the model operation to always send an update request to the server, even if no actual update is defined by
     * this model operation.
     * 
     * @param send indicates if an update message should be send to the server if the model operation is empty.
     */
    public void setSendEmptyMsg(boolean send) {
        m_SendEmptyMsg = send;
    }

    /**
     * Returns whether the model operation is marked to send an update request to the server, even if no actual update is
     * defined by this model operation.
     * 
     * @return true if an update is always send
     */
    public boolean getSendEmptyMsg() {
        return m_SendEmptyMsg;
    }

    /**
     * Determines if shared RestSets may be changed. This method return the value that previously was set.
     * 
     * @param enable True if shared RestSets may be changed, false if not
     * @return the previous value
     */
    public boolean setEnableSharedRestSets(boolean enable) {
        // Returns the previous value so a caller can restore it afterwards.
        boolean res = m_EnableSharedRestSets;
        m_EnableSharedRestSets = enable;
        return res;
    }

    /**
     * Returns the value indicating whether shared RestSets may be changed or not.
     * 
     * @return true if shared RestSets may be changed, false if not
     */
    public boolean getEnableSharedRestSets() {
        return m_EnableSharedRestSets;
    }

    /**
     * Creates a preview model of what this operation is supposed to do.
     * 
     * @return the preview model, modified as this operation demands.
     * @throws CoreException if an error occurs
     */
    public ConsulModel preview() throws CoreException {
        // preview() clears m_UndoOp while it builds updates. generateUpdates calls the undo hooks,
        // which would otherwise record entries and move the depot of added objects to the undo
        // operation. The finally block restores it even if copying or syncing throws.
        ModelOperation undo = m_UndoOp;
        try {
            m_UndoOp = null;
            ConsulModel copy = (ConsulModel)Copier.copy(m_RealModel);
            copy.sync(generateUpdates());
            copy.setManager(m_RealModel.getManager());
            copy.setCoreManager(m_RealModel.getCoreManager());
            return copy;
        } finally {
            m_UndoOp = undo;
        }
    }

    /**
     * Performs the modifications to the model defined by this operation and returns the information whether the
     * operation modified the model.
     * 
     * @param lstn a result listener.
     * @return true if this operation modified the model false otherwise (e.g. the operation is empty)
     * @exception CoreException when the operation fails. The message of the exception should be readable by the user
     */
    public boolean perform(IResultListener lstn) throws CoreException {
        // res is taken before the sets are cleared. It is true whenever anything was recorded,
        // even if every recorded change compares equal to the model and no command results.
        boolean res = !isEmpty();

        // Cloned shared RestSets are revisited before any update is generated, so the commands
        // built below already include that step. preview() does not run it.
        reShareRestrictions();

        if (isMemoryModel()) {
            // An in-memory model is updated directly, and only while its state is 2. In any other
            // state a CoreException with code 4097 is thrown before the sets are cleared, so the
            // operation keeps its content and performFinished is not called.
            if (m_RealModel.getState() == IModelState.STATE_READY) {
                Vector<Node> updates = generateUpdates();
                m_RealModel.sync(updates);
            } else {
                throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_STATE_ERROR,
                        MessageFormat.format(Messages.ModelOperation_18, m_RealModel.getState()));
            }
            lstn.setSuccess(m_ResultDummy);
            performFinished(null);
        } else {
            CoreException ce = null;
            try {
                Node msg = getMsg();
                // With empty messages turned off, a command list without children is reported as
                // success through the shared dummy node and is not sent, and res keeps its earlier
                // value.
                if (!getSendEmptyMsg() && msg.getChildNodes().getLength() <= 0)
                    lstn.setSuccess(m_ResultDummy);
                else {
                    m_RealModel.update(msg, lstn);

                    // Once a message is sent the result is true, even for an empty operation that
                    // was sent because m_SendEmptyMsg is set.
                    res = true;
                }
            } catch (CoreException e) {
                // A failed update is not rethrown here. It becomes a fault node with the status
                // code and message, is handed to the listener, and is passed to performFinished.
                // The sets are still cleared below.
                ce = e;
                lstn.setFault(ResultFault(e.getStatus().getCode(), e.getMessage()));
            } finally {
                performFinished(ce);
            }
        }
        // The sets are cleared after both success and a caught failure, so the operation can be
        // refilled. m_UndoOp and m_ClonedSharedRestSets are not reset here.
        m_Head = null;
        m_ElemSet.clear();
        m_RestSet.clear();

        return res;
    }

    /**
     * Hook for subclasses, run after a server update. It receives null on success or the caught
     * CoreException on failure; in the in-memory path it is reached only on success, with null.
     */
    protected void performFinished(CoreException e) {

    }

    /**
     * Performs the modifications to the model defined by this operation and returns the information whether the
     * operation modified the model.
     * 
     * @return true if this operation modified the model false otherwise (e.g. the operation is empty)
     * @exception CoreException when the operation fails. The message of the exception should be readable by the user
     */
    @jsMethod public boolean perform() throws CoreException {
        CoreResultListener lstn = new CoreResultListener();
        boolean res = perform(lstn);
        lstn.synchronise();
        return res;
    }

    /**
     * Adds the specified <code>Element</code> instance in the receiver <code>ModelOperation</code> as a new member of
     * the set of added <code>Element</code> instances.
     * 
     * @param element the new <code>Element</code> instance
     * @exception CoreException if the <code>Element</code> is already added, changed or marked for deletion in this
     *            operation
     */
    @jsMethod public void addElement(Element element) throws CoreException {
        addElement(element, null, null);
    }

    /**
     * Adds the specified <code>Element</code> instance in the receiver <code>ModelOperation</code> as a new member of
     * the set of added <code>Element</code> instances, and creates the corresponding Ps:children relation to the
     * specified parent element using the specified reltype value.
     * 
     * @param element the new <code>Element</code> instance
     * @param parent the parent element
     * @param reltype the relation type
     * @exception CoreException if the <code>Element</code> is already added, changed or marked for deletion in this
     *            operation, or if the parent does not exist
     */
    @jsMethod public void addElement(Element element, IPVElement parent, String reltype) throws CoreException {
        if (m_ElemSet.isChangedOrAdded(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_0, element.getID().toString()));
        if (m_ElemSet.isDeleted(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_9, element.getID().toString()));
        // Relations are created only when both parent and reltype are given. If either is null,
        // the element is added without ps:children or ps:parents entries.
        if (parent != null && reltype != null) {
            // The parent must exist in the model or already be added or changed here.
            // changeElement then returns this operation's copy, so the new ps:children target is
            // written to that copy.
            if (!m_RealModel.hasElementWithID(parent.getID()) && !m_ElemSet.isChangedOrAdded(parent))
                throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_1);
            addChildRelation(changeElement(parent), reltype, element);
            addParentRelation(element, parent);
        }
        element.setDepot(this);
        m_ElemSet.add(element);
    }

    /**
     * Adds the specified <code>Element</code> instance in the receiver <code>ModelOperation</code> as a new member of
     * the set of added <code>Element</code> instances, and creates the corresponding Ps:children relation to the
     * specified parent element using the specified reltype value.
     * 
     * @param element the new <code>Element</code> instance
     * @param parent the parent element
     * @param reltype the relation type
     * @param prev the element the new element should be positioned after
     * @exception CoreException if the <code>Element</code> is already added, changed or marked for deletion in this
     *            operation, or if the parent does not exist
     */
    @jsMethod public void addElement(Element element, IPVElement parent, String reltype, IPVElement prev) throws CoreException {
        if (m_ElemSet.isChangedOrAdded(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_0, element.getID().toString()));
        if (m_ElemSet.isDeleted(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_9, element.getID().toString()));
        if (parent != null && reltype != null) {
            if (!m_RealModel.hasElementWithID(parent.getID()) && !m_ElemSet.isChangedOrAdded(parent))
                throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_1);
            // Unlike the three-argument form, this one removes any existing target for the element
            // in the parent's relation and inserts the new one after prev. This also relocates an
            // element already listed under that parent.
            addChildRelation(changeElement(parent), reltype, element, prev);
            addParentRelation(element, parent);
        }
        element.setDepot(this);
        m_ElemSet.add(element);
    }

    /**
     * Marks an <code>Element</code> instance of the receivers model for deletion, together with its children.
     * 
     * @param element the <code>Element</code> instance, which should be removed
     * @exception CoreException if the instance is already marked for removal or addition
     * @see #removeElement(IPVElement, boolean, boolean, boolean)
     */
    @jsMethod public void removeElement(IPVElement element) throws CoreException {
        removeElement(element, true);
    }

    /**
     * Marks an <code>Element</code> instance of the receivers model for deletion. If the recursive parameter is set to
     * <code>false</code>, children of the element are NOT removed.
     * 
     * @param element the <code>Element</code> instance, which should be removed
     * @param recursive indicates if children of the element should also be removed or not
     * @exception CoreException if the instance is already marked for removal or addition
     * @see #removeElement(IPVElement, boolean, boolean, boolean)
     */
    @jsMethod public void removeElement(IPVElement element, boolean recursive) throws CoreException {
        removeElement(element, recursive, true);
    }

    /**
     * Marks an <code>Element</code> instance of the receivers model for deletion. If the recursive parameter is set to
     * <code>false</code>, children of the element are NOT removed. If the updateParent parameter is false the element
     * is NOT removed from its parent's children. The updateParent parameter is used by the recursive call of
     * removeElement(IPVElement, boolean, boolean).
     * 
     * @param element the <code>Element</code> instance, which should be removed
     * @param recursive indicates if children of the element should also be removed or not
     * @param updateParent indicates if the element should also be removed from its parent or not
     * @exception CoreException if the instance is already marked for removal or addition
     * @see #removeElement(IPVElement, boolean, boolean, boolean)
     */
    @jsMethod public void removeElement(IPVElement element, boolean recursive, boolean updateParent)
            throws CoreException {
        removeElement(element, recursive, updateParent, false);
    }

    /**
     * Marks an <code>Element</code> instance of the receivers model for deletion. If the recursive parameter is set to
     * <code>false</code>, children of the element are NOT removed. If the updateParent parameter is false the element
     * is NOT removed from its parent's children. The updateParent parameter is used by the recursive call of
     * removeElement(IPVElement, boolean, boolean). If the updateChildren parameter is set to true and recursive is
     * false, the element's children will be moved to the element's current parent.
     * 
     * @param element the <code>Element</code> instance, which should be removed
     * @param recursive indicates if children of the element should also be removed or not
     * @param updateParent indicates if the element should also be removed from its parent or not
     * @param updateChildren indicates if children of the element should be updated to the elements current parent
     * @exception CoreException if the instance is already marked for removal or addition, or does not exist in the
     *                model
     */
    @jsMethod public void removeElement(IPVElement element, boolean recursive, boolean updateParent, boolean updateChildren)
            throws CoreException {
        // An element added in this operation cannot be removed through it, and the element must
        // exist in m_RealModel. Removal therefore applies only to elements of the model.
        if (m_ElemSet.isAdded(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_10, element.getID().toString()));
        if (m_ElemSet.isDeleted(element))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_2, element.getID().toString()));
        if (!m_RealModel.hasElementWithID(element.getID()))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_3);
        // Children are removed with updateParent false. This element is not yet in the deleted
        // set, so removeFromParent on a child would otherwise create a changed copy of the element
        // being removed.
        if (recursive) {
            // Recursively remove children
            for (IPVElement child : getChildren(element))
                removeElement(child, recursive, false);
        } else if (updateChildren) {
            // Update the parent to the children of the element
            for (IPVElement child : getChildren(element)) {
                IPVElement parent = element.getParent();
                if (parent != null) {
                    addChildRelation(changeElement(parent), child.getVariationType(), changeElement(child));
                    Operations.remRelationTarget(changeElement(child), "ps:parents", "*", element);
                    addParentRelation(changeElement(child), parent);
                }
            }
        }
        // Remove the deleted element from the parent's children
        if (updateParent)
            removeFromParent(element);
        // The element is marked only after the steps above succeed. If one of them throws, the
        // element stays unmarked, but copies already made by changeElement remain in the
        // operation.
        m_ElemSet.delete(element);
    }

    /**
     * Gets the <code>Element</code> instance that may be modified by this operation. If the receiver
     * <code>ModelOperation</code> does not contain such an instance, then a copy of the model's element will be
     * created, explicitly added to this operation, and (implicitly) scheduled for modification. If the
     * <code>Element</code> instance to be modified is already an member of the receiver ModelOperation's set of changed
     * or added <code>Element</code>s, then this method simply returns the reference, and does not perform any other
     * action.
     * 
     * @param element the <code>Element</code> to be modified
     * @return an {@link Element} instance to be modified in the context of this operation
     * @exception CoreException when the <code>Element</code> does not exist or is scheduled for deletion from the
     *                model
     */
    @jsMethod
    public Element changeElement(IPVElement element) throws CoreException {
        if (element == null)
            throw new NullPointerException();
        return changeElement(element.getID());
    }

    /**
     * Gets the <code>Element</code> instance that may be modified by this operation. If the receiver
     * <code>ModelOperation</code> does not contain such an instance, then a copy of the model's element will be
     * created, explicitly added to this operation, and (implicitly) scheduled for modification. If the
     * <code>Element</code> instance to be modified is already an member of the receiver ModelOperation's set of changed
     * or added <code>Element</code>s, then this method simply returns the reference, and does not perform any other
     * action.
     * 
     * @param eid the identifier of an <code>Element</code> instance that exists in the receivers model.
     * @return an {@link Element} instance to be modified in the context of this operation
     * @exception CoreException when the <code>Element</code> with the specified identifier does not exist or is
     *                scheduled for deletion from the model
     */
    @jsMethod
    public Element changeElement(ID eid) throws CoreException {
        // Copy on first change: the first call copies the model element, runs the shared RestSet
        // cloning on the copy and records it as changed. Later calls return that same instance, so
        // all edits accumulate on one copy. An element added in this operation is returned as it
        // is.
        Element res = (Element)m_ElemSet.getChangedOrAdded(eid);
        if (res == null) {
            IPVElement element = m_RealModel.getElementWithID(eid);
            if (element == null)
                throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_4);
            // An element already marked deleted in this operation cannot be changed.
            if (m_ElemSet.isDeleted(element))
                throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                        MessageFormat.format(Messages.ModelOperation_11, element.getID().toString()));
            res = (Element)Copier.copy(element);
            // The copy goes through SharedRestrictionCloner before it is registered. Clones
            // recorded through addClonedRestSet are later revisited by reShareRestrictions in
            // perform.
            cloneSharedRestSets(res);
            res.setDepot(this);
            m_ElemSet.change(res);
        }
        return res;
    }

    /**
     * Adds a <code>RestSet</code> instance in the receiver <code>ModelOperation</code> as a new member of the set of
     * added <code>RestSet</code> instances.
     * 
     * @param rset the new <code>RestSet</code> instance, which should be added
     * @exception CoreException if the <code>RestSet</code> is already added, changed or marked for deletion in this
     *                operation
     */
    @jsMethod
    public void addRestSet(RestSet rset) throws CoreException {
        if (m_RestSet.isChangedOrAdded(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_5, rset.getID().toString()));
        if (m_RestSet.isDeleted(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_12, rset.getID().toString()));
        rset.setDepot(this);
        m_RestSet.add(rset);
    }

    /**
     * Add a <code>RestSet</code> consisting of restrictions to an existing <code>Restrictable</code>, that may either be
     * a restrictable property or a restrictable relation target .
     * 
     * @param restrictable the <code>Restrictable</code>, to which the new restriction should be added
     * @param rset the new <code>RestSet</code> instance, containing the set of <code>Restrictions</code>
     * @exception CoreException if the <code>RestSet</code> is already added, changed or marked for deletion in this
     *                operation, or if the restrictable already refers to another <code>RestSet</code>
     */
    @jsMethod
    public void addRestrictionSet(IPVRestrictable restrictable, final RestSet rset) throws CoreException {
        if (m_RestSet.isChangedOrAdded(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_5, rset.getID().toString()));
        if (m_RestSet.isDeleted(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_12, rset.getID().toString()));
        // A restrictable already pointing to this same RestSet is accepted. Only a reference to a
        // different RestSet is rejected.
        if (restrictable.hasRestrictionID() && !restrictable.getRestrictionID().equals(rset.getID()))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_15, rset.getID().toString()));
        // change() returns this operation's copy of the restrictable, so the restriction ID is
        // written to the copy and the model's instance is untouched.
        Restrictable r = new Restrictable((IPVRestrictable)change(restrictable));
        r.setRestrictionID(rset.getID());
        rset.setDepot(this);
        m_RestSet.add(rset);
    }

    /**
     * Add a <code>Constraint</code> consisting of restrictions to an existing <code>Element</code>.
     * 
     * @param element the <code>IPVElement</code>, to which the new <code>Constraint</code> should be added
     * @param cset the <code>RestSet</code>, containing the set of <code>Constraint</code>
     * @throws CoreException if the <code>RestSet</code> is already added, changed or marked for deletion in this
     *             operation, is no constraint, or if the element already refers to another constraint set
     */
    @jsMethod
    public void addConstraintSet(IPVElement element, RestSet cset) throws CoreException {
        if (m_RestSet.isChangedOrAdded(cset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_5, cset.getID().toString()));
        if (m_RestSet.isDeleted(cset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_12, cset.getID().toString()));
        if (!cset.isConstraint())
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_16, cset.getID().toString()));
        // An element already using this constraint set is accepted, and one using a different set
        // is rejected. The ID is then written to this operation's copy of the element.
        if (element.hasConstraintID() && !element.getConstraintID().equals(cset.getID()))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_17, cset.getID().toString()));
        Element e = changeElement(element);
        e.setConstraintID(cset.getID());
        cset.setDepot(this);
        m_RestSet.add(cset);
    }

    void addClonedRestSet(RestSet rset, IPVRestSet org) throws CoreException {
        // Maps the clone's ID to the original's ID. removeRestSet uses this map to drop a clone
        // rather than delete it, and reShareRestrictions receives it. The clone then goes through
        // the normal addRestSet checks.
        m_ClonedSharedRestSets.put(rset.getID(), org.getID());
        addRestSet(rset);
    }

    /**
     * Marks a <code>RestSet</code> instance for deletion from the model.
     * <p>
     * A cloned shared <code>RestSet</code> is removed from the set of added <code>RestSet</code>s instead. A shared
     * <code>RestSet</code> of the model is not marked for deletion.
     * 
     * @param rset <code>RestSet</code> instance, which should be removed
     * @exception CoreException if the <code>RestSet</code> is already marked for deletion, if the <code>RestSet</code>
     *                has been added to the <code>ModelOperation</code> or if it does not exist
     */
    @jsMethod
    public void removeRestSet(IPVRestSet rset) throws CoreException {
        // An added RestSet may be removed only when it is a recorded clone of a shared RestSet.
        // Removing any other added RestSet is rejected.
        if (m_RestSet.isAdded(rset) && !m_ClonedSharedRestSets.containsKey(rset.getID()))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_13, rset.getID().toString()));
        if (m_RestSet.isDeleted(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_6, rset.getID().toString()));
        if (!m_RealModel.hasRestSetWithID(rset.getID()) && !m_RestSet.isChangedOrAdded(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_7);
        // A clone is dropped from the added set and from the clone map, so no command is generated
        // for it. A shared RestSet of the model is silently left alone, and only an unshared one
        // is scheduled for deletion.
        if (m_ClonedSharedRestSets.containsKey(rset.getID())) {
            m_ClonedSharedRestSets.remove(rset.getID());
            m_RestSet.getAddedSet().rem(rset);
        } else if (!isSharedRestSet(rset)) {
            m_RestSet.delete(rset);
        }
    }

    /**
     * Gets the <code>RestSet</code> instance that may be modified by this operation. If the receiver
     * <code>ModelOperation</code> does not contain such an instance, then one will be created, explicitly added to this
     * operation and (implicitly) scheduled for modification. If the <code>RestSet</code> instance to be modified is
     * already an member of the receiver ModelOperation's set of changed or added <code>RestSet</code>s, then this
     * method simply returns the reference, and does not perform any other action.
     * 
     * @param rset the <code>RestSet</code> to be modified
     * @return a <code>RestSet</code> instance to be modified in the context of this operation
     * @exception CoreException when the <code>RestSet</code> is scheduled for deletion in this
     *                <code>ModelOperation</code>, is shared while shared <code>RestSet</code>s are not enabled, or does
     *                not exist in the model
     */
    @jsMethod
    public RestSet changeRestSet(IPVRestSet rset) throws CoreException {
        // The checks run in order: deleted first, then shared. A shared RestSet can be changed
        // only after setEnableSharedRestSets(true), and this also applies to one added in this
        // operation.
        if (m_RestSet.isDeleted(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_14, rset.getID().toString()));
        if (!getEnableSharedRestSets() && isSharedRestSet(rset))
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION,
                    MessageFormat.format(Messages.ModelOperation_21, rset.getID().toString()));
        RestSet res = (RestSet)m_RestSet.getChangedOrAdded(rset.getID());
        if (res == null) {
            if (!m_RealModel.hasRestSetWithID(rset.getID()))
                throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_8);
            // The copy constructor makes this operation's changeable instance. Later calls get the
            // same instance back through getChangedOrAdded.
            res = new RestSet(rset);
            res.setDepot(this);
            m_RestSet.change(res);
        }

        return res;
    }

    /**
     * Gets the <code>RestSet</code> instance that may be modified by this operation. If the receiver
     * <code>ModelOperation</code> does not contain such an instance, then one will be created, explicitly added to this
     * operation and (implicitly) scheduled for modification. If the <code>RestSet</code> instance to be modified is
     * already an member of the receiver ModelOperation's set of changed or added <code>RestSet</code>s, then this
     * method simply returns the reference, and does not perform any other action.
     * 
     * @param rsid the identifier of the <code>RestSet</code> , to be modified
     * @return a <code>RestSet</code> instance to be modified in the context of this operation
     * @exception CoreException when the <code>RestSet</code> with the specified identifier does not exist, is
     *                scheduled for deletion in this <code>ModelOperation</code>, or is shared while shared
     *                <code>RestSet</code>s are not enabled
     */
    @jsMethod
    public RestSet changeRestSet(ID rsid) throws CoreException {
        // This operation is searched first, so a RestSet added here and unknown to the model can
        // still be changed by ID. One deleted here is found in the model and then rejected by the
        // overload.
        IPVRestSet rset = (IPVRestSet)m_RestSet.getChangedOrAdded(rsid);
        if (rset == null)
            rset = m_RealModel.getRestSetWithID(rsid);
        if (rset == null)
            throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_8);
        return changeRestSet(rset);
    }

    /**
     * Adds a <code>Property</code> instance to the modification operation of this model.
     * 
     * @param prop the <code>Property</code> instance to be added
     * @exception CoreException if the <code>Property</code> identified by the specified identifier already exists in
     *                the <code>Head</code> of the model
     */
    @jsMethod
    public void addProperty(Property prop) throws CoreException {
        getHead().addProperty(prop);
    }

    /**
     * Adds a <code>Property</code> to the Head of the Model to which this ModelOperation applies. The newly added
     * Property will be added after the given Property <b>prev</b>.
     * 
     * @param prop the <code>Property</code> instance to be added to the Head
     * @param prev the <code>Property</code> instance to be added after
     * @exception CoreException if the <code>Property</code> with the same ID already exists in the Head
     */
    @jsMethod
    public void addProperty(Property prop, Property prev) throws CoreException {
        getHead().addProperty(prop, prev);
    }

    /**
     * Removes a <code>Property</code> from the Head of the Model to which this ModelOperation applies.
     * 
     * @param prop the <code>IPVProperty</code> instance to be removed from the Head
     * @exception CoreException if the <code>IPVProperty</code> with the given ID does not exist in the model
     */
    @jsMethod
    public void removeProperty(IPVProperty prop) throws CoreException {
        // getHead() creates the Head copy on first use. So reading a property or description
        // through this method, changeProperty, changeDescription or getInstance also marks the
        // head as changed and adds a head update.
        Property hp = (Property)getHead().getPropertyWithID(prop.getID());
        getHead().remProperty(hp);
    }

    /**
     * Gets the <code>Property</code> from the Head of the Model to which this ModelOperation applies.
     * 
     * @param prop the <code>IPVProperty</code> instance which is retrieved
     * @return a <code>Property</code> instance
     * @exception CoreException if an error occurs
     */
    @jsMethod
    public Property changeProperty(IPVProperty prop) throws CoreException {
        return (Property)getHead().getPropertyWithID(prop.getID());
    }

    /**
     * Adds a <code>Desc</code> instance to the <code>Head</code> of the model.
     * 
     * @param desc the <code>Desc</code> instance to be added
     * @exception CoreException if the <code>Desc</code> identified by the specified identifier already exists in the
     *                <code>Head</code> of the model
     */
    @jsMethod
    public void addDescription(Desc desc) throws CoreException {
        getHead().addDesc(desc);
    }

    /**
     * Removes a <code>Desc</code> instance from the <code>Head</code> of the model, which is identified by the
     * identifier of the given <code>IPVDesc</code> instance.
     * 
     * @param desc the <code>Desc</code> instance to be removed
     * @exception CoreException if the <code>Desc</code> with the given ID does not exist in the model
     */
    @jsMethod
    public void removeDescription(IPVDesc desc) throws CoreException {
        Desc hd = (Desc)getHead().getDescWithID(desc.getID());
        getHead().remDesc(hd);
    }

    /**
     * Gets the <code>Desc</code> instance from the <code>Head</code> of the model, which is identified by the
     * identifier of the given <code>IPVDesc</code> instance.
     * 
     * @param desc the <code>Desc</code> instance to be re-turned
     * @return the <code>Desc</code> instance
     * @exception CoreException if an error occurs
     */
    @jsMethod
    public Desc changeDescription(IPVDesc desc) throws CoreException {
        return (Desc)getHead().getDescWithID(desc.getID());
    }

    /**
     * Returns a value indicating if the model is a memory model, that is if it is not handled by any of the model
     * manager instances.
     * 
     * @return true if the model is a memory model false otherwise
     * @category accessing
     */
    protected boolean isMemoryModel() {
        // A model counts as managed only when its manager is the plugin's model manager or the
        // remote project manager and one of them currently has it open. Any other model is updated
        // in memory.
        ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
        RemoteProjectManager pman = RemoteProjectManager.getInstance();
        if ((m_RealModel.getManager() == mman || m_RealModel.getManager() == pman)
                && !notOpenedByManager(mman, pman))
            return false;
        return true;
    }

    /**
     * Returns a value indicating whether the model is not opened by the model manager or the remote project manager.
     * 
     * @param mman the model manager
     * @param pman the (remote) project manager
     * @return true if the model is not opened
     */
    protected boolean notOpenedByManager(ModelManager mman, RemoteProjectManager pman) {
        // The model manager's cache is matched by instance identity, so another instance with the
        // same ID does not count. The remote project manager is checked by ID.
        Collection<ModelCacheItem> items = mman.getUsedModels();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            ModelCacheItem item = (ModelCacheItem)iterator.next();
            if (item.getModel() == m_RealModel)
                return false;
        }
        if (pman.hasProject(m_RealModel.getID()))
            return false;
        return true;
    }

    /**
     * Returns if the server side processing of model updates is necessary.
     * 
     * @param model the model to check
     * @return true if server side processing is required. False otherwise.
     */
    protected boolean forceServerUpdates(IPVModel model) {
        // Server updates are forced only when the property has a constant list whose first
        // constant is exactly "true". A value such as "TRUE" does not count, and later constants
        // are ignored.
        IPVProperty prop = model.getPropertyWithName(FORCESERVERUPDATES);
        if (prop != null && prop.hasConstantList() && prop.getFirstConstant().getContent().equals("true"))
            return true;
        return false;
    }

    /**
     * Returns the set of elements, new instances of which will be included in this operation.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getAddedElements() {
        return m_ElemSet.getAddedSet();
    }

    /**
     * Returns the set of elements, the instances of which will be removed from the model.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getDeletedElements() {
        return m_ElemSet.getDeleteSet();
    }

    /**
     * Returns the set of elements, the instances of which will be changed during the model's update.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getChangedElements() {
        return m_ElemSet.getChangedSet();
    }

    /**
     * Returns the set of RestSets, new instances of which will be included in this operation.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getAddedRestSets() {
        return m_RestSet.getAddedSet();
    }

    /**
     * Returns the set of RestSets, the instances of which will be removed from the model.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getDeletedRestSets() {
        return m_RestSet.getDeleteSet();
    }

    /**
     * Returns the set of RestSets, the instances of which will be changed during the model's update.
     * 
     * @return an <code>ObjectSet</code> instance
     * @category accessing
     */
    protected ObjectSet getChangedRestSets() {
        return m_RestSet.getChangedSet();
    }

    /**
     * Returns the model to which the receiver <code>ModelOperation</code> refers.
     * 
     * @return the model to which this operation refers
     * @category accessing
     */
    @jsMethod
    public IPVModel getModel() {
        return m_Model;
    }

    /**
     * Returns the generated 'command list' message.
     * 
     * @return the generated command list message.
     * @exception CoreException if an error occurred during the message generation
     */
    protected org.w3c.dom.Node getMsg() throws CoreException {
        // Commands go in a fixed order: RestSets, then elements, then the Head, and within each
        // group deletions, additions, then changes. Any exception while building is wrapped in a
        // CoreException with code 0 and the original message.
        Document doc = Modeling.createDocument();
        Node cmdList = Modeling.createCmdList(doc, m_RealModel.getID());
        try {
            // Generating the message also feeds m_UndoOp when it is set, so each call adds undo
            // entries.
            makeRestSetMsgs(doc, cmdList);
            makeElementMsgs(doc, cmdList);
            makeHeadMsg(doc, cmdList);
            return cmdList;
        } catch (Exception e) {
            throw CoreManager.makeCoreException(0, e.getMessage());
        }
    }

    /**
     * Completes the generated command list message with modifications to the set of RestSets of the model.
     * 
     * @param doc the XML <code>Document</code> from which all the nodes that needs to be inserted in the tree are
     *            created
     * @param cmdList node containing the messages, which will be send to the model
     */
    protected void makeRestSetMsgs(Document doc, Node cmdList) {
        Iterator<IPVIdentifiable> idx = getDeletedRestSets().iterator();
        while (idx.hasNext()) {
            IPVRestSet rset = (IPVRestSet)idx.next();
            // A deletion is sent only while the model still holds the RestSet as a restriction or
            // constraint set. One already gone produces no command and no undo entry.
            if (m_RealModel.hasRestrictionSetWithID(rset.getID())
                    || m_RealModel.hasConstraintSetWithID(rset.getID())) {
                Node msg = Modeling.createRemoveRestrictionSetMsg(doc, rset.getID(), m_RealModel.getID());
                cmdList.appendChild(msg);
                undoDelRestSet(rset);
            }
        }
        idx = getAddedRestSets().iterator();
        while (idx.hasNext()) {
            IPVRestSet rset = (IPVRestSet)idx.next();
            Node msg = Modeling.createAddRestrictionSetMsg(doc, m_RealModel.getID());
            rset.toXML(msg);
            cmdList.appendChild(msg);
            undoAddRestSet(rset);
        }
        idx = getChangedRestSets().iterator();
        while (idx.hasNext()) {
            RestSet rset = (RestSet)idx.next();
            IPVRestSet orgrset = m_RealModel.getRestSetWithID(rset.getID());
            // A changed RestSet that Comparator finds equal to the model's produces no command and
            // no undo entry.
            if (hasRestSetChanged(orgrset, rset)) {
                Node msg = createUpdateRestSetMsg(doc, m_RealModel.getID(), rset.getID());
                rset.toXML(msg);
                cmdList.appendChild(msg);
                undoChangeRestSet(orgrset);
            }
        }
    }

    /**
     * Completes the generated command list message with modifications to the model's set of elements.
     * 
     * @param doc the XML <code>Document</code> from which all the nodes that needs to be inserted in the tree are
     *            created
     * @param cmdList node containing the messages, which will be send to the model
     */
    protected void makeElementMsgs(Document doc, Node cmdList) {
        Iterator<IPVIdentifiable> idx = getDeletedElements().iterator();
        while (idx.hasNext()) {
            IPVElement elem = (IPVElement)idx.next();
            // Elements already missing from the model produce no delete command.
            if (m_RealModel.hasElementWithID(elem.getID())) {
                Node msg = Modeling.createRemoveElementMsg(doc, m_RealModel.getElementWithID(elem.getID()));
                cmdList.appendChild(msg);
                undoDelElement(elem);
            }
        }
        idx = getAddedElements().iterator();
        while (idx.hasNext()) {
            IPVElement elem = (IPVElement)idx.next();
            Node msg = Modeling.createAddElementMsg(doc, m_RealModel.getID(), null, null);
            elem.toXML(msg);
            cmdList.appendChild(msg);
            undoAddElement(elem);
        }
        idx = getChangedElements().iterator();
        while (idx.hasNext()) {
            Element elem = (Element)idx.next();
            IPVElement orgelem = m_RealModel.getElementWithID(elem.getID());
            // A changed copy equal to the model element produces no command and no undo entry.
            if (hasElementChanged(orgelem, elem)) {
                Node msg = createUpdateElementMsg(doc, m_RealModel.getID(), elem.getID());
                elem.toXML(msg);
                cmdList.appendChild(msg);
                undoChangeElement(orgelem);
            }
        }
    }

    /**
     * Completes the generated update message with modifications to the model's Head element.
     * 
     * @param doc the XML <code>Document</code> from which all the nodes that needs to be inserted in the tree are
     *            created
     * @param cmdList node containing the messages, which will be send to the model
     */
    protected void makeHeadMsg(Document doc, Node cmdList) {

        if (isHeadChanged()) {
            Node msg = createUpdateHeadMsg(doc, m_RealModel.getID());
            getHead().toXML(msg);
            cmdList.appendChild(msg);
            undoChangeHead();
        }
    }

    /**
     * Creates new document node representing an update element message.
     * 
     * @param doc the XML <code>Document</code> from which the node is created
     * @param mid identifier of the changed object's model
     * @param oid identifier of the changed object
     * @return the new message node
     */
    protected org.w3c.dom.Node createUpdateElementMsg(Document doc, ID mid, ID oid) {
        // Without a model ID the node has no attributes at all, and the object ID is written only
        // together with a model ID. mid M with oid E gives <updateobject mid="M" oid="E"
        // type="element"/>.
        org.w3c.dom.Node n = doc.createElement("updateobject");
        if (mid != null) {
            NodeEx.setAttribute(n, "mid", mid.toString());
            if (oid != null) {
                NodeEx.setAttribute(n, "oid", oid.toString());
            }
            NodeEx.setAttribute(n, "type", "element");
        }
        return n;
    }

    /**
     * Creates new document node representing an update RestSet message.
     * 
     * @param doc the XML <code>Document</code> from which the node is created
     * @param mid identifier of the changed object's model
     * @param oid identifier of the changed object
     * @return the new message node
     */
    protected org.w3c.dom.Node createUpdateRestSetMsg(Document doc, ID mid, ID oid) {
        org.w3c.dom.Node n = doc.createElement("updateobject");
        if (mid != null) {
            NodeEx.setAttribute(n, "mid", mid.toString());
            if (oid != null) {
                NodeEx.setAttribute(n, "oid", oid.toString());
            }
            NodeEx.setAttribute(n, "type", "restset");
        }
        return n;
    }

    /**
     * Creates new document node representing an update Head message.
     * 
     * @param doc the XML <code>Document</code> from which the node is created
     * @param mid identifier of the changed model
     * @return the new message node
     */
    protected org.w3c.dom.Node createUpdateHeadMsg(Document doc, ID mid) {
        org.w3c.dom.Node n = doc.createElement("updateobject");
        if (mid != null) {
            NodeEx.setAttribute(n, "mid", mid.toString());
            NodeEx.setAttribute(n, "type", "head");
        }
        return n;
    }

    /**
     * Removes the specified element from from the set of its parents children elements
     * 
     * @param e the element to be removed from its parents set of children. Undoes the operations of the
     *            addChildRelation command
     * @exception CoreException if the modification of the parent's Ps:children relation fails
     */
    protected void removeFromParent(IPVElement e) throws CoreException {
        // Nothing happens for an element without a parent, for a parent unknown here, or for a
        // parent already marked deleted. Otherwise the parent's copy loses every ps:children
        // target whose element part equals this ID, across all relation types.
        if (e.hasParent()) {
            IPVElement orgparent = getElementInstance(e.getParentID());
            if (orgparent != null && !getDeletedElements().has(orgparent)) {
                Element parent = changeElement(orgparent);
                Iterator<IPVRelation> reldx = parent.getRelationListOfKlass("ps:children").iterator();
                while (reldx.hasNext()) {
                    IPVRelation rel = reldx.next();
                    Iterator<IPVTarget> tdx = rel.getTargetList().iterator();
                    while (tdx.hasNext()) {
                        IPVTarget target = tdx.next();
                        if (target.getElementPart().equals(e.getID().toString())) {
                            ((Relation)rel).remTarget(target);
                        }
                    }
                }
            }
        }
    }

    // Returns an existing or new relation having the given properties.
    private Relation getOrCreateRelation(Element e, String klass, String type) {
        // Reuses the first relation of the given class and type. Otherwise it creates the
        // Relations container when the element has none for the class, then a new Relation whose
        // ID is derived from the container's ID.
        Relation rel = null;
        List<IPVRelation> coll = ModelLogic.getRelationsOfKlassWithType(e, klass, type);
        if (!coll.isEmpty())
            rel = (Relation)coll.iterator().next();
        else {
            Relations rels = (Relations)e.getRelationsWithKlass(klass);
            if (rels == null) {
                rels = new Relations(makeRelationsID(e, klass), klass);
                e.addRelations(rels);
            }
            rel = new Relation(makeRelationID(type, rels), null, null, type, null);
            rels.addRelation(rel);
        }
        return rel;
    }

    /**
     * Adds to the specified element a relation to the specified child element
     * 
     * @param parent the parent of the specified child element
     * @param reltype type of the child relation
     * @param e the child element that will be added to the parent
     * 
     *            <p>
     *            If the ps:children relation of type reltype of the parent has no target referencing the child, a new
     *            target is added. The Relations object and the Relation are created if they do not exist.
     *            </p>
     */
    protected void addChildRelation(Element parent, String reltype, Element e) {
        // The destination is "./" plus the child ID, so child E2 gives "./E2". A child already
        // referenced in this relation is not added twice.
        String targetdest = new StringBuilder("./").append(e.getID().toString()).toString();
        Relation rel = getOrCreateRelation(parent, "ps:children", reltype);
        if (!hasTargetWithDest(rel, targetdest)) {
            Target target = new Target(makeTargetID(targetdest, rel), null, targetdest);
            rel.addTarget(target);
        }
    }

    /**
     * Adds to the specified element a relation to the specified child element
     * 
     * @param parent the parent of the specified child element
     * @param reltype type of the child relation
     * @param e the child element that will be added to the parent
     * @param prev the element the new element should be positioned after
     * 
     *            <p>
     *            An existing target referencing the child is removed from the ps:children relation of type reltype of
     *            the parent, and a new target is inserted at the position given by the target of prev. The Relations
     *            object and the Relation are created if they do not exist.
     *            </p>
     */
    protected void addChildRelation(Element parent, String reltype, Element e, IPVElement prev) {
        String targetdest = new StringBuilder("./").append(e.getID().toString()).toString();
        Relation rel = getOrCreateRelation(parent, "ps:children", reltype);
        // if element is already (Relocated) remove it's old reference
        Target target = (Target)getTargetWithDest(rel, targetdest);
        if (target != null) {
            rel.remTarget(target);
        }
        // If prev is null or not referenced in this relation, prevtarget stays null and is passed
        // to addTarget as such.
        IPVTarget prevtarget = null;
        if (prev != null) {
            String targetprev = new StringBuilder("./").append(prev.getID().toString()).toString();
            prevtarget = getTargetWithDest(rel, targetprev); 
        }
        // The removed target and this new one get the same ID, because makeTargetID hashes only
        // the relation ID and the destination.
        target = new Target(makeTargetID(targetdest, rel), null, targetdest);        
        rel.addTarget(target, prevtarget);
    }

    // Returns a value indicating whether there is target with specified #dest
    // value.
    protected boolean hasTargetWithDest(Relation rel, String targetdest) {
        if (getTargetWithDest(rel, targetdest) != null)
            return true;
        return false;
    }

    // Returns relation's first target with specified #dest value.
    protected IPVTarget getTargetWithDest(Relation rel, String targetdest) {
        Iterator<IPVTarget> idx = rel.getTargetList().iterator();
        while (idx.hasNext()) {
            Target target = (Target)idx.next();
            if (target.getContent().equals(targetdest)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Adds to the specified element a relation to the specified parent element
     * 
     * @param e the child element
     * @param parent the parent of the element that will be added to the child
     * 
     *            <p>
     *            If the ps:parents relation of the child has no targets, a new target referencing the parent is added.
     *            Otherwise, unless a target referencing the parent exists, the first target is redirected to the
     *            parent. The Relations object and the Relation are created if they do not exist.
     *            </p>
     */
    protected void addParentRelation(Element e, IPVElement parent) {
        String targetdest = new StringBuilder("./").append(parent.getID().toString()).toString();
        Relation rel = getOrCreateRelation(e, "ps:parents", "ps:parent");
        // With no targets, a target to the parent is added. If some target already points to the
        // parent, nothing changes. Otherwise only the first target is redirected, and any further
        // targets are kept.
        if (!rel.hasTargetList()) {
            Target target = new Target(makeTargetID(targetdest, rel), null, targetdest);
            rel.addTarget(target);
        } else if (!hasTargetWithDest(rel, targetdest)) {
            Target target = (Target)rel.getFirstTarget();
            target.setContent(targetdest);
        }
    }

    // Returns identifier for new Relations objects.
    protected ID makeRelationsID(Element e, String klass) {
        // IDs are hashes of strings built from the owner's ID, so the same input always gives the
        // same ID. For example, element E1 with klass ps:children hashes
        // "E1#relations#ps:children", and a target to E2 in relation R hashes "R#./E2".
        return makeID(e.getID() + "#" + "relations" + "#" + klass);
    }

    // Returns identifier for new Relation objects.
    protected ID makeRelationID(String type, Relations rels) {
        return makeID(rels.getID() + "#" + type);
    }

    // Returns identifier for new Target objects.
    protected ID makeTargetID(String targetdest, Relation rel) {
        return makeID(rel.getID() + "#" + targetdest);
    }
    
    private static SHA1_IDGen m_IDGen = null;
    static {
        // If the hash algorithm is unavailable, the error is only logged and m_IDGen stays null,
        // so every makeID call then ends in a NullPointerException.
        try {
            m_IDGen = SHA1_IDGen.getInstance();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(e);
            m_IDGen = null;
        }
    }

    // Returns identifier for new object.
    public ID makeID(String input) {
        return m_IDGen.getHashedID2(input);
    }
    
    // Returns the new model head.
    protected Head getHead() {
        // The Head copy is created on first use and never compared with the model. Once it exists,
        // isHeadChanged reports true, size counts one more, and makeHeadMsg and makeHeadUpdates
        // always send it.
        if (m_Head == null) {
            m_Head = new Head(m_RealModel);
            m_Head.setDepot(this);
        }
        return m_Head;
    }

    /**
     * Changed here means only that the Head copy has been created, not that its content differs
     * from the model.
     */
    protected boolean isHeadChanged() {
        if (m_Head != null)
            return true;
        return false;
    }

    // Returns the children of the given element taking into account the created
    // relations to the children.
    protected List<IPVElement> getChildren(IPVElement element) {
        // For elements added or changed here, children come from the operation's own ps:children
        // targets in target order, so pending changes are seen. Otherwise the model's ordered
        // children are used. An entry is null where a target names an element that is deleted here
        // or unknown.
        List<IPVElement> list = new ArrayList<IPVElement>();
        if (m_ElemSet.getAddedSet().has(element) || m_ElemSet.getChangedSet().has(element)) {
            List<IPVTarget> targets = ModelLogic.getRelationTargets(element, "ps:children", "*");
            for (Iterator<IPVTarget> idx = targets.iterator(); idx.hasNext();) {
                IPVTarget target = idx.next();
                ID eid = new ID(target.getElementPart());
                list.add(getElementInstance(eid));
            }
        } else
            list = ModelLogic.getOrderedChildren(element);
        return list;
    }

    /**
     * Gets the instance of the element that exist in this modeling operation.
     * 
     * @param eid the identifier of the element
     * @return the instance of the element in this operation or null if this operation does not contain the given element
     */
    @jsMethod
    public IPVElement getElementInstance(ID eid) {
        // Lookup order is changed, then added, then the model. A model element deleted in this
        // operation yields null. The fallback reads getModel(), the model passed to the
        // constructor.
        IPVElement res = null;
        if (getChangedElements().has(eid)) {
            res = (IPVElement)getChangedElements().get(eid);
        } else if (getAddedElements().has(eid)) {
            res = (IPVElement)getAddedElements().get(eid);
        } else if (getModel().hasElementWithID(eid) && !getDeletedElements().has(eid)) {
            res = getModel().getElementWithID(eid);
        }
        return res;
    }

    /**
     * Gets the instance of the restset that exist in this modeling operation.
     * 
     * @param rsid the identifier of the restset
     * @return the instance of the restset in this operation or null if this operation does not contain the given restset
     */
    @jsMethod
    public IPVRestSet getRestSetInstance(ID rsid) {
        IPVRestSet res = null;
        if (getChangedRestSets().has(rsid)) {
            res = (IPVRestSet)getChangedRestSets().get(rsid);
        } else if (getAddedRestSets().has(rsid)) {
            res = (IPVRestSet)getAddedRestSets().get(rsid);
        } else if (getModel().hasRestSetWithID(rsid) && !getDeletedRestSets().has(rsid)) {
            res = getModel().getRestSetWithID(rsid);
        }
        return res;
    }

    // Returns a value indicating whether the given orginal restrictionset
    // differs from the new restrictionset.
    protected boolean hasRestSetChanged(IPVRestSet orgrset, RestSet rset) {
        if (Comparator.getDefault().same(orgrset, rset))
            return false;
        return true;
    }

    // Returns a value indicating whether the given original element differs from
    // the new element.
    protected boolean hasElementChanged(IPVElement orgelem, Element element) {
        if (Comparator.getDefault().same(orgelem, element))
            return false;
        return true;
    }

    /**
     * Generates this operation in a form ready to apply to an in-memory model
     * 
     * @return a list of update nodes
     * @category helpers
     */
    protected java.util.Vector<Node> generateUpdates() throws CoreException {
        Document doc = Modeling.createDocument();
        java.util.Vector<Node> updates = new java.util.Vector<Node>();
        makeRestSetUpdates(doc, updates);
        makeElementUpdates(doc, updates);
        makeHeadUpdates(doc, updates);
        return updates;
    }

    /**
     * Creates updates modifications to the model's set of elements.
     * 
     * @param doc the owner document
     * @param updates the vector of updates
     */
    protected void makeElementUpdates(Document doc, java.util.Vector<Node> updates) {
        Iterator<IPVIdentifiable> idx = getDeletedElements().iterator();
        while (idx.hasNext()) {
            IPVElement elem = (IPVElement)idx.next();
            // Same rules as makeElementMsgs, but the result is update nodes for an in-memory
            // model. Types 261, 260 and 262 stand for deleted, added and changed elements.
            if (m_RealModel.hasElementWithID(elem.getID())) {
                Node upd = makeUpdateNode(doc, ModelChangedEvent.REMOVE_ELEMENT, elem.getID());
                updates.add(upd);
                undoDelElement(elem);
            }
        }
        idx = getAddedElements().iterator();
        while (idx.hasNext()) {
            IPVElement elem = (IPVElement)idx.next();
            Node upd = makeUpdateNode(doc, ModelChangedEvent.ADD_ELEMENT, elem.getID());
            elem.toXML(upd);
            updates.add(upd);
            undoAddElement(elem);
        }
        idx = getChangedElements().iterator();
        while (idx.hasNext()) {
            Element elem = (Element)idx.next();
            IPVElement orgelem = m_RealModel.getElementWithID(elem.getID());
            if (hasElementChanged(orgelem, elem)) {
                Node upd = makeUpdateNode(doc, ModelChangedEvent.CHANGE_ELEMENT, elem.getID());
                elem.toXML(upd);
                updates.add(upd);
                undoChangeElement(orgelem);
            }
        }
    }

    /**
     * Creates updates modifications to the model's set of RestSets.
     * 
     * @param doc the owner document
     * @param updates the vector of updates
     */
    protected void makeRestSetUpdates(Document doc, java.util.Vector<Node> updates) {
        Iterator<IPVIdentifiable> idx = getDeletedRestSets().iterator();
        while (idx.hasNext()) {
            IPVRestSet rset = (IPVRestSet)idx.next();
            if (m_RealModel.hasRestrictionSetWithID(rset.getID())
                    || m_RealModel.hasConstraintSetWithID(rset.getID())) {
                // RestSet update types are 264 for deleted, 263 for added and 265 for changed. The
                // Head uses 266.
                Node upd = makeUpdateNode(doc, ModelChangedEvent.REMOVE_RESTSET, rset.getID());
                updates.add(upd);
                undoDelRestSet(rset);
            }
        }
        idx = getAddedRestSets().iterator();
        while (idx.hasNext()) {
            IPVRestSet rset = (IPVRestSet)idx.next();
            Node upd = makeUpdateNode(doc, ModelChangedEvent.ADD_RESTSET, rset.getID());
            rset.toXML(upd);
            updates.add(upd);
            undoAddRestSet(rset);
        }
        idx = getChangedRestSets().iterator();
        while (idx.hasNext()) {
            RestSet rset = (RestSet)idx.next();
            IPVRestSet orgrset = m_RealModel.getRestSetWithID(rset.getID());
            if (hasRestSetChanged(orgrset, rset)) {
                Node upd = makeUpdateNode(doc, ModelChangedEvent.CHANGE_RESTSET, rset.getID());
                rset.toXML(upd);
                updates.add(upd);
                undoChangeRestSet(orgrset);
            }
        }
    }

    /**
     * Creates updates modifications to the model's Head element.
     * 
     * @param doc the owner document
     * @param updates the vector of updates
     * @category helper
     */
    protected void makeHeadUpdates(Document doc, java.util.Vector<Node> updates) {
        if (isHeadChanged()) {
            Node upd = makeUpdateNode(doc, ModelChangedEvent.CHANGE_HEAD, null);
            getHead().toXML(upd);
            updates.add(upd);
            undoChangeHead();
        }
    }

    // Returns new <update> Node with given properties.
    protected Node makeUpdateNode(Document doc, int type, ID refid) {
        // Type 262 with refid E gives <update type="262" refid="E"/>. The Head update carries no
        // refid.
        Node upd = doc.createElement("update");
        NodeEx.setAttribute(upd, "type", Integer.toString(type));
        if (refid != null)
            NodeEx.setAttribute(upd, "refid", refid.toString());
        return upd;
    }

    /**
     * Gets an instance of this operation from given original IPVIdentifiable
     * 
     * @param item from which object we get an instance for this operation
     * @return the instance
     * @throws CoreException if no instance for the given IPVIdentifiable is found.
     */
    @jsMethod
    public IPVIdentifiable change(IPVIdentifiable item) throws CoreException {
        IPVIdentifiable result = null;
        {
            IPVIdentifiable tmp = item;
            // Walks up the containers to the nearest element, model or RestSet. This operation's
            // copy of that owner is fetched or created, and the item is located in it by ID. A
            // null item, or one without such an owner, ends in a CoreException with code 261.
            for (; tmp != null;) {
                if (tmp instanceof IPVElement || tmp instanceof IPVModel || tmp instanceof IPVRestSet)
                    break;
                tmp = tmp.getParentContainer();
            }
            if (tmp instanceof IPVElement) {
                Element e = changeElement(tmp.getID());
                IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                idloc.accept(e);
                result = idloc.getResult();
            } else if (tmp instanceof IPVRestSet) {
                RestSet rs = changeRestSet(tmp.getID());
                IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                idloc.accept(rs);
                result = idloc.getResult();
            } else if (tmp instanceof IPVModel) {
                Head head = getHead();
                IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                idloc.accept(head);
                result = idloc.getResult();
            }
        }
        if (result == null)
            throw CoreManager
                    .makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, Messages.ModelOperation_25);
        return result;       
    }

    /**
     * Gets an instance of this operation from given original IPVIdentifiable
     * 
     * @param item from which object we get an instance for this operation
     * @return the instance or null if no instance for the given IPVIdentifiable is found.
     */
    @jsMethod
    public IPVIdentifiable getInstance(IPVIdentifiable item) {
        // Unlike change(), elements and RestSets are only looked up, never copied, and null is
        // returned when they are absent. An item owned by the model still goes through getHead(),
        // which creates the Head copy.
        IPVIdentifiable result = null;
        {
            IPVIdentifiable tmp = item;
            for (; tmp != null;) {
                if (tmp instanceof IPVElement || tmp instanceof IPVModel || tmp instanceof IPVRestSet)
                    break;
                tmp = tmp.getParentContainer();
            }
            if (tmp instanceof IPVElement) {
                IPVElement e = getElementInstance(tmp.getID());
                if (e != null) {
                    IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                    idloc.accept(e);
                    result = idloc.getResult();
                }
            } else if (tmp instanceof IPVRestSet) {
                IPVRestSet rs = getRestSetInstance(tmp.getID());
                if (rs != null) {
                    IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                    idloc.accept(rs);
                    result = idloc.getResult();
                }
            } else if (tmp instanceof IPVModel) {
                Head head = getHead();
                IdentifiableLocator idloc = new IdentifiableLocator(item.getID());
                idloc.accept(head);
                result = idloc.getResult();
            }
        }
        return result;
        
    }   
    
    public static boolean isSharedRestSet(IPVRestSet rset) {
        // A RestSet counts as shared when at least one restriction has ps:shared with first
        // constant "true". An empty RestSet is never shared.
        for (IPVRestriction r : rset.getRestrictionList()) {
            if (isShared(r))
                return true;
        }
        return false;
    }

    public static boolean isSharedRestriction(IPVRestriction rest) {
        if (isShared(rest))
            return true;
        // A restriction that is not marked itself is still shared when any restriction of its
        // containing RestSet is marked.
        if (rest.getParentContainer() != null)
            return isSharedRestSet((IPVRestSet)rest.getParentContainer());
        return false;
    }
    
    private static boolean isShared(IPVRestriction rest) {
        IPVProperty p = rest.getPropertyWithName("ps:shared");
        if (p != null && p.hasConstantList() && p.getFirstConstant().getContent().equals(Boolean.TRUE.toString()))
            return true;
        return false;
    }
    
    public Restriction prepareSharedRestriction(IPVRestriction rest, IPVRestrictable object) throws CoreException {
        // The position comes from the RestSet the object refers to before change(). The
        // restriction is then picked by that index from the RestSet the changed copy refers to, so
        // the lookup does not rely on restriction IDs matching between the two. A position of -1
        // makes get throw IndexOutOfBoundsException.
        int num = getRestrictionPosition(rest, object);
        IPVRestrictable newobj = (IPVRestrictable)change(object);
        IPVRestSet rs = getRestSetInstance(newobj.getRestrictionID());
        return (Restriction)(rs.getRestrictionList().get(num));        
    }
    
    private int getRestrictionPosition(IPVRestriction rest, IPVRestrictable object) {
        int num = 0;
        for (IPVRestriction r : getRestSetInstance(object.getRestrictionID()).getRestrictionList()) {
            if(r.getID().equals(rest.getID()))
                return num;
            ++num;
        }
        return -1;
    }

    protected void cloneSharedRestSets(Element res) {
        SharedRestrictionCloner src = new SharedRestrictionCloner(this);
        src.accept(res);
    }
        
    protected void reShareRestrictions() throws CoreException {
        // Returns early when no shared RestSet was cloned. Only changed elements are visited, and
        // done() is called once after all of them.
        if (m_ClonedSharedRestSets.isEmpty())
            return;
        RestrictionResharer rr = new RestrictionResharer(this, m_ClonedSharedRestSets);
        for (IPVIdentifiable item : m_ElemSet.getChangedSet().values()) {
            rr.accept((IPVElement)item);
        }
        rr.done();
    }
    
    /**
     * Create a new ModelOperation that will undo this operation.
     * Before performing this operation a call should be made to this.createUndoOperation() and
     * afterwards a call should be made to this.getUndoOperation() in order to get the operation that undoes
     * this operation. 
     * @category undo
     */
    public void createUndoOperation() {
        // Must be called before perform, because the undo hooks fill m_UndoOp while commands are
        // generated. The undo operation targets m_Model, so a model forcing server updates is
        // reopened by that constructor too. It inherits the shared RestSet setting.
        m_UndoOp = new ModelOperation(m_Model);
        m_UndoOp.setEnableSharedRestSets(getEnableSharedRestSets());
    }
    
    public ModelOperation getUndoOperation() {
        return m_UndoOp;
    }

    /**
     * Called when a ConsulElement has been deleted
     * @category undo
     * @param elem the element deleted
     */
    protected void undoDelElement(IPVElement elem) {
        // Undoing a deletion re-adds a copy of the model's element. Entries go straight into the
        // undo operation's sets and bypass the add and change checks.
        if (m_UndoOp != null) {
            Element e = (Element)Copier.copy(elem);
            e.setDepot(m_UndoOp);
            m_UndoOp.getAddedElements().add(e);
        }
    }
    
    /**
     * Called when a ConsulElement has been added
     * @category undo
     * @param elem the element added
     */
    protected void undoAddElement(IPVElement elem) {
        // Undoing an addition deletes the same object, not a copy. Its depot moves to the undo
        // operation, so after generation the added element belongs to m_UndoOp.
        if (m_UndoOp != null) {
            ((Element)elem).setDepot(m_UndoOp);
            m_UndoOp.getDeletedElements().add(elem);
        }
    }
    
    /**
     * Called when a ConsulElement has been changed
     * @category undo
     * @param elem the element changed
     */
    protected void undoChangeElement(IPVElement elem) {
        // The element passed in is the model's original, so the undo entry holds the state before
        // this operation.
        if (m_UndoOp != null) {
            Element e = (Element)Copier.copy(elem);
            e.setDepot(m_UndoOp);
            m_UndoOp.getChangedElements().add(e);
        }
    }
    
    /**
     * Called upon delete of a RestSet
     * @category undo
     * @param rs the RestSet that has been deleted
     */
    protected void undoDelRestSet(IPVRestSet rs) {
        if (m_UndoOp != null) {
            RestSet r = (RestSet)Copier.copy(rs);
            r.setDepot(m_UndoOp);
            m_UndoOp.getAddedRestSets().add(r);
        }
    }

    /**
     * Called upon add of a RestSet
     * @category undo
     * @param rs the RestSet that has been added
     */
    protected void undoAddRestSet(IPVRestSet rs) {
        if (m_UndoOp != null) {
            ((RestSet)rs).setDepot(m_UndoOp);
            m_UndoOp.getDeletedRestSets().add(rs);
        }
    }

    /**
     * Called upon change of a RestSet
     * @category undo
     * @param rs the RestSet that has been changed
     */
    protected void undoChangeRestSet(IPVRestSet rs) {
        if (m_UndoOp != null) {
            RestSet r = (RestSet)Copier.copy(rs);
            r.setDepot(m_UndoOp);
            m_UndoOp.getChangedRestSets().add(r);
        }        
    }

    /**
     * Called upon change of the Model's Head
     * @category undo
     */
    protected void undoChangeHead() {
        if (m_UndoOp != null) {
            // The Head is built from m_RealModel while commands are generated, before the update
            // is applied, so it holds the Head as it was before the change.
            m_UndoOp.m_Head = new Head(m_RealModel);
            m_UndoOp.m_Head.setDepot(m_UndoOp);
        }     
    }

    /**
     * This class listens for changes on the current model and notifies the concurrent modification listeners of this
     * model operation.
     */
    class ChangeListener implements IModelChangeListener {
        /**
         * Base versions are captured in preModelChanged on the first concurrent change of each ID.
         * They are kept while the listener lives, so later notifications compare against the
         * earliest captured state.
         */
        Map<ID, IPVElement> m_BaseElements = new HashMap<ID, IPVElement>();
        Map<ID, IPVRestSet> m_BaseRestSets = new HashMap<ID, IPVRestSet>();
        Head                m_BaseHead     = null;

        @Override
        public void startChanging(IPVModel model) {
            // Not used
        }
        
        @Override
        public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
            ID id = msg.getElementID();
            // Type codes match makeUpdateNode. Only items this operation changes are tracked;
            // added or deleted ones raise nothing.
            switch (msg.getType()) {
            case ModelChangedEvent.CHANGE_ELEMENT:
                if (getChangedElements().has(id) && !m_BaseElements.containsKey(id)) {
                    IPVElement base = model.getElementWithID(id);
                    Element e = new Element(base);
                    m_BaseElements.put(id, e);
                }
                break;
            case ModelChangedEvent.CHANGE_RESTSET:
                if (getChangedRestSets().has(id) && !m_BaseRestSets.containsKey(id)) {
                    IPVRestSet base = model.getRestSetWithID(id);
                    RestSet r = new RestSet(base);
                    m_BaseRestSets.put(id, r);                    
                }
                break;
            case ModelChangedEvent.CHANGE_HEAD:
                if (isHeadChanged() && m_BaseHead == null) {
                    m_BaseHead = new Head(model);
                }
                break;
            }
        }

        @Override
        public void postModelChanged(final IPVModel model, ModelChangedEvent msg) {
            ID id = msg.getElementID();
            switch (msg.getType()) {
            case ModelChangedEvent.REMOVE_ELEMENT:
                if (getChangedElements().has(id)) {
                    final Element opelem = (Element)getChangedElements().get(id);
                    m_Listeners.fireListeners(new ListenerList.Call<IConcurrentModificationListener>() {
                        @Override public void notify(IConcurrentModificationListener listener) {
                            listener.concurrentRemove(opelem);
                        }
                    });
                }
                break;
            case ModelChangedEvent.CHANGE_ELEMENT:
                if (getChangedElements().has(id)) {
                    final IPVElement elem = model.getElementWithID(id);
                    // base is null when preModelChanged did not see this ID first.
                    final IPVElement base = m_BaseElements.get(id);
                    final Element opelem = (Element)getChangedElements().get(id);
                    m_Listeners.fireListeners(new ListenerList.Call<IConcurrentModificationListener>() {
                        @Override public void notify(IConcurrentModificationListener listener) {
                            listener.concurrentModification(base, elem, opelem);
                        }
                    });
                } 
                break;
            case ModelChangedEvent.REMOVE_RESTSET:
                if (getChangedRestSets().has(id)) {
                    final RestSet oprset = (RestSet)getChangedRestSets().get(id);
                    m_Listeners.fireListeners(new ListenerList.Call<IConcurrentModificationListener>() {
                        @Override public void notify(IConcurrentModificationListener listener) {
                            listener.concurrentRemove(oprset);
                        }
                    });
                }
                break;
            case ModelChangedEvent.CHANGE_RESTSET:
                if (getChangedRestSets().has(id)) {
                    final IPVRestSet rset = model.getRestSetWithID(id);
                    final IPVRestSet bset = m_BaseRestSets.get(id);
                    final RestSet oprset = (RestSet)getChangedRestSets().get(id);
                    m_Listeners.fireListeners(new ListenerList.Call<IConcurrentModificationListener>() {
                        @Override public void notify(IConcurrentModificationListener listener) {
                            listener.concurrentModification(bset, rset, oprset);
                        }
                    });
                }
                break;
            case ModelChangedEvent.CHANGE_HEAD:
                if (isHeadChanged()) {
                    final Head modelhead = new Head(model);
                    m_Listeners.fireListeners(new ListenerList.Call<IConcurrentModificationListener>() {
                        @Override public void notify(IConcurrentModificationListener listener) {
                            // m_BaseHead is null when the Head change was not seen in
                            // preModelChanged.
                            listener.concurrentModification(m_BaseHead, modelhead, getHead());
                        }
                    });
                }
                break;
            }
        }
        
        @Override
        public void finishedChanging(IPVModel model) {
            // Not used
        }
    }
    
    private IModelChangeListener m_ChangeListener = new ChangeListener();
    
    public void addConcurrentModificationListener(IConcurrentModificationListener listener) {
        // The model listener is attached with the first concurrent-modification listener and
        // detached after the last one, so nothing is processed while nobody listens.
        if (m_Listeners.isEmpty())
            getModel().addChangeListener(m_ChangeListener);
        m_Listeners.add(listener);
    }
    
    public void removeConcurrentModificationListener(IConcurrentModificationListener listener) {
        m_Listeners.remove(listener);
        if (m_Listeners.isEmpty())
            getModel().removeChangeListener(m_ChangeListener);
    }

    @Override
    public ID getID() {
        return getModel().getID();
    }
    
    @Override
    public IPVDesc getDescWithID(ID value) {
        // Once the Head copy exists, its descriptions and properties take precedence over the
        // model's, including removals.
        IPVDesc desc = null;
        if (isHeadChanged())
            desc = getHead().getDescWithID(value);
        else
            desc = m_RealModel.getDescWithID(value);
        return desc;
    }

    @Override
    public IPVProperty getPropertyWithID(ID value) {
        IPVProperty property = null;
        if (isHeadChanged())
            property = getHead().getPropertyWithID(value);
        else
            property = m_RealModel.getPropertyWithID(value);
        return property;
    }

    /**
     * Returns the <code>RestSet</code> associated with the given id.
     * 
     * @param value the <code>RestSet</code>'s identifier
     * @return the <code>RestSet</code> associated with the given id or <code>null</code> if the requested
     *         <code>RestSet</code> does not exist or is marked for deletion
     */
    @Override
    public IPVRestSet getRestSetWithID(ID value) {
        // Pending copies take precedence over model instances, and anything marked deleted here
        // reads as null.
        IPVRestSet restset = (IPVRestSet)m_RestSet.getChangedOrAdded(value);
        if (restset == null)
            restset = m_RealModel.getRestSetWithID(value);
        if (restset != null && m_RestSet.isDeleted(restset))
            restset = null;
        return restset;
    }

    /**
     * Returns the <code>Element</code> associated with the given id.
     * 
     * @param value the element's identifier
     * @return the <code>Element</code> associated with the given id or <code>null</code> if the requested
     *         <code>IPVElement</code> does not exist or is marked for deletion
     */
    @Override
    public IPVElement getElementWithID(ID value) {
        IPVElement element = (IPVElement)m_ElemSet.getChangedOrAdded(value);
        if (element == null)
            element = m_RealModel.getElementWithID(value);
        if (element != null && m_ElemSet.isDeleted(element))
            element = null;
        return element;
    }    
}
