/*
 * Checks that VariantResult reads the same stored evaluation result correctly from a byte stream
 * and from a DOM element. Both constructors are held to one shared check method, so any difference
 * between the two readers fails one test. A further test writes a VariantResultModel with
 * toXMLStream and checks that ModelLogic.createVRMModels reads its concrete model back.
 */
package com.ps.consul.eclipse.core.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Read a stored evaluation result, by the pull reader from a stream and by the DOM parser from
 * a node.
 */
public class VariantResultReadTest {

	/**
	 * Holds the written .vrm file; JUnit removes it after the test.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * result="failure" makes getSuccess false. frl and srl list the failed r1 and the succeeded
	 * r2, cil lists the selected elements and property values, and locationinfo maps fm1 to its
	 * file URL.
	 */
	private static final String RESULT = "<evaluate mid=\"vdm1\" result=\"failure\">" //$NON-NLS-1$
		+ "<fml>fm1</fml><cml></cml><srl>fm1/r2</srl><frl>fm1/r1</frl>" //$NON-NLS-1$
		+ "<variant><locationinfo><model mid=\"fm1\">file:/p/car.xfm</model></locationinfo>" //$NON-NLS-1$
		+ "<cil><element idref=\"fm1/car\"/><element idref=\"fm1/engine\"/>" //$NON-NLS-1$
		+ "<value eid=\"fm1/engine\" idref=\"fm1/p1\">60</value><value eid=\"fm1/engine\" idref=\"fm1/p1\">70</value><novalue/></cil><il/>" //$NON-NLS-1$
		+ "<consulmodels xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\">" //$NON-NLS-1$ //$NON-NLS-2$
		+ "<cm:consulmodel cm:id=\"fm1\" cm:name=\"Car\" cm:version=\"1.5\" cm:type=\"ps:cfm\"><cm:elements cm:rootid=\"car\">" //$NON-NLS-1$
		+ "<cm:element cm:id=\"car\" cm:name=\"Car\" cm:type=\"ps:feature\" cm:class=\"ps:feature\"/>" //$NON-NLS-1$
		+ "<cm:element cm:id=\"engine\" cm:name=\"Engine\" cm:type=\"ps:feature\" cm:class=\"ps:feature\"/>" //$NON-NLS-1$
		+ "</cm:elements></cm:consulmodel></consulmodels></variant></evaluate>"; //$NON-NLS-1$

	/**
	 * IDs are asked for without the fm1/ prefix the stored text carries, and both readers must
	 * still match them.
	 */
	private static void check(IVariantResult result) throws Exception {
		assertEquals(new ID("vdm1"), result.getVdmID()); //$NON-NLS-1$
		assertFalse(result.getSuccess());
		assertEquals(new HashSet<ID>(Arrays.asList(new ID("fm1"))), result.getFeatureModelIDs()); //$NON-NLS-1$
		assertTrue(result.hasElement(new ID("engine"))); //$NON-NLS-1$
		assertFalse(result.hasElement(new ID("radio"))); //$NON-NLS-1$
		// Two value entries for engine's p1 give a list in document order, and the empty novalue
		// entry adds nothing to it.
		assertEquals(Arrays.asList("60", "70"), result.getValueListForProperty(new ID("engine"), new ID("p1"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(IVariantResult.RESTRICTION_FAILED, result.getRestrictionResult(new ID("r1"))); //$NON-NLS-1$
		assertEquals(IVariantResult.RESTRICTION_SUCCEEDED, result.getRestrictionResult(new ID("r2"))); //$NON-NLS-1$
		// r3 is in neither the failed nor the succeeded list, so it reads as not evaluated.
		assertEquals(IVariantResult.RESTRICTION_NOT_EVALUATED, result.getRestrictionResult(new ID("r3"))); //$NON-NLS-1$

		// The consulmodels section supplies concrete model fm1, whose elements and location the
		// result model must answer for.
		assertTrue(result.hasConcreteModels());
		IPVModel cfm = result.getResultModel().getConcreteModel(new ID("fm1")); //$NON-NLS-1$
		assertTrue(cfm.hasElementWithID(new ID("engine"))); //$NON-NLS-1$
		assertTrue(result.getResultModel().containsElement(new ID("car"))); //$NON-NLS-1$
		assertEquals(new URL("file:/p/car.xfm"), result.getResultModel().getLocation(new ID("fm1"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void readByPullReader() throws Exception {
		// The stream constructor exercises the pull reader.
		check(new VariantResult(new ByteArrayInputStream(RESULT.getBytes("UTF-8")))); //$NON-NLS-1$
	}

	@Test
	public void readByXMLParser() throws Exception {
		// The element constructor exercises the DOM path over the parsed document's root element.
		check(new VariantResult(new DocumentEx(RESULT).getDoc().getDocumentElement()));
	}

	/**
	 * A result model stored with toXMLStream reads back with its concrete model's name, type and
	 * elements.
	 */
	@Test
	public void storedResultModelReadsBack() throws Exception {
		IPVModel cfm = TestModels.readCar();
		VariantResultModel stored = new VariantResultModel(new ID("vdm1")); //$NON-NLS-1$
		// One concrete model, the car test model, is stored, so exactly one must come back.
		stored.setConcreteModels(new IPVModel[] { cfm });
		File file = m_Folder.newFile("car.vrm"); //$NON-NLS-1$
		FileOutputStream out = new FileOutputStream(file);
		stored.toXMLStream(out);
		// Closing the stream before reading makes sure all written bytes are in the file.
		out.close();

		// createVRMModels reads from the file path, not from the stored object, so name, type and
		// elements must survive serialization.
		IPVModel[] models = ModelLogic.createVRMModels(file.getPath());
		assertEquals(1, models.length);
		assertEquals("Car", models[0].getName()); //$NON-NLS-1$
		assertEquals("ps:fm", models[0].getType()); //$NON-NLS-1$
		assertEquals("Radio", models[0].getElementWithID(new ID("e2")).getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
