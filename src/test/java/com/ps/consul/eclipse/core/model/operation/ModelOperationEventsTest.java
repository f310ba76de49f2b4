/*
 * The CAR model is edited through ModelOperation. changeElement hands back an Element to edit, and
 * perform applies the edit to the model, firing the change events a listener records in order. A
 * second test applies the same or-group variation type twice with different ranges and counts the
 * root's children afterwards.
 */
package com.ps.consul.eclipse.core.model.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IModelChangeListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.pv.data.Element;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Edit an in-memory model with a ModelOperation and see the change events.
 */
public class ModelOperationEventsTest {

	@Test
	public void performChangesInMemoryModelAndFiresEvents() throws Exception {
		IPVModel model = TestModels.readCar();
		final List<String> events = new ArrayList<String>();
		model.addChangeListener(new IModelChangeListener() {
			public void startChanging(IPVModel m) { events.add("start"); } //$NON-NLS-1$
			// Each event is logged with its numeric type and element ID so the whole sequence can
			// be compared as a single string.
			public void preModelChanged(IPVModel m, ModelChangedEvent e) { events.add("pre " + e.getType() + " " + e.getElementID()); } //$NON-NLS-1$ //$NON-NLS-2$
			public void postModelChanged(IPVModel m, ModelChangedEvent e) { events.add("post " + e.getType() + " " + e.getElementID()); } //$NON-NLS-1$ //$NON-NLS-2$
			public void finishedChanging(IPVModel m) { events.add("finished"); } //$NON-NLS-1$
		});
		IPVElement radio = model.getElementWithName("Radio"); //$NON-NLS-1$

		ModelOperation op = new ModelOperation(model);
		// The rename is made on the Element returned by changeElement and reaches the model in
		// perform.
		Element change = op.changeElement(radio);
		change.setName("Tuner"); //$NON-NLS-1$
		assertTrue(op.perform());

		// One rename gives one start/finished pair around a pre and post event for e2, both with
		// the type printed as 262.
		assertEquals("[start, pre 262 e2, post 262 e2, finished]", events.toString()); //$NON-NLS-1$
		// The model keeps its original element instance, and name lookup follows the new name.
		assertSame(radio, model.getElementWithName("Tuner")); //$NON-NLS-1$
		assertNull(model.getElementWithName("Radio")); //$NON-NLS-1$
		assertTrue(model.isChanged());
	}

	/**
	 * Changing only the range of an or-group keeps one reference to the child.
	 */
	@Test
	public void rangeChangeKeepsOneChildReference() throws Exception {
		IPVModel model = TestModels.readCar();
		// Each pass uses its own ModelOperation; the first sets or without a range, the second
		// only changes the range to "[1,2]".
		for (String range : new String[] { null, "[1,2]" }) { //$NON-NLS-1$
			ModelOperation op = new ModelOperation(model);
			assertTrue(Operations.setVariationType(op.changeElement(model.getElementWithName("Car")), model.getElementWithName("Radio"), "ps:or", range)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			op.perform();
		}
		// After both passes Car still has exactly one child, Radio, not a second reference to it.
		assertEquals(1, ModelLogic.getOrderedChildren(model.getElementWithName("Car")).size()); //$NON-NLS-1$
	}
}
