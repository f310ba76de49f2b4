/*
 * Three visitors are exercised on the CAR model. Copier.copy makes a deep copy with the same IDs.
 * Cloner builds a clone with new IDs and records old-to-new pairs in getIDMapping. ModelCloner
 * rewrites the IDs of the model it visits, in place, from a given mapping.
 */
package com.ps.consul.eclipse.core.model.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Copy and clone a model, and map the IDs of a copy in place.
 */
public class CopyCloneTest {

	@Test
	public void copyIsDeepWithSameIDs() throws Exception {
		IPVModel model = TestModels.readCar();
		IPVModel copy = (IPVModel) Copier.copy(model);

		assertNotSame(model, copy);
		assertEquals(model.getID(), copy.getID());
		IPVElement radio = copy.getElementWithName("Radio"); //$NON-NLS-1$
		assertNotSame(model.getElementWithName("Radio"), radio); //$NON-NLS-1$
		// Copied elements point to the copy as their container, not to the original model.
		assertSame(copy, radio.getModelContainer());
		assertEquals("40", radio.getPropertyWithName("watts").getFirstConstant().getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void cloneGetsNewIDsAndRecordsThem() throws Exception {
		IPVModel model = TestModels.readCar();
		Cloner cloner = new Cloner();
		cloner.accept(model);
		IPVModel clone = (IPVModel) cloner.getClone();

		// The mapping is keyed by the original ID and holds the clone's new ID.
		ID newRadio = cloner.getIDMapping().get(new ID("e2")); //$NON-NLS-1$
		assertFalse(new ID("e2").equals(newRadio)); //$NON-NLS-1$
		// The model itself also gets a new ID, recorded like any other.
		assertEquals(cloner.getIDMapping().get(new ID("m1")), clone.getID()); //$NON-NLS-1$
		assertEquals("Radio", clone.getElementWithID(newRadio).getName()); //$NON-NLS-1$
		// The old ID is absent from the clone, so its index holds only the new IDs.
		assertNull(clone.getElementWithID(new ID("e2"))); //$NON-NLS-1$
	}

	/**
	 * The mapping rewrites own IDs, restriction IDs and targets; the model's indexes follow.
	 */
	@Test
	public void modelClonerMapsIDsInPlace() throws Exception {
		// ModelCloner changes the model passed to accept directly, here a copy.
		IPVModel model = (IPVModel) Copier.copy(TestModels.readCar());
		Map<ID, ID> mapping = new HashMap<ID, ID>();
		mapping.put(new ID("m1"), new ID("m9")); //$NON-NLS-1$ //$NON-NLS-2$
		mapping.put(new ID("e2"), new ID("x2")); //$NON-NLS-1$ //$NON-NLS-2$
		mapping.put(new ID("rs1"), new ID("rsX")); //$NON-NLS-1$ //$NON-NLS-2$
		ModelCloner mc = new ModelCloner(mapping);
		mc.accept(model);

		assertEquals(new ID("m9"), model.getID()); //$NON-NLS-1$
		// An ID with no entry in the mapping maps to itself, e.g. c2 stays c2.
		assertEquals(new ID("c2"), mc.getMappedID(new ID("c2"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
		IPVElement radio = model.getElementWithID(new ID("x2")); //$NON-NLS-1$
		assertSame(radio, model.getElementWithName("Radio")); //$NON-NLS-1$
		// Radio's restriction reference rs1 and the restriction set's own ID are both rewritten to
		// rsX.
		assertEquals(new ID("rsX"), radio.getRestrictionID()); //$NON-NLS-1$
		assertTrue(model.hasRestrictionSetWithID(new ID("rsX"))); //$NON-NLS-1$
		// The child target "./e2" is rewritten to "./x2" to match Radio's new ID.
		assertEquals("./x2", model.getRoot().getRelationListOfKlass("ps:children").get(0).getFirstTarget().getContent()); //$NON-NLS-1$ //$NON-NLS-2$
		// The root's children are found through the rewritten target, so the renamed Radio is
		// still reached.
		assertEquals(radio, model.getRoot().getChildren().get(0));
	}
}
