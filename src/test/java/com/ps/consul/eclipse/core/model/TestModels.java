package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The small feature model of the model file format description, read as ModelLogic.createLocalModel
 * reads a current model file; and the host's model lookup the tests install.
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
	 * A feature model with a constraint on the root, a dependency relation, a subtree reference
	 * (Link shows the subtree of Tools) and a restriction in a language without a label provider.
	 */
	public static final String GARAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
		+ "<cm:consulmodel" + NS + " cm:id=\"m3\" cm:version=\"1.5\" cm:type=\"ps:fm\">\n" //$NON-NLS-1$ //$NON-NLS-2$
		+ " <cm:head><cm:properties><cm:property cm:id=\"p1\" cm:name=\"ps:name\" cm:type=\"ps:string\" cm:invisible=\"true\"><cm:constant cm:id=\"c1\" cm:type=\"ps:string\">Garage</cm:constant></cm:property></cm:properties></cm:head>\n" //$NON-NLS-1$
		+ " <cm:restrictions>\n" //$NON-NLS-1$
		+ "  <cm:restset cm:id=\"rs1\"><cm:restriction cm:id=\"r1\"><cm:script cm:id=\"s1\" cm:language=\"ps:pvscl\">Garage AND Tools</cm:script></cm:restriction></cm:restset>\n" //$NON-NLS-1$
		+ "  <cm:restset cm:id=\"rs2\"><cm:restriction cm:id=\"r2\"><cm:script cm:id=\"s2\" cm:language=\"ps:prolog\">has_element('Hammer')</cm:script></cm:restriction></cm:restset>\n" //$NON-NLS-1$
		+ "  <cm:restset cm:id=\"cs1\" cm:constraint=\"true\"><cm:restriction cm:id=\"k1\" cm:name=\"Rule\"><cm:script cm:id=\"s3\" cm:language=\"ps:pvscl\">Hammer REQUIRES Tools</cm:script></cm:restriction></cm:restset>\n" //$NON-NLS-1$
		+ " </cm:restrictions>\n" //$NON-NLS-1$
		+ " <cm:elements cm:rootid=\"e1\">\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e1\" cm:name=\"Garage\" cm:type=\"ps:feature\" cm:class=\"ps:feature\" cm:constraint=\"cs1\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl1\" cm:class=\"ps:children\"><cm:relation cm:id=\"r3\" cm:type=\"ps:mandatory\"><cm:target cm:id=\"t1\">./e2</cm:target><cm:target cm:id=\"t2\">./e3</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl2\" cm:class=\"ps:dependencies\"><cm:relation cm:id=\"r4\" cm:type=\"ps:recommendedForAll\"><cm:target cm:id=\"t3\">./e2</cm:target><cm:target cm:id=\"t4\">./e4</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:vname><cm:mimedesc cm:id=\"v1\" cm:mimetype=\"text/plain\">My Garage</cm:mimedesc></cm:vname>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e2\" cm:name=\"Tools\" cm:type=\"ps:feature\" cm:class=\"ps:feature\" cm:restriction=\"rs2\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl3\" cm:class=\"ps:children\"><cm:relation cm:id=\"r5\" cm:type=\"ps:mandatory\"><cm:target cm:id=\"t5\">./e4</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl4\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r6\" cm:type=\"ps:parent\"><cm:target cm:id=\"t6\">./e1</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e4\" cm:name=\"Hammer\" cm:type=\"ps:feature\" cm:class=\"ps:feature\" cm:restriction=\"rs1\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl5\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r7\" cm:type=\"ps:parent\"><cm:target cm:id=\"t7\">./e2</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ "  <cm:element cm:id=\"e3\" cm:name=\"Link\" cm:type=\"ps:subtreeref\" cm:class=\"ps:reference\">\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl6\" cm:class=\"ps:parents\"><cm:relation cm:id=\"r8\" cm:type=\"ps:parent\"><cm:target cm:id=\"t8\">./e1</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "   <cm:relations cm:id=\"rl7\" cm:class=\"ps:references\"><cm:relation cm:id=\"r9\" cm:type=\"ps:references\"><cm:target cm:id=\"t9\">./e2</cm:target></cm:relation></cm:relations>\n" //$NON-NLS-1$
		+ "  </cm:element>\n" //$NON-NLS-1$
		+ " </cm:elements>\n" //$NON-NLS-1$
		+ "</cm:consulmodel>\n"; //$NON-NLS-1$

	/**
	 * Reads a model string into a new model.
	 */
	public static IPVModel read(String xml) throws Exception {
		return new PulledReader(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readModel(); //$NON-NLS-1$
	}

	/**
	 * Reads CAR into a new model.
	 */
	public static IPVModel readCar() throws Exception {
		return new PulledReader(new ByteArrayInputStream(CAR.getBytes("UTF-8"))).readModel(); //$NON-NLS-1$
	}

	/**
	 * The host's model lookup as the tests install it (ModelFinder.setModelLookup): the configuration
	 * space given for a model (the same object), else the one for every model; no related models and
	 * no model paths.
	 */
	public static class ConfigSpaceLookup implements IModelLookup {

		private final Map<IPVModel, ConfigSpace> m_Spaces = new IdentityHashMap<IPVModel, ConfigSpace>();
		private final ConfigSpace m_Every;

		/**
		 * Only the models given {@link #with} have a configuration space.
		 */
		public ConfigSpaceLookup() {
			this(null);
		}

		/**
		 * Every model has this configuration space (the host's one space).
		 */
		public ConfigSpaceLookup(ConfigSpace every) {
			m_Every = every;
		}

		/**
		 * Gives the model this configuration space.
		 */
		public ConfigSpaceLookup with(IPVModel model, ConfigSpace space) {
			m_Spaces.put(model, space);
			return this;
		}

		public ModelInfo[] getRelatedModels(IPVModel model, int types) {
			return new ModelInfo[0];
		}

		public URL[] getRelatedModels(URL model, int types) {
			return new URL[0];
		}

		public String getModelPath(URL url) {
			return null;
		}

		public ConfigSpace getConfigSpace(IPVModel model, String path) {
			return m_Spaces.containsKey(model) ? m_Spaces.get(model) : m_Every;
		}

		public List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configspace) {
			return new ArrayList<ModelInfo>();
		}
	}
}
