package com.ps.consul.eclipse.core.internal.modularization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Rewrites a cloned selection of a linked variant model to the inlined copies.
 */
public class VdmModelClonerTest {

	@Test
	public void mapsReferencesAndPropertyOverrides() {
		VariantElement sel = new VariantElement(new ID("s1"), "ps:selected"); //$NON-NLS-1$ //$NON-NLS-2$
		Operations.addRelationTarget(sel, "ps:references", "ps:references", "fm/e1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Operations.setStringPropertyValue(sel, "fm/p1", "5"); //$NON-NLS-1$ //$NON-NLS-2$
		Operations.setStringPropertyValue(sel, "fm/other", "6"); //$NON-NLS-1$ //$NON-NLS-2$

		Map<ID, ID> mapping = new HashMap<ID, ID>();
		mapping.put(new ID("fm"), new ID("main")); //$NON-NLS-1$ //$NON-NLS-2$
		mapping.put(new ID("e1"), new ID("L:e1")); //$NON-NLS-1$ //$NON-NLS-2$
		mapping.put(new ID("p1"), new ID("L:p1")); //$NON-NLS-1$ //$NON-NLS-2$
		new VdmModelCloner(mapping).accept(sel);

		List<IPVTarget> tars = ModelLogic.getRelationTargets(sel, "ps:references", "ps:references"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("main/L:e1", tars.get(0).getContent()); //$NON-NLS-1$
		assertNotNull(sel.getPropertyWithName("main/L:p1")); //$NON-NLS-1$
		assertNotNull(sel.getPropertyWithName("main/other")); //$NON-NLS-1$
		assertEquals(new ID("s1"), sel.getID()); //$NON-NLS-1$
	}
}
