package com.ps.consul.eclipse.core.model.compare.rebuild;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.model.compare.BaseDiffAction;
import com.ps.consul.eclipse.core.model.compare.DiffActionContainer;
import com.ps.consul.eclipse.core.model.compare.DifferConstants;
import com.ps.consul.eclipse.core.model.compare.IDiffAction;
import com.ps.consul.eclipse.core.model.compare.IDiffRebuildTask;
import com.ps.consul.eclipse.core.model.compare.ListDiffAction;
import com.ps.consul.eclipse.core.model.compare.ModelDiffer;
import com.ps.consul.eclipse.core.model.compare.ModelMergeOperation;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 *	This destructive build task collapses the ADD/REMOVE actions of identical restrictionsets
 *	to a single CHANGE action which it injects back into the list of IDiffActions (showing up 
 *	in the compare)
 * 	First pass collects all add/removed set IDs and all changed IDs.
 *  Second pass drops out and collects all changes and creates the single change action, 
 *	making the ADD/REMOVE actions slaved to the change action.
 *
 *	REMOVE + ADD actions are also joined up where objects are removed from a single RestrictionSet
 */
public class AddRemoveRestSetRebuildTask extends DiffActionVisitor implements IDiffRebuildTask {
	//*****************************************************************************************
	//* I N T E R N A L * C L A S S E S
	//*****************************************************************************************
	private static class RestFinder extends Visitor {
		/**
		 * An item of none of the dispatched types leaves this empty.
		 */
		public Set<ID> m_RestSets = new HashSet<ID>();		//	all rest set ids contained by visited elements

		/**
		 * A fresh finder per call, so ids never accumulate across items.
		 */
		public static Set<ID> find(IPVIdentifiable item) {
			RestFinder rf = new RestFinder();
			rf.accept(item);
			return rf.m_RestSets;
		}

		public int accept(IPVIdentifiable item) {
			//	dispatch on the concrete type; element is also restrictable, so the order matters
			if (item instanceof IPVCalculate) return accept((IPVCalculate)item);
			if (item instanceof IPVConstant) return accept((IPVConstant)item);
			if (item instanceof IPVDesc) return accept((IPVDesc)item);
			if (item instanceof IPVElement) return accept((IPVElement)item);
			if (item instanceof IPVProperty) return accept((IPVProperty)item);
			if (item instanceof IPVRelations) return accept((IPVRelations)item);
			if (item instanceof IPVRelation) return accept((IPVRelation)item);
			if (item instanceof IPVScript) return accept((IPVScript)item);
			if (item instanceof IPVTarget) return accept((IPVTarget)item);
			if (item instanceof IPVVName) return accept((IPVVName)item);
			return 0;
		}

		@Override protected int show(IPVCalculate calculate) {
			return add(calculate);
		}

		@Override protected int show(IPVConstant constant) {
			return add(constant);
		}

		@Override protected int show(IPVDesc desc) {
			return add(desc);
		}

		@Override protected int show(IPVElement element) {
			//	element is restrictable, but we need to include the additional ids
			m_RestSets.add(element.getConstraintID());
			return add(element);
		}

		@Override protected int show(IPVProperty property) {
			return add(property);
		}

		@Override protected int show(IPVRelation relation) {
			return add(relation);
		}

		@Override protected int show(IPVScript script) {
			return add(script);
		}

		@Override protected int show(IPVTarget target) {
			return add(target);
		}

		@Override protected int show(IPVVName vname) {
			return add(vname);
		}

		private int add(IPVRestrictable item) {
			m_RestSets.add(item.getRestrictionID());
			return 0;
		}
	}

	private class DummyAction extends ListDiffAction {
		public DummyAction(String desc, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable leftobj, IPVIdentifiable rightobj) {
			super(desc, left, right, leftobj, rightobj);
		}

		/**
		 * Copies description, values and objects; both values must be IPVIdentifiable or the casts
		 * fail.
		 */
		public DummyAction(ListDiffAction original) {
			this(
				original.getDescription(), 
				(IPVIdentifiable)original.getLeftValue(), 
				(IPVIdentifiable)original.getRightValue(),
				original.getLeftObject(), original.getRightObject()
			);
		}

