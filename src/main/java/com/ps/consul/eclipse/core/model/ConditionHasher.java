package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-model index from a restriction set ID to the model object that refers to it through its
 * restriction ID (or, for elements, its constraint ID). One instance per model is kept in the model
 * cache. The index is built on the first lookup, dropped when a batch of model changes finishes and
 * the instance detaches when the model is finalized.
 */
public class ConditionHasher implements IModelStateListener, IModelChangeListener {

	private static final String KEY = "ConditionHasher.Index"; //$NON-NLS-1$

	private final Map<ID, IPVIdentifiable> m_Index = new HashMap<ID, IPVIdentifiable>();

	private boolean m_Valid = false;

	protected ConditionHasher(IPVModel model) {
		model.addStateListener(this);
		model.addChangeListener(this);
	}

	/**
	 * Returns the index of the model, creating and registering it on first use.
	 */
	public static synchronized ConditionHasher getInstance(IPVModel model) {
		ConditionHasher hasher = (ConditionHasher) model.getCache().get(KEY);
		if (hasher == null) {
			hasher = new ConditionHasher(model);
			model.getCache().put(KEY, hasher);
		}
		hasher.build(model);
		return hasher;
	}

	/**
	 * Returns the model object that refers to the restriction set with the given ID, or null.
	 */
	public IPVIdentifiable getItem(ID restSetID) {
		synchronized (m_Index) {
			return m_Index.get(restSetID);
		}
	}

	private void build(IPVModel model) {
		synchronized (m_Index) {
			if (!m_Valid) {
				m_Index.clear();
				new Collector().accept(model);
				m_Valid = true;
			}
		}
	}

	public void startChanging(IPVModel model) {
	}

	public void preModelChanged(IPVModel model, ModelChangedEvent event) {
	}

	public void postModelChanged(IPVModel model, ModelChangedEvent event) {
	}

	public void finishedChanging(IPVModel model) {
		synchronized (m_Index) {
			m_Valid = false;
			m_Index.clear();
		}
	}

	public void stateChanged(IPVModel model, int oldState, int newState) {
		if (newState == IModelState.STATE_FINALIZING) {
			model.removeChangeListener(this);
			model.removeStateListener(this);
			synchronized (m_Index) {
				m_Index.clear();
				m_Valid = false;
			}
			model.getCache().remove(KEY);
		}
	}

	/**
	 * Collects the references of every restrictable object below the model. The first referrer of a
	 * set is kept.
	 */
	private class Collector extends Visitor {

		private void add(IPVRestrictable item) {
			if (item.hasRestrictionID()) {
				m_Index.putIfAbsent(item.getRestrictionID(), item);
			}
		}

		@Override
		protected int show(IPVElement element) {
			add(element);
			if (element.hasConstraintID()) {
				m_Index.putIfAbsent(element.getConstraintID(), element);
			}
			return 0;
		}

		@Override
		protected int show(IPVProperty property) {
			add(property);
			return 0;
		}

		@Override
		protected int show(IPVRelation relation) {
			add(relation);
			return 0;
		}

		@Override
		protected int show(IPVTarget target) {
			add(target);
			return 0;
		}

		@Override
		protected int show(IPVConstant constant) {
			add(constant);
			return 0;
		}

		@Override
		protected int show(IPVCalculate calculate) {
			add(calculate);
			return 0;
		}

		@Override
		protected int show(IPVVName vname) {
			add(vname);
			return 0;
		}

		@Override
		protected int show(IPVDesc desc) {
			add(desc);
			return 0;
		}

		@Override
		protected int show(IPVRestSet restset) {
			// Restriction sets are the targets of the index, not referrers.
			return 1;
		}
	}
}
