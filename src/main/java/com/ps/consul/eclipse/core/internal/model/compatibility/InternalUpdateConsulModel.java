package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IModelUndoRedoListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelUpdateEvent;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * Model life cycle, change state and listeners. The state follows IModelState: initialize (1 to
 * 8), save (2 to 32) and finalizse (1 or 2 to 64) start a transition, finish completes it (8 and
 * 32 to 2, 64 to 4) and abort rolls it back. sync applies update nodes (types 260 to 266) to the
 * model in state 16 and fires the change events; update sends a command list through the model
 * manager.
 */
public abstract class InternalUpdateConsulModel extends BaseIdentifiable implements IPVModel
{
	private int m_State = IModelState.STATE_CREATED;
	private int m_PrevState = IModelState.STATE_CREATED;
	private boolean m_Changed = false;
	private boolean m_Changeable = true;
	private int m_UndoCount = 0;
	private int m_RedoCount = 0;

	private final ListenerList<IModelChangeListener> m_ChangeListeners = new ListenerList<IModelChangeListener>();
	private final ListenerList<IModelStateListener> m_StateListeners = new ListenerList<IModelStateListener>();
	private final ListenerList<IModelUpdateListener> m_UpdateListeners = new ListenerList<IModelUpdateListener>();
	private final ListenerList<IModelUndoRedoListener> m_UndoRedoListeners = new ListenerList<IModelUndoRedoListener>();

	// ---------------------------------------------------------------------------
	// Mutators implemented by the model data class
	// ---------------------------------------------------------------------------

	public abstract IPVElement addElement(IPVElement item);

	public abstract IPVElement remElement(IPVElement item);

	public abstract IPVRestSet addRestSet(IPVRestSet item);

	public abstract IPVRestSet remRestSet(IPVRestSet item);

	public abstract IPVProperty addProperty(IPVProperty item);

	public abstract IPVProperty remProperty(IPVProperty item);

	public abstract IPVDesc addDesc(IPVDesc item);

	public abstract IPVDesc remDesc(IPVDesc item);

	// ---------------------------------------------------------------------------
	// Refresh hooks
	// ---------------------------------------------------------------------------

	/**
	 * Hook called when a head property is replaced. Does nothing here.
	 */
	public void refreshProperty(IPVProperty item, IPVProperty old)
	{
		// do nothing
	}

	/**
	 * Hook called when a head description is replaced. Does nothing here.
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old)
	{
		// do nothing
	}

	/**
	 * Hook called when a restriction set is replaced. Does nothing here.
	 */
	public void refreshRestSet(IPVRestSet item, IPVRestSet old)
	{
		// do nothing
	}

	/**
	 * Hook called when an element is replaced. Does nothing here.
	 */
	public void refreshElement(IPVElement item, IPVElement old)
	{
		// do nothing
	}

	// ---------------------------------------------------------------------------
	// Life cycle
	// ---------------------------------------------------------------------------

	public int getState()
	{
		return m_State;
	}

	/**
	 * Sets the state and tells the state listeners when it changes.
	 */
	protected void setState(final int state)
	{
		final int old = m_State;
		if (old != state) {
			m_State = state;
			m_StateListeners.fireListeners(new ListenerList.Call<IModelStateListener>() {
				public void notify(IModelStateListener listener)
				{
					listener.stateChanged(InternalUpdateConsulModel.this, old, state);
				}
			});
		}
	}

	/**
	 * Allowed only for a created model.
	 */
	public void initialize() throws ModelException
	{
		if (m_State != IModelState.STATE_CREATED) {
			throw new ModelException(MessageFormat.format(Messages.InternalUpdateConsulModel_0, Integer.toString(m_State)));
		}
		m_PrevState = m_State;
		setState(IModelState.STATE_INITIALIZING);
	}