		@Override protected void doit(ModelMergeOperation op, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable leftobj, IPVIdentifiable rightobj) throws CoreException {
		}
	}

	/**
	 *	Wraps a restset REMOVE and ADD action into a single change action
	 */
	private class AddRemRestSetAction extends BaseDiffAction {
		private IDiffAction m_RemAction = null;
		private IDiffAction m_AddAction = null;
		public AddRemRestSetAction(String desc, IDiffAction remAction, IDiffAction addAction) {
			super(desc);
			m_RemAction = remAction;
			m_AddAction = addAction;
		}

		/**
		 * The removed and the added restset themselves are the left and right objects, not their
		 * parents.
		 */
		public IPVIdentifiable getLeftObject() {
			return (IPVIdentifiable)m_RemAction.getLeftValue();
		}

		public IPVIdentifiable getRightObject() {
			return (IPVIdentifiable)m_AddAction.getRightValue();
		}

		public Object getLeftValue() {
			return m_RemAction.getLeftValue();
		}

		public Object getRightValue() {
			return m_AddAction.getRightValue();
		}

		/**
		 * The isPerformed guard skips the pair once it is done for this operation; REMOVE always
		 * runs before ADD.
		 */
		public void perform(ModelMergeOperation op) throws CoreException {
			if (!isPerformed(op)) {
				m_RemAction.perform(op);		//	REMOVE
				m_AddAction.perform(op);		//	ADD
				performSlaveActions(op); 
				op.addModelOperationListener(this);
			}
		}
	}

