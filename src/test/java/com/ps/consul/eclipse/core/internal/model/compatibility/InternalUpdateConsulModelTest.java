/*
 * Tests the PVModel state machine and sync. Log implements both listener interfaces and records
 * each callback as text, so one string comparison checks the full sequence and its order. update
 * builds an "update" node with an event type and an optional refid, and the tests write an
 * element's or the head's XML into it before passing a list to sync. During sync the expected
 * trace is: state 2 to 16, start, a pre/post pair for each update in list order, 16 back to 2,
 * then finished.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Model life cycle and sync with its events.
 */
public class InternalUpdateConsulModelTest {

	/** Records events as text. */
	private static class Log implements IModelChangeListener, IModelStateListener {
		/**
		 * Shared by both listener roles, so change and state callbacks interleave in the order
		 * they were fired.
		 */
		final List<String> m_Events = new ArrayList<String>();

		public void startChanging(IPVModel model) { m_Events.add("start"); } //$NON-NLS-1$
		public void preModelChanged(IPVModel model, ModelChangedEvent e) { m_Events.add("pre " + e.getType() + " " + e.getElementID()); } //$NON-NLS-1$ //$NON-NLS-2$
		public void postModelChanged(IPVModel model, ModelChangedEvent e) { m_Events.add("post " + e.getType() + " " + e.getElementID()); } //$NON-NLS-1$ //$NON-NLS-2$
		public void finishedChanging(IPVModel model) { m_Events.add("finished"); } //$NON-NLS-1$
		/**
		 * States are logged as raw ints, e.g. "2->16".
		 */
		public void stateChanged(IPVModel model, int oldState, int newState) { m_Events.add(oldState + "->" + newState); } //$NON-NLS-1$
	}

	/**
	 * The type attribute is the event code in decimal, e.g. 260 for ADD_ELEMENT as the sync trace
	 * shows. refid is left out when null, as for the head update.
	 */
	private static Node update(Document doc, int type, String refid) {
		org.w3c.dom.Element upd = doc.createElement("update"); //$NON-NLS-1$
		upd.setAttribute("type", Integer.toString(type)); //$NON-NLS-1$
		if (refid != null) {
			upd.setAttribute("refid", refid); //$NON-NLS-1$
		}
		return upd;
	}

	@Test
	public void lifeCycleTransitions() throws Exception {
		PVModel model = new PVModel();
		Log log = new Log();
		model.addStateListener(log);
		assertEquals(IModelState.STATE_CREATED, model.getState());
		assertFalse(model.saveAllowed());

		// The first two transitions in the expected log, created 1 to 8 and then 8 to ready 2,
		// come from this initialize/finish pair.
		model.initialize();
		model.finish();
		assertEquals(IModelState.STATE_READY, model.getState());
		try {
			// The model is no longer in the created state, so a second initialize must throw.
			model.initialize();
			fail();
		} catch (ModelException e) {
			// only a created model can be initialized
		}

		// save and abort give 2->32 and 32->2. finalizse and finish then give 2->64 and 64->4, the
		// closed state.
		model.save();
		model.abort();
		model.finalizse();
		model.finish();
		assertEquals(IModelState.STATE_CLOSED, model.getState());
		assertFalse(model.finalizeAllowed());
		assertEquals("[1->8, 8->2, 2->32, 32->2, 2->64, 64->4]", log.m_Events.toString()); //$NON-NLS-1$
	}

	@Test
	public void readOnlyModelCannotBeSaved() throws Exception {
		IPVModel model = TestModels.readCar();
		((PVModel) model).setChangeable(false);
		assertFalse(model.saveAllowed());
		try {
			model.save();
			fail();
		} catch (ModelException e) {
			// The refused save leaves the model in the ready state instead of a save state.
			assertEquals(IModelState.STATE_READY, model.getState());
		}
	}

	/**
	 * Add, change and remove updates change the model in state 16, each inside pre and post events.
	 */
	@Test
	public void syncAppliesUpdatesAndFiresEvents() throws Exception {
		PVModel model = (PVModel) TestModels.readCar();
		Log log = new Log();
		model.addChangeListener(log);
		model.addStateListener(log);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		// New element e3 "Navi". Its XML goes into the ADD_ELEMENT update, whose refid matches the
		// new ID.
		Element added = model.getFactory().newElement(new ID("e3"), null, "Navi", "ps:feature", "ps:feature", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Node add = update(doc, ModelChangedEvent.ADD_ELEMENT, "e3"); //$NON-NLS-1$
		added.toXML(add);
		Element changed = new Element(model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
		changed.setName("Tuner"); //$NON-NLS-1$
		Node change = update(doc, ModelChangedEvent.CHANGE_ELEMENT, "e2"); //$NON-NLS-1$
		changed.toXML(change);
		// A remove update needs only the refid of the restriction set; no XML is written into it.
		Node remove = update(doc, ModelChangedEvent.REMOVE_RESTSET, "rs1"); //$NON-NLS-1$

		List<Node> updates = new ArrayList<Node>();
		updates.add(add);
		updates.add(change);
		updates.add(remove);
		// Fetched before sync. The later checks show this same object renamed in place to "Tuner".
		Element radio = (Element) model.getElementWithID(new ID("e2")); //$NON-NLS-1$
		model.sync(updates);

		// Each update produces a pre/post pair in list order: 260 add e3, 262 change e2, 264
		// remove rs1. All of them fall inside state 16 and the start/finished brackets.
		assertEquals("[2->16, start, pre 260 e3, post 260 e3, pre 262 e2, post 262 e2, pre 264 rs1, post 264 rs1, 16->2, finished]", //$NON-NLS-1$
				log.m_Events.toString());
		assertTrue(model.isChanged());
		assertEquals("Navi", model.getElementWithID(new ID("e3")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(radio, model.getElementWithName("Tuner")); //$NON-NLS-1$
		assertEquals("Tuner", radio.getName()); //$NON-NLS-1$
		// The old name no longer resolves once the element has been renamed.
		assertNull(model.getElementWithName("Radio")); //$NON-NLS-1$
		assertNull(model.getRestSetWithID(new ID("rs1"))); //$NON-NLS-1$
	}

	@Test
	public void emptySyncStillFiresStartAndFinished() throws Exception {
		IPVModel model = TestModels.readCar();
		Log log = new Log();
		model.addChangeListener(log);
		// Even with no updates, sync still fires start and finished, and the model stays
		// unchanged.
		model.sync(Collections.<Node>emptyList());
		assertEquals("[start, finished]", log.m_Events.toString()); //$NON-NLS-1$
		assertFalse(model.isChanged());
	}

	@Test
	public void headUpdateReplacesHeadProperties() throws Exception {
		PVModel model = (PVModel) TestModels.readCar();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A head update carries no refid.
		Node head = update(doc, ModelChangedEvent.CHANGE_HEAD, null);
		// The head is serialized before ps:name is removed, so the update still holds the name
		// "Car".
		new com.ps.consul.eclipse.core.model.operation.Head(model).toXML(head);
		model.remProperty(model.getPropertyWithName("ps:name")); //$NON-NLS-1$
		// Without the ps:name property the model name reads as empty, not null.
		assertEquals("", model.getName()); //$NON-NLS-1$

		model.sync(Collections.singletonList(head));
		assertEquals("Car", model.getName()); //$NON-NLS-1$
		// After sync there is exactly one property, so the head's properties are replaced rather
		// than added to the existing list.
		assertEquals(1, model.getPropertyList().size());
	}
}
