/*
 * Computes and caches, for each model, every element's dotted outline level, a zero-padded sort
 * key and its 1-based position among its siblings. One indexer per model is stored in the model's
 * cache under KEY and registers as both state and change listener. The map is built lazily by
 * walking the tree from the root on first lookup, and it is cleared when a change batch finishes.
 * When the model reaches STATE_FINALIZING, the indexer detaches itself and leaves the cache. The
 * static helpers fetch the model's indexer and read one field.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementLevelIndexer implements IModelStateListener,
		IModelChangeListener {

	/**
	 * level is like "2.3"; sort joins eight-digit segments without separators; pos is the 1-based
	 * index under the parent, and 0 for the root.
	 */
	class data {

		public String level;

		public String sort;

		public int pos;

		public data(String level, String sort, int pos) {
			this.level = level;
			this.sort = sort;
			this.pos = pos;
		}

	}

	private static final String KEY = "ElementLevelPerovider.LevelIndexer";

	private static final String PAD = "00000000";

	private Map<ID, data> m_LevelMap = new HashMap<ID, data>();

	protected ElementLevelIndexer(IPVModel model) {
		model.addStateListener(this);
		model.addChangeListener(this);
	}

	/**
	 * Class-level locking serialises the cache check and put, so concurrent first calls for one
	 * model create a single indexer here.
	 */
	public static synchronized ElementLevelIndexer getInstance(IPVModel model) {
		ElementLevelIndexer idx = (ElementLevelIndexer) model.getCache().get(KEY);
		if (idx == null) {
			idx = new ElementLevelIndexer(model);
			model.getCache().put(KEY, idx);
		}
		return idx;
	}

	public static String getLevel(IPVElement elem) {
		ElementLevelIndexer idx = getInstance(elem.getModelContainer());
		return idx.getElementLevel(elem);
	}

	public static String getSortLevel(IPVElement elem) {
		ElementLevelIndexer idx = getInstance(elem.getModelContainer());
		return idx.getElementSortLevel(elem);
	}

	public static int getPosition(IPVElement elem) {
		ElementLevelIndexer idx = getInstance(elem.getModelContainer());
		return idx.getElementPosition(elem);
	}

	protected data getData(IPVElement elem) {
		synchronized (m_LevelMap) {
			// An empty map, or one missing this element, means the index must be rebuilt; the
			// root gets an empty level and position 0.
			if (m_LevelMap.size() == 0 || !m_LevelMap.containsKey(elem.getID())) {
				// The whole map is rebuilt, not just the missing entry, so all elements get
				// consistent numbering from the current tree.
				m_LevelMap.clear();
				IPVModel model = elem.getModelContainer();
				IPVElement root = model.getElementWithID(model.getElementsRootID());
				m_LevelMap.put(root.getID(), new data("", "", 0));
				fill(root, "", "");
			}
			return m_LevelMap.get(elem.getID());
		}
	}

	protected void fill(IPVElement root, String prefix, String sprefix) {
		List<IPVElement> childs = ModelLogic.getOrderedChildren(root);
		// Positions start at 1 for each parent's ordered children.
		int i = 1;
		String spos;
		String level;
		String sort;
		for (IPVElement child : childs) {
			spos = Integer.toString(i);
			level = prefix + spos;
			// Pads each position to eight digits, which assumes at most eight digits: for i=12,
			// spos is "12" and PAD.substring(2) is "000000", giving the segment "00000012".
			sort = sprefix + PAD.substring(spos.length()) + spos;
			m_LevelMap.put(child.getID(), new data(level, sort, i));
			// Levels get a "." separator; sort keys need none because the segments have a fixed
			// width. For example, the third child of the second child gets "2.3" and
			// "0000000200000003".
			fill(child, level + ".", sort);
			i++;
		}
	}

	protected String getElementLevel(IPVElement elem) {
		return getData(elem).level;
	}

	protected String getElementSortLevel(IPVElement elem) {
		return getData(elem).sort;
	}

	protected int getElementPosition(IPVElement elem) {
		return getData(elem).pos;
	}

	public void startChanging(IPVModel model) {
	}

	public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
	}

	public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
	}

	public void finishedChanging(IPVModel model) {
		synchronized (m_LevelMap) {
			// Dropping the index after changes forces the next lookup to rebuild from the updated
			// tree.
			m_LevelMap.clear();
		}
	}

	public void stateChanged(IPVModel model, int oldState, int newState) {
		if (newState == IModelState.STATE_FINALIZING) {
			model.removeChangeListener(this);
			model.removeStateListener(this);
			model.getCache().remove(KEY);
			synchronized (m_LevelMap) {
				m_LevelMap.clear();
			}
		}
	}

}
