package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import org.w3c.dom.Node;

/**
 * One change applied to a model by a sync: the update type, the ID of the changed element or
 * restriction set and the update node it came from.
 */
public class ModelChangedEvent {

	/** An element was added. */
	public static final int ADD_ELEMENT = 260;

	/** An element was removed. */
	public static final int REMOVE_ELEMENT = 261;

	/** An element was changed. */
	public static final int CHANGE_ELEMENT = 262;

	/** A restriction set was added. */
	public static final int ADD_RESTSET = 263;

	/** A restriction set was removed. */
	public static final int REMOVE_RESTSET = 264;

	/** A restriction set was changed. */
	public static final int CHANGE_RESTSET = 265;

	/** The model head (properties, descriptions) was changed. */
	public static final int CHANGE_HEAD = 266;

	private final int m_Type;
	private final ID m_ElementID;
	private final Node m_ChangeLog;

	public ModelChangedEvent(int type, ID refid, Node changeLog) {
		m_Type = type;
		m_ElementID = refid;
		m_ChangeLog = changeLog;
	}

	/**
	 * Returns the update type (260..266).
	 */
	public int getType() {
		return m_Type;
	}

	/**
	 * Returns the ID of the changed object (the refid of the update).
	 */
	public ID getElementID() {
		return m_ElementID;
	}

	/**
	 * Returns the update node (&lt;update type refid&gt;) of this change.
	 */
	public Node getChangeLog() {
		return m_ChangeLog;
	}
}