	/**
	 * Completes initialize and save (to 2) or finalizse (to 4). A save that finishes leaves the
	 * model unchanged. In any other state nothing happens.
	 */
	public void finish()
	{
		switch (m_State) {
		case IModelState.STATE_INITIALIZING:
		case IModelState.STATE_SAVING:
			m_Changed = false;
			setState(IModelState.STATE_READY);
			break;
		case IModelState.STATE_FINALIZING:
			setState(IModelState.STATE_CLOSED);
			break;
		default:
			break;
		}
	}

	/**
	 * Rolls initialize, save or finalizse back to the state before it. In any other state nothing
	 * happens.
	 */
	public void abort()
	{
		switch (m_State) {
		case IModelState.STATE_INITIALIZING:
		case IModelState.STATE_SAVING:
		case IModelState.STATE_FINALIZING:
			setState(m_PrevState);
			break;
		default:
			break;
		}
	}

	/**
	 * Allowed only for a ready, changeable model.
	 */
	public boolean saveAllowed()
	{
		return m_State == IModelState.STATE_READY && m_Changeable;
	}

	public void save() throws ModelException
	{
		if (!saveAllowed()) {
			throw new ModelException(MessageFormat.format(Messages.InternalUpdateConsulModel_3, Integer.toString(m_State)));
		}
		m_PrevState = m_State;
		setState(IModelState.STATE_SAVING);
	}

	/**
	 * Allowed for a created or ready model, not while it is initialized, changed, saved or already
	 * finalized.
	 */
	public boolean finalizeAllowed()
	{
		return m_State == IModelState.STATE_CREATED || m_State == IModelState.STATE_READY;
	}

	public void finalizse() throws ModelException
	{
		if (!finalizeAllowed()) {
			throw new ModelException(MessageFormat.format(Messages.InternalUpdateConsulModel_12, Integer.toString(m_State)));
		}
		m_PrevState = m_State;
		setState(IModelState.STATE_FINALIZING);
	}

	/**
	 * A model that is not changeable (e.g. served by a remote core) cannot be saved.
	 */
	public void setChangeable(boolean changeable)
	{
		m_Changeable = changeable;
	}

	// ---------------------------------------------------------------------------
	// Change state
	// ---------------------------------------------------------------------------

	/**
	 * True after a sync applied an update, until the model is initialized or saved.
	 */
	public boolean isChanged()
	{
		return m_Changed;
	}

	public int getUndoCount()
	{
		return m_UndoCount;
	}

	public int getRedoCount()
	{
		return m_RedoCount;
	}

	public void setUndoCount(int count)
	{
		if (m_UndoCount != count) {
			m_UndoCount = count;
			fireUndoRedoChanged();
		}
	}

	public void setRedoCount(int count)
	{
		if (m_RedoCount != count) {
			m_RedoCount = count;
			fireUndoRedoChanged();
		}
	}

	// ---------------------------------------------------------------------------
	// Listeners
	// ---------------------------------------------------------------------------

	public void addChangeListener(IModelChangeListener listener)
	{
		m_ChangeListeners.add(listener);
	}

	public void removeChangeListener(IModelChangeListener listener)
	{
		m_ChangeListeners.remove(listener);
	}

	public void addStateListener(IModelStateListener listener)
	{
		m_StateListeners.add(listener);
	}

	public void removeStateListener(IModelStateListener listener)
	{
		m_StateListeners.remove(listener);
	}

	public void addUpdateListener(IModelUpdateListener listener)
	{
		m_UpdateListeners.add(listener);
	}

	public void removeUpdateListener(IModelUpdateListener listener)
	{
		m_UpdateListeners.remove(listener);
	}

	public void addUndoRedoListener(IModelUndoRedoListener listener)
	{
		m_UndoRedoListeners.add(listener);
	}

	public void removeUndoRedoListener(IModelUndoRedoListener listener)
	{
		m_UndoRedoListeners.remove(listener);
	}

	protected void fireStartChanging()
	{
		m_ChangeListeners.fireListeners(new ListenerList.Call<IModelChangeListener>() {
			public void notify(IModelChangeListener listener)
			{
				listener.startChanging(InternalUpdateConsulModel.this);
			}
		});
	}

