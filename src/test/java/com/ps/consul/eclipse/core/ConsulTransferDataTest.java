/*
 * Builds ConsulTransferData from elements of the car test model and checks that the rest set a
 * restricted element refers to travels with it. The set must appear both in getRestSets and in the
 * XML, and fromXML must restore it.
 */
package com.ps.consul.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.xml.ID;

import org.junit.Test;

/**
 * Clipboard payload of model items carries the rest sets they refer to.
 */
public class ConsulTransferDataTest {

	@Test
	public void restrictedElementCarriesItsRestSet() throws Exception {
		IPVModel model = TestModels.readCar();

		// Element e2 refers to rest set rs1, so exactly one set is gathered.
		ConsulTransferData data = new ConsulTransferData(model.getElementWithID(new ID("e2"))); //$NON-NLS-1$
		assertEquals(1, data.getRestSets().size());
		assertTrue(data.getRestSets().containsKey(new ID("rs1"))); //$NON-NLS-1$
		String xml = new String(data.toXML(), "UTF-8"); //$NON-NLS-1$
		assertTrue(xml, xml.contains("<pvrestset>")); //$NON-NLS-1$
		assertTrue(xml, xml.contains("rs1")); //$NON-NLS-1$

		// A fresh instance filled by fromXML must give back the one object and rs1, so the XML
		// round trip keeps both.
		ConsulTransferData back = new ConsulTransferData();
		back.fromXML(data.toXML());
		assertEquals(1, back.getObjects().length);
		assertTrue(back.getRestSets().containsKey(new ID("rs1"))); //$NON-NLS-1$
	}

	@Test
	public void unrestrictedElementCarriesNoRestSet() throws Exception {
		IPVModel model = TestModels.readCar();
		ConsulTransferData data = new ConsulTransferData(model.getElementWithID(new ID("e1"))); //$NON-NLS-1$
		assertTrue(data.getRestSets().isEmpty());
	}
}
