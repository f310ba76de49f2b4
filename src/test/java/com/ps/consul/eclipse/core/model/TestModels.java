package com.ps.consul.eclipse.core.model;

import java.io.ByteArrayInputStream;

/**
 * The small feature model of the model file format description, read as ModelLogic.createLocalModel
 * reads a current model file.
 */
public class TestModels {

	private static final String NS = " xmlns:cm=\"" + ModelConstants.MODEL_NAMESPACE + "\""; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String CAR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
		+ "<cm:consulmodel" + NS + " cm:id=\"m1\" cm:version=\"1.5\" cm:type=\"ps:fm\">\n" //$NON-NLS-1$ //$NON-NLS-2$
		+ " <cm:head><cm:properties>\n" //$NON-NLS-1$
		+ "  <cm:property cm:id=\"p1\" cm:name=\"ps:name\" cm:type=\"ps:string\" cm:invisible=\"true\"><cm:constant cm:id=\"c1\" cm:type=\"ps:string\">Car</cm:constant></cm:property>\n" //$NON-NLS-1$
		+ " </cm:properties><cm:desc><cm:mimedesc cm:id=\"d1\" cm:mimetype=\"text/plain\">Demo</cm:mimedesc></cm:desc></cm:head>\n" //$NON-NLS-1$
		+ " <cm:restrictions>\n" //$NON-NLS-1$
		+ "  <cm:restset cm:id=\"rs1\"><cm:restriction cm:id=\"r1\"><cm:script cm:id=\"s1\" cm:language=\"ps:pvscl\">Engine</cm:script></cm:restriction></cm:restset>\n" //$NON-NLS-1$
		+ " </cm:restrictions>\n" //$NON-NLS-1$
		+ " <cm:elements cm:rootid=\"e1\">\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e1\" cm:name=\"Car\" cm:type=\"ps:feature\" cm:class=\"ps:feature\" cm:default=\"on\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl1\" cm:class=\"ps:children\"><cm:relation cm:id=\"r2\" cm:type=\"ps:optional\"><cm:target cm:id=\"t1\">./e2</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:vname><cm:mimedesc cm:id=\"v1\" cm:mimetype=\"text/plain\">My Car</cm:mimedesc></cm:vname>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e2\" cm:name=\"Radio\" cm:type=\"ps:feature\" cm:class=\"ps:feature\" cm:restriction=\"rs1\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl2\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r3\" cm:type=\"ps:parent\"><cm:target cm:id=\"t2\">./e1</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:properties><cm:property cm:id=\"p2\" cm:name=\"watts\" cm:type=\"ps:integer\"><cm:constant cm:id=\"c2\" cm:type=\"ps:integer\">40</cm:constant></cm:property></cm:properties>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ " </cm:elements>\n" //$NON-NLS-1$
		+ "</cm:consulmodel>\n"; //$NON-NLS-1$

	/**
	 * Reads CAR into a new model.
	 */
	public static IPVModel readCar() throws Exception {
		return new PulledReader(new ByteArrayInputStream(CAR.getBytes("UTF-8"))).readModel(); //$NON-NLS-1$
	}
}