	protected void firePreModelChanged(final ModelChangedEvent event)
	{
		m_ChangeListeners.fireListeners(new ListenerList.Call<IModelChangeListener>() {
			public void notify(IModelChangeListener listener)
			{
				listener.preModelChanged(InternalUpdateConsulModel.this, event);
			}
		});
	}

	protected void firePostModelChanged(final ModelChangedEvent event)
	{
		m_ChangeListeners.fireListeners(new ListenerList.Call<IModelChangeListener>() {
			public void notify(IModelChangeListener listener)
			{
				listener.postModelChanged(InternalUpdateConsulModel.this, event);
			}
		});
	}

	protected void fireFinishedChanging()
	{
		m_ChangeListeners.fireListeners(new ListenerList.Call<IModelChangeListener>() {
			public void notify(IModelChangeListener listener)
			{
				listener.finishedChanging(InternalUpdateConsulModel.this);
			}
		});
	}

	protected void fireUndoRedoChanged()
	{
		m_UndoRedoListeners.fireListeners(new ListenerList.Call<IModelUndoRedoListener>() {
			public void notify(IModelUndoRedoListener listener)
			{
				listener.undoRedoChanged(InternalUpdateConsulModel.this, m_UndoCount, m_RedoCount);
			}
		});
	}

	/**
	 * Hands the command list to this model's update listeners before it is sent. A veto throws a
	 * CoreException with code 4100 (user veto) or 4099.
	 */
	public void fireModelUpdate(Node msg) throws CoreException
	{
		final ModelUpdateEvent event = new ModelUpdateEvent(msg);
		m_UpdateListeners.fireListeners(new ListenerList.Call<IModelUpdateListener>() {
			public void notify(IModelUpdateListener listener)
			{
				listener.doModelUpdate(InternalUpdateConsulModel.this, event);
			}
		});
		if (event.getVeto()) {
			throw CoreManager.makeCoreException(event.getUserVeto() ? 4100 : 4099,
					MessageFormat.format(Messages.ModelManager_4, getName(), event.getVetoMsg()));
		}
	}

	// ---------------------------------------------------------------------------
	// Update and sync
	// ---------------------------------------------------------------------------

	/**
	 * Sends the command list through the model manager and returns its reply.
	 */
	public Node update(Node root) throws CoreException
	{
		return getManager().updateModel(this, root);
	}

	/**
	 * Sends the command list through the model manager; the reply goes to the listener.
	 */
	public void update(Node root, IResultListener listener) throws CoreException
	{
		getManager().updateModel(this, root, listener);
	}

