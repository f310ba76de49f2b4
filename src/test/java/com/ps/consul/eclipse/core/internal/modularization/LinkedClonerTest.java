package com.ps.consul.eclipse.core.internal.modularization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Inline a model under a link element as VDMLoader.cloneModel does (LinkedCloner, then ModelMapper).
 */
public class LinkedClonerTest {

	@Test
	public void inlinesModelUnderLink() throws Exception {
		IPVModel src = TestModels.readCar();
		IPVModel dest = TestModels.readCar();
		IPVElement link = dest.getElementWithName("Radio"); //$NON-NLS-1$
		((ConsulModel) dest).setID(new ID("main")); //$NON-NLS-1$

		LinkedCloner lc = new LinkedCloner(link, src.getID(), true);
		lc.accept(src);
		IPVModel clone = (IPVModel) lc.getClone();
		lc.getIDMapping().put(clone.getID(), dest.getID());
		Map<ID, ID> mapping = new HashMap<ID, ID>(lc.getIDMapping());
		new ModelMapper(mapping).accept(clone);

		assertEquals(new ID("main"), clone.getID()); //$NON-NLS-1$
		IPVElement radio = clone.getElementWithName("Radio:Radio"); //$NON-NLS-1$
		assertNotNull(radio);
		assertEquals(new ID("e2:e2"), radio.getID()); //$NON-NLS-1$
		assertSame(radio, clone.getElementWithID(new ID("e2:e2"))); //$NON-NLS-1$
		assertNull(clone.getElementWithName("Radio")); //$NON-NLS-1$
		assertEquals(new ID("e2:rs1"), radio.getRestrictionID()); //$NON-NLS-1$
		assertEquals("./e2:e2", clone.getRoot().getRelationListOfKlass("ps:children").get(0).getFirstTarget().getContent()); //$NON-NLS-1$ //$NON-NLS-2$
		// the instanceOf relation keeps pointing at the original (ModelMapper skips it)
		List<IPVTarget> org = ModelLogic.getRelationTargets(radio, "ps:references", "ps:instanceOf"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("m1/e2", org.get(0).getContent()); //$NON-NLS-1$
		assertSame(src.getElementWithName("Radio"), src.getElementWithID(new ID("e2"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Elements that already carry an instance ID get no second instanceOf relation; family roots are remapped.
	 */
	@Test
	public void instanceIDsAndFamilyRoots() throws Exception {
		IPVModel src = TestModels.readCar();
		Operations.setStringPropertyValue((Element) src.getElementWithName("Car"), "ps:familyroots", "e2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPVElement link = src.getElementWithName("Car"); //$NON-NLS-1$
		LinkedCloner lc = new LinkedCloner(link, src.getID(), true);
		lc.accept(src);
		IPVModel once = (IPVModel) lc.getClone();
		new ModelMapper(lc.getIDMapping()).accept(once);
		IPVElement car = once.getElementWithID(new ID("e1:e1")); //$NON-NLS-1$
		assertEquals("e1:e2", ModelLogic.getPropertyValue(car, "ps:familyroots")); //$NON-NLS-1$ //$NON-NLS-2$

		LinkedCloner again = new LinkedCloner(link, src.getID(), true);
		again.accept(once);
		IPVModel twice = (IPVModel) again.getClone();
		IPVElement radio = twice.getElementWithID(new ID("e1:e1:e2")); //$NON-NLS-1$
		assertEquals(1, ModelLogic.getRelationTargets(radio, "ps:references", "ps:instanceOf").size()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
