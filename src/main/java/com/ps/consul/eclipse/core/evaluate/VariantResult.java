/*
 * Holds the outcome of evaluating one variant: a success flag, a set of element IDs, property
 * values keyed by element and property, and which restrictions succeeded or failed. Constructors
 * hand this object to a ResultPulledReader or ResultXMLParser to fill it. They then record the
 * getTicket values for the variant and its feature and family models, which isUpToDate later
 * compares against fresh ones. Query methods first call parse(), which, while the state is below
 * STATE_PARSED, registers a listener and calls its synchronize(). A linked result model is kept in
 * step with the variant name under a separate monitor.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class VariantResult implements IVariantResult {

	/**
	 * The states run 0 to 4: NOT_PARSED 0, PARSING_RESULT 1, PARSED_RESULT 2, PARSING 3, PARSED 4.
	 * parse() treats every value below 4 as unfinished, so only STATE_PARSED releases readers.
	 */
	public static int STATE_NOT_PARSED = 0;

	public static int STATE_PARSING_RESULT = STATE_NOT_PARSED + 1;
	public static int STATE_PARSED_RESULT = STATE_NOT_PARSED + 2;

	public static int STATE_PARSING = STATE_PARSED_RESULT + 1;
	public static int STATE_PARSED = STATE_PARSED_RESULT + 2;

	/**
	 * Read and written under the lock on this; setParseState is the public way to move it.
	 */
	private int m_State = STATE_NOT_PARSED;

	private boolean m_Success = false;

	private String m_VariantName = "";

	private HashMap<String, List<String>> m_ValueMap = null;

	private HashSet<String> m_ElementSet = null;

	private Set<String> m_FailedRestSet = null;

	private Set<String> m_SucceededRestSet = null;
	
	/**
	 * Listeners are held only until the first STATE_PARSED notification, then cleared.
	 */
	private final ListenerList<IResultParseListener> m_Listeners = new ListenerList<IResultParseListener>();

	/**
	 * Filled once by initTickets during construction and compared by isUpToDate.
	 */
	private final Set<String> m_VDMTickets = new HashSet<String>();

	private final Set<String> m_FMTickets = new HashSet<String>();

	private final Set<String> m_CCFMTickets = new HashSet<String>();

	private ID m_VdmID = null;

	private Set<ID> m_FMSet = null;

	private Set<ID> m_CCFMSet = null;

	private com.ps.consul.eclipse.core.VariantResultModel m_ResultModel = null;

	/**
	 * Guards m_ResultModel, separately from the lock on this, so name updates never contend with
	 * parse state changes.
	 */
	private Object m_Monitor = new Object();

	public void addResultParseListener(IResultParseListener listener) {
		// If parsing is already finished, the listener is called at once, outside the lock;
		// nulling the local marks that it was not queued.
		synchronized (this) {
			if (m_State != STATE_PARSED) {
				m_Listeners.add(listener);
				listener = null;
			}
		}
		if (listener != null) {
			listener.finishedParse(this);
		}
	}

	/**
	 * Each call to this method with STATE_PARSED fires the listeners. The state is set under the
	 * lock, but notification runs after it is released.
	 */
	public void setParseState(int state) {
		synchronized (this) {
			m_State = state;
		}
		if (state == STATE_PARSED) {
			fireResultParseFinish();
		}
	}

	/**
	 * Each listener's exception is logged so the remaining listeners still run. Clearing
	 * afterwards means a listener is notified at most once.
	 */
	private void fireResultParseFinish() {
		List<IResultParseListener> list = m_Listeners.getListenerList();
		for (IResultParseListener item : list) {
			try {
				item.finishedParse(this);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		m_Listeners.clear();
	}

	public VariantResult() {
		init();
		initTickets();
		setVariantName(null);
		// Nothing is parsed here, so the state starts finished and parse() never waits on an empty
		// result.
		m_State = STATE_PARSED;
	}

	public VariantResult(InputStream stream) {
		init();
		init(stream);
		// Runs after the stream is read, so any model IDs set during reading are included in the
		// recorded values.
		initTickets();
		setVariantName(null);
	}

	public VariantResult(Node result) {
		// The variant model ID comes from the node's mid attribute.
		this(result, new ID(NodeEx.getAttribute(result, "mid")));
	}

	public VariantResult(Node result, IPVVariantModel model) {
		this(result, model.getID(), model.getName());
	}

	public VariantResult(Node result, ID mid) {
		this(result, mid, null);
	}

	public VariantResult(Node result, ID mid, String name) {
		// Set before initTickets runs, which looks up the variant's value by this ID.
		setVdmID(mid);
		init();
		init(result);
		initTickets();
		setVariantName(name);
	}

	public void setVariantName(String name) {
		// A null name is ignored, so the previous name (initially the empty string) is kept and
		// the result model is not touched.
		if (name != null) {
			m_VariantName = name;
			synchronized (m_Monitor) {
				if (m_ResultModel != null) {
					m_ResultModel.setVariantName(name);
				}
			}
		}
	}

	public void setSuccess(String success) {
		// Only the exact string "success" yields true; null or any other text yields false.
		m_Success = "success".equals(success);
	}

	public void setFeatureModelIDs(Set<ID> ids) {
		m_FMSet = ids;
	}

	public void setFamilyModelIDs(Set<ID> ids) {
		m_CCFMSet = ids;
	}

	public void setSucceededRestrictionIDs(Set<String> ids) {
		m_SucceededRestSet = ids;
	}

	public void setFailedRestrictionIDs(Set<String> ids) {
		m_FailedRestSet = ids;
	}

	public void setResultModel(com.ps.consul.eclipse.core.VariantResultModel model) {
		// On attach, the model immediately receives the current variant name, so the two stay
		// consistent from then on.
		synchronized (m_Monitor) {
			m_ResultModel = model;
			if (m_ResultModel != null) {
				m_ResultModel.setVariantName(m_VariantName);
			}
		}
	}

	public ID getVdmID() {
		return m_VdmID;
	}

	public void setVdmID(ID mid) {
		this.m_VdmID = mid;
	}

	public Set<ID> getFeatureModelIDs() {
		return m_FMSet;
	}

	public Set<ID> getFamilyModelIDs() {
		return m_CCFMSet;
	}

	/**
	 * Creates fresh empty collections for all contents. Callers run it before any parse step,
	 * because the parsers add into these collections.
	 */
	private void init() {
		m_ValueMap = new HashMap<String, List<String>>();
		m_ElementSet = new HashSet<String>();
		m_FailedRestSet = new HashSet<String>();
		m_SucceededRestSet = new HashSet<String>();
		m_FMSet = new HashSet<ID>();
		m_CCFMSet = new HashSet<ID>();
	}

	private void initTickets() {
		// Without a variant ID, the value for ID.EMPTY is recorded instead.
		ID mid = (getVdmID() != null) ? getVdmID() : ID.EMPTY;
		m_VDMTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
				.getModelManager())).getTicket(mid));

		Set<ID> fmids = getFeatureModelIDs();
		for (ID fmid : fmids) {
			m_FMTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).getTicket(fmid));
		}

		Set<ID> ccfmids = getFamilyModelIDs();
		for (ID ccfmid : ccfmids) {
			m_CCFMTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).getTicket(ccfmid));
		}
	}

	private void init(InputStream stream) {
		try {
			ResultPulledReader reader = new ResultPulledReader(stream, this);
			reader.run();
		} catch (XmlPullParserException e) {
			Logger.log(e);
		}
	}

	private void init(Node result) {
		ResultXMLParser parser = new ResultXMLParser(result, this);
		parser.run();
	}

	/**
	 * Values and elements are copied into the given collections. The two restriction sets are
	 * assigned by reference, so afterwards this object and source share them.
	 */
	protected void fillMaps(Map<String, List<String>> valueMap,
			Set<String> elementSet, VariantResult source) {
		valueMap.putAll(source.m_ValueMap);
		elementSet.addAll(source.m_ElementSet);
		m_SucceededRestSet = source.m_SucceededRestSet;
		m_FailedRestSet = source.m_FailedRestSet;
	}

	public boolean getSuccess() {
		return m_Success;
	}

	/**
	 * Recomputes the same three sets of getTicket values and returns true only when all three
	 * equal the ones recorded at construction. With no variant ID, the variant set holds
	 * buildTicketList() instead.
	 */
	public boolean isUpToDate() {
		Set<String> vdmTickets = new HashSet<String>();
		Set<String> fmTickets = new HashSet<String>();
		Set<String> ccfmTickets = new HashSet<String>();

		if (m_VdmID != null) {
			vdmTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).getTicket(m_VdmID));
		} else {
			vdmTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).buildTicketList());
		}

		Set<ID> fmids = getFeatureModelIDs();
		for (ID fmid : fmids) {
			fmTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).getTicket(fmid));
		}

		Set<ID> ccfmids = getFamilyModelIDs();
		for (ID ccfmid : ccfmids) {
			ccfmTickets.add(((ModelManager) (ConsulCorePlugin.getDefault()
					.getModelManager())).getTicket(ccfmid));
		}

		if (vdmTickets.equals(m_VDMTickets) && fmTickets.equals(m_FMTickets)
				&& ccfmTickets.equals(m_CCFMTickets)) {
			return true;
		}
		return false;
	}

	public boolean hasConcreteModels() {
		if (hasResultModel() && getResultModel().hasConcreteModels()) {
			return true;
		}
		return false;
	}

	public boolean hasElement(ID id) {
		return hasElement(id.toString());
	}

	public boolean hasElement(String id) {
		parse();
		return m_ElementSet.contains(id);
	}

	public int getRestrictionResult(ID restID) {
		parse();
		int res = RESTRICTION_NOT_EVALUATED;
		String idstr = restID.toString();
		// Succeeded is checked first, so an ID found in both sets reports RESTRICTION_SUCCEEDED.
		// An ID in neither set reports RESTRICTION_NOT_EVALUATED.
		if (m_SucceededRestSet.contains(idstr)) {
			res = RESTRICTION_SUCCEEDED;
		} else if (m_FailedRestSet.contains(idstr)) {
			res = RESTRICTION_FAILED;
		}
		return res;
	}

	public void addFailedRestriction(ID restID) {
		m_FailedRestSet.add(restID.toString());
	}

	public void addSucceededRestriction(ID restID) {
		m_SucceededRestSet.add(restID.toString());
	}

	/**
	 * Joins the stored values in insertion order with ";". For example, values "a" and "b" give
	 * "a;b". A missing key or an empty list gives "".
	 */
	public String getValueForProperty(String eid, String pid) {
		parse();
		StringBuffer res = new StringBuffer();

		List<String> list = m_ValueMap.get(eid + "/" + pid);
		if (list != null && !list.isEmpty()) {
			Iterator<String> idx = list.iterator();
			while (idx.hasNext()) {
				String s = idx.next();
				res.append(s);
				if (idx.hasNext()) {
					res.append(getSeparator());
				}
			}
		}
		return res.toString();
	}

	public boolean hasValueForProperty(String eid, String pid) {
		parse();
		// Checks only that the key exists, so a key mapped to an empty list still counts as having
		// a value.
		if (m_ValueMap.get(eid + "/" + pid) != null) {
			return true;
		}
		return false;
	}

	public boolean hasValueForProperty(ID eid, ID pid) {
		return hasValueForProperty(eid.toString(), pid.toString());
	}

	public String getValueForProperty(ID eid, ID pid) {
		return getValueForProperty(eid.toString(), pid.toString());
	}

	public Collection<String> getValueListForProperty(ID eid, ID pid) {
		return getValueListForProperty(eid.toString(), pid.toString());
	}

	public Collection<String> getValueListForProperty(String eid, String pid) {
		parse();
		Collection<String> res = m_ValueMap.get(eid + "/" + pid);
		// A hit returns the stored list itself, so changes to it alter this result. A miss returns
		// a new, unshared empty list.
		return ((res != null)) ? res : new ArrayList<String>();
	}

	public void addElement(String id) {
		m_ElementSet.add(id);
	}

	/**
	 * Values are keyed as eid + "/" + pid. Repeated calls append, keeping duplicates and their
	 * order.
	 */
	public void addValue(String eid, String pid, String value) {
		addElement(pid);
		List<String> list = m_ValueMap.get(eid + "/" + pid);
		if (list == null) {
			list = new ArrayList<String>();
			m_ValueMap.put(eid + "/" + pid, list);
		}

		list.add(value);
	}

	private String getSeparator() {
		return ";";
	}

	public com.ps.consul.eclipse.core.VariantResultModel getResultModel() {
		parse();
		return m_ResultModel;
	}

	public boolean hasResultModel() {
		parse();
		if (m_ResultModel != null)
			return true;
		else
			return false;
	}

	/**
	 * The listener is registered inside the lock on this. synchronize() is called after the lock
	 * is released, so setParseState can still take the lock to change the state.
	 */
	private void parse() {
		ResultParseListener listener = null;
		synchronized (this) {
			if (m_State < STATE_PARSED) {
				listener = new ResultParseListener();
				addResultParseListener(listener);
			}
		}
		if (listener != null) {
			listener.synchronize();
		}
	}

	public boolean isSameResult(VariantResult other) {
		return this.equals(other);
	}

	/**
	 * Compares the success flag, elements and values, parsing both sides first. Restriction sets,
	 * IDs and the result model are ignored. Non-VariantResult arguments fall back to identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof VariantResult) {
			VariantResult other = (VariantResult) obj;
			boolean same = getSuccess() == other.getSuccess();
			if (same) {
				parse();
				other.parse();
				same = m_ElementSet.equals(other.m_ElementSet);
				if (same) {
					same = m_ValueMap.equals(other.m_ValueMap);
				}
			}
			return same;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Sums the hashes of the same three parts that equals compares, so equal results hash
		// alike.
		parse();
		return m_ElementSet.hashCode() + m_ValueMap.hashCode()
				+ Boolean.valueOf(m_Success).hashCode();
	}

}