	/**
	 * Applies the update nodes (&lt;update type refid&gt; with the new element, restriction set or
	 * head as child) in order. The model is in state 16 meanwhile. startChanging and
	 * finishedChanging are fired even for an empty list; each update is bracketed by
	 * preModelChanged and postModelChanged. Nodes that are not update nodes are skipped.
	 */
	public void sync(Collection<Node> nlist)
	{
		int state = m_State;
		setState(IModelState.STATE_CHANGING);
		fireStartChanging();
		try {
			for (Node update : nlist) {
				if (update.getNodeType() != Node.ELEMENT_NODE || !"update".equals(NodeEx.getName(update))) { //$NON-NLS-1$
					continue;
				}
				int type = 0;
				try {
					type = Integer.parseInt(NodeEx.getAttribute(update, "type")); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_13, NodeEx.getAttribute(update, "type"))); //$NON-NLS-1$
					continue;
				}
				ID refid = NodeEx.hasAttribute(update, "refid") ? new ID(NodeEx.getAttribute(update, "refid")) : null; //$NON-NLS-1$ //$NON-NLS-2$
				ModelChangedEvent event = new ModelChangedEvent(type, refid, update);
				firePreModelChanged(event);
				if (applyUpdate(type, refid, firstChild(update))) {
					m_Changed = true;
					syncCaches(type, refid);
				}
				firePostModelChanged(event);
			}
		} finally {
			// Back to the state before the sync first, so the finishedChanging listeners see a
			// ready model and may change it again.
			setState(state);
			fireFinishedChanging();
		}
	}

	/**
	 * Hook for caches kept by subclasses, called after each applied update. Does nothing here.
	 */
	protected void syncCaches(int type, ID refid)
	{
		// do nothing
	}

	private boolean applyUpdate(int type, ID refid, Node child)
	{
		boolean applied = true;
		ModelFactory factory = getFactory();
		switch (type) {
		case ModelChangedEvent.ADD_ELEMENT:
			if (child != null) {
				Element elem = null;
				if ("ps:reference".equals(NodeEx.getAttribute(child, "class"))) { //$NON-NLS-1$ //$NON-NLS-2$
					elem = factory.newElementReference();
				}
				if (elem == null) {
					elem = factory.newElement();
				}
				elem.fromXML(child);
				addElement(elem);
			}
			break;
		case ModelChangedEvent.REMOVE_ELEMENT:
			IPVElement rem = getElementWithID(refid);
			if (rem != null) {
				remElement(rem);
			}
			break;
		case ModelChangedEvent.CHANGE_ELEMENT:
			IPVElement elem = getElementWithID(refid);
			if (elem instanceof Element && child != null) {
				// The element is changed in place, so holders keep a valid object; the copy lets
				// the indexes drop the old name and reference.
				IPVElement old = "ps:reference".equals(elem.getKlass()) ? factory.newElementReference(elem) : factory.newElement(elem); //$NON-NLS-1$
				((Element) elem).fromXML(child);
				refreshElement(elem, old);
			}
			break;
		case ModelChangedEvent.ADD_RESTSET:
			if (child != null) {
				RestSet rs = factory.newRestSet();
				rs.fromXML(child);
				addRestSet(rs);
			}
			break;
		case ModelChangedEvent.REMOVE_RESTSET:
			IPVRestSet remrs = getRestSetWithID(refid);
			if (remrs != null) {
				remRestSet(remrs);
			}
			break;
		case ModelChangedEvent.CHANGE_RESTSET:
			IPVRestSet rs = getRestSetWithID(refid);
			if (rs instanceof RestSet && child != null) {
				IPVRestSet old = factory.newRestSet(rs);
				((RestSet) rs).fromXML(child);
				refreshRestSet(rs, old);
			}
			break;
		case ModelChangedEvent.CHANGE_HEAD:
			applyHead(factory, child);
			break;
		default:
			Logger.log(MessageFormat.format(Messages.InternalUpdateConsulModel_13, Integer.toString(type)));
			applied = false;
			break;
		}
		return applied;
	}

	/**
	 * Replaces the head properties and descriptions by those of the head node.
	 */
	private void applyHead(ModelFactory factory, Node head)
	{
		for (IPVProperty prop : new ArrayList<IPVProperty>(getPropertyList())) {
			remProperty(prop);
		}
		for (IPVDesc desc : new ArrayList<IPVDesc>(getDescList())) {
			remDesc(desc);
		}
		if (head != null) {
			for (Node n = head.getFirstChild(); n != null; n = n.getNextSibling()) {
				String name = NodeEx.getName(n);
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					String cname = NodeEx.getName(c);
					if ("properties".equals(name) && "property".equals(cname)) { //$NON-NLS-1$ //$NON-NLS-2$
						IPVProperty prop = factory.newProperty();
						((BaseIdentifiable) prop).fromXML(c);
						addProperty(prop);
					} else if ("desc".equals(name) && "mimedesc".equals(cname)) { //$NON-NLS-1$ //$NON-NLS-2$
						IPVDesc desc = factory.newDesc();
						((BaseIdentifiable) desc).fromXML(c);
						addDesc(desc);
					}
				}
			}
		}
	}

	private static Node firstChild(Node update)
	{
		for (Node n = update.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return n;
			}
		}
		return null;
	}
}
