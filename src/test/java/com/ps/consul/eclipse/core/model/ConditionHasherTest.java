/*
 * Tests ConditionHasher, the per-model index from a restriction set ID to the element that refers
 * to it. In the Car model rs1 maps to Radio. After Radio's restriction is unset and the model
 * synced, the lookup gives null. After finalizse and finish, getInstance returns a different index
 * object.
 */
package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Node;

/**
 * The restriction set index follows the model after a sync and detaches on finalization.
 */
public class ConditionHasherTest {

	@Test
	public void findsReferrerOfRestSetAndFollowsChanges() throws Exception {
		PVModel model = (PVModel) TestModels.readCar();
		Element radio = (Element) model.getElementWithName("Radio"); //$NON-NLS-1$
		assertSame(radio, ConditionHasher.getInstance(model).getItem(new ID("rs1"))); //$NON-NLS-1$

		radio.unsetRestrictionID();
		// An empty update list is enough to make the index drop rs1; no update node describes the
		// unset.
		model.sync(Collections.<Node>emptyList());
		assertNull(ConditionHasher.getInstance(model).getItem(new ID("rs1"))); //$NON-NLS-1$

		ConditionHasher before = ConditionHasher.getInstance(model);
		model.finalizse();
		model.finish();
		// Closing the model detaches the old index, so the next getInstance call builds a new one.
		assertNotSame(before, ConditionHasher.getInstance(model));
	}
}