	/**
	 * First pass: indexes restset ADDED, REMOVED and CHANGED actions by restset id, with shared
	 * restsets also kept in separate maps.
	 */
	private class RestActionCollector extends DiffActionVisitor {
		@Override public boolean show(IDiffAction action) {
			if (action.getDescription() == DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED) {
				IPVRestSet rs = (IPVRestSet)getValue(action);
				m_Add.put(rs.getID(), action);
				if (ModelOperation.isSharedRestSet(rs)) m_AddShared.put(rs.getID(), action);
			} else
			if (action.getDescription() == DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED) {
				IPVRestSet rs = (IPVRestSet)getValue(action);
				m_Rem.put(rs.getID(), action);
				if (ModelOperation.isSharedRestSet(rs)) m_RemShared.put(rs.getID(), action);
			} else
			if (action.getDescription() == DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED) {
				// A CHANGED action carries the restset as its left object, not as a value.
				IPVRestSet rs = (IPVRestSet)action.getLeftObject();
				m_Changed.put(rs.getID(), action);
				if (ModelOperation.isSharedRestSet(rs)) m_ChangedShared.put(rs.getID(), action);
			} else
			if (action.getDescription() == DifferConstants.CONSULMODEL_RESTSET_LIST_CHANGED) {
				// For a list change, every shared restset on either side gets dummy ADD and REMOVE
				// entries unless one was already recorded. An ADDED or REMOVED action seen later
				// for the same id overwrites the dummy.
				IPVModel left = (IPVModel)action.getLeftObject();
				IPVModel right = (IPVModel)action.getRightObject();
				//	find and insert dummy actions into remove/add sets describing the changes
				for (IPVRestSet rs: left.getRestrictionSetList()) {
					if (ModelOperation.isSharedRestSet(rs)) {
						if (!m_AddShared.containsKey(rs.getID())) 
							m_AddShared.put(rs.getID(), new DummyAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, null, rs, left, right));
						if (!m_RemShared.containsKey(rs.getID())) 
							m_RemShared.put(rs.getID(), new DummyAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED, rs, null, left, right));
					}
				}
				for (IPVRestSet rs: right.getRestrictionSetList()) {
					if (ModelOperation.isSharedRestSet(rs)) {
						if (!m_AddShared.containsKey(rs.getID())) 
							m_AddShared.put(rs.getID(), new DummyAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, null, rs, left, right));
						if (!m_RemShared.containsKey(rs.getID())) 
							m_RemShared.put(rs.getID(), new DummyAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED, rs, null, left, right));
					}
				}
			}
			// Returns true only for restset list descriptions.
			return action.getDescription().startsWith("CONSULMODEL_RESTSET_LIST");
		}

		@Override public void accept(List<IDiffAction> actions) {
			super.accept(actions);
		}
	}

	//*****************************************************************************************
	//* M E M B E R   V A R I A B L E S
	//*****************************************************************************************
	//	keep a list of added and removed restsets (all restsets, then the ones that have been added to the shared restsets)
	private Map<ID, IDiffAction> m_Add = new HashMap<ID, IDiffAction>();
	private Map<ID, IDiffAction> m_Rem = new HashMap<ID, IDiffAction>();
	private Map<ID, IDiffAction> m_Changed = new HashMap<ID, IDiffAction>();

	//	only interested in the shared ones
	private Map<ID, IDiffAction> m_AddShared = new HashMap<ID, IDiffAction>();
	private Map<ID, IDiffAction> m_RemShared = new HashMap<ID, IDiffAction>();
	private Map<ID, IDiffAction> m_ChangedShared = new HashMap<ID, IDiffAction>();

	//	the actively visiting instance
	private RestActionCollector m_Collector = new RestActionCollector();

	//*****************************************************************************************
	//* C L A S S   M E T H O D S
	//*****************************************************************************************

	public void perform(List<IDiffAction> actions) {
		// Order matters: the collector fills every id map over the whole list before this pass
		// looks ids up in them, and doChanges then applies the edits queued by both.
		m_Collector.accept(actions);
		accept(actions);
		doChanges();
		// Clearing lets the same task run on another action list without stale ids from the last
		// one.
		m_Add.clear();
		m_AddShared.clear();
		m_Rem.clear();
		m_RemShared.clear();
		m_Changed.clear();
		m_ChangedShared.clear();
	}

	//*****************************************************************************************
	//* H E L P E R   M E T H O D S
	//*****************************************************************************************

	private void getLeafActions(List<IDiffAction> leafs, IDiffAction action) {
		if (action instanceof DiffActionContainer) {
			for (IDiffAction child: ((DiffActionContainer)action).getChildDiffActions()) {
				getLeafActions(leafs, child);
			}
		} else {
			leafs.add(action);
		}
	}

	@Override public boolean show(IDiffAction action) {
		// The id-attribute checks must stay ahead of the ListDiffAction branch, whose
		// endsWith("_ADDED") and endsWith("_REMOVED") would also match them.
		if (action.getDescription() == ModelDiffer.RESTSET_CHANGED_PROXY) {
			//	just wrap this once we know it's a valid operation
			ID rid = (ID)getValue(action);
			// A proxy survives only if a CHANGED action exists for its restset id; that action
			// then takes the proxy's place with the proxy as its slave, otherwise the proxy is
			// dropped.
			IDiffAction restsetaction = m_Changed.get(rid);
			if (restsetaction != null) {
				resort(action, restsetaction);
			} else {
				remove(action);
			}
		} else
		if (action.getDescription().endsWith("_RESTRICTIONID_ADDED")) {
			ID rid = (ID)getValue(action);	//	id from the value
			makeSlave(action, rid, m_Add, m_AddShared);
		} else
		if (action.getDescription().endsWith("_RESTRICTIONID_REMOVED")) {
			ID rid = (ID)getValue(action);	//	id from the value
			makeSlave(action, rid, m_Rem, m_RemShared);
		} else
		if (action.getDescription().endsWith("_RESTRICTIONID_CHANGED")) {
			ID oldid = (ID)action.getLeftValue();
			ID newid = (ID)action.getRightValue();
			makeChangeAction(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED, action, oldid, newid);
		} else
		if (action.getDescription().endsWith("_CONSTRAINTID_ADDED")) {
			ID rid = (ID)getValue(action);	//	id from the value
			makeSlave(action, rid, m_Add, m_AddShared);
		} else
		if (action.getDescription().endsWith("_CONSTRAINTID_REMOVED")) {
			ID rid = (ID)getValue(action);	//	id from the value
			makeSlave(action, rid, m_Rem, m_RemShared);
		} else
		if (action.getDescription().endsWith("_CONSTRAINTID_CHANGED")) {
			ID oldid = (ID)action.getLeftValue();
			ID newid = (ID)action.getRightValue();
			makeChangeAction(DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_CHANGED, action, oldid, newid);
		} else
		if (action instanceof ListDiffAction) {
			// Adding an item also adds the restsets that it and the content the finder reaches
			// refer to, so those restset ADD actions are hung under it as slaves.
			if (action.getDescription().endsWith("_ADDED")) {
				//	make the matching restset adds slaves of this action
				IPVIdentifiable item = (IPVIdentifiable)getValue(action);
				for (ID id: RestFinder.find(item)) {
					makeAddRemoveSlave(action, id, m_Add, m_AddShared);
				}
				return true;
			}
			if (action.getDescription().endsWith("_REMOVED")) {
				//	make the matching restset removes slaves of this action
				IPVIdentifiable item = (IPVIdentifiable)getValue(action);
				for (ID id: RestFinder.find(item)) {
					makeAddRemoveSlave(action, id, m_Rem, m_RemShared);
				}
				return true;
			}
			return true;
		}
		return true;
	}

	/**
	 * Plain maps are searched before shared ones. With both halves found, the REMOVE of the old id
	 * and the ADD of the new id collapse into one change action that replaces the id-change
	 * action; otherwise the id change becomes a slave of whichever half exists.
	 */
	private void makeChangeAction(String desc, IDiffAction action, ID oldid, ID newid) {
		IDiffAction remAction = m_Rem.get(oldid); if (remAction == null) remAction = m_RemShared.get(oldid);
		IDiffAction addAction = m_Add.get(newid); if (addAction == null) addAction = m_AddShared.get(newid);
		if (remAction != null && addAction != null) {
			remove(remAction);
			remove(addAction);
			IDiffAction changeAction = new AddRemRestSetAction(desc, remAction, addAction);
			resort(action, changeAction);
		} else {
			makeSlave(action, oldid, m_Rem, m_RemShared);		
			makeSlave(action, newid, m_Add, m_AddShared);		
		}
	}

	/**
	 * Moves the replacement into the slave action's position and attaches the slave to every leaf
	 * below it, or to the replacement itself when it is not a container.
	 */
	private void resort(IDiffAction slaveAction, IDiffAction replacementAction) {
		//	place the replacement action and make the slaveAction a slave to it
		remove(replacementAction);
		replace(slaveAction, replacementAction);
		List<IDiffAction> leafs = new ArrayList<IDiffAction>();
		getLeafActions(leafs, replacementAction); 
		for (IDiffAction leaf: leafs) {
			leaf.addSlaveDiffAction(slaveAction);
		}
	}

	/*
	 *	map is a map of rid to remove/add action, shared is a map for the shared restsets
	 *	shared restsets are represented by a dummy copy of their action
	 */
	private void makeSlave(IDiffAction action, ID rid, Map<ID, IDiffAction> map, Map<ID, IDiffAction> shared) {
		// A shared entry wins over a plain one: a fresh DummyAction copy is resorted instead, so
		// the shared restset action itself never moves. Shared entries must be ListDiffActions or
		// the cast fails.
		IDiffAction slave = map.get(rid);
		IDiffAction sharedslave = shared.get(rid);
		if (slave != null && sharedslave == null) {
			resort(action, slave);
		} else 
		if (sharedslave != null) {
			slave = new DummyAction((ListDiffAction)sharedslave);
			resort(action, slave);
		}
	}

	/*
	 *	like form above but makes the add/remove a slave to the current
	 */
	private void makeAddRemoveSlave(IDiffAction action, ID rid, Map<ID, IDiffAction> map, Map<ID, IDiffAction> shared) {
		// Reverse direction: the restset action becomes a slave of the given action and leaves the
		// list; for a shared restset a dummy copy is attached and the original stays.
		IDiffAction slave = map.get(rid);
		IDiffAction sharedslave = shared.get(rid);
		if (slave != null && sharedslave == null) {
			action.addSlaveDiffAction(slave);
			remove(slave);
		} else 
		if (sharedslave != null) {
			slave = new DummyAction((ListDiffAction)sharedslave);
			action.addSlaveDiffAction(slave);
		}
	}
}
