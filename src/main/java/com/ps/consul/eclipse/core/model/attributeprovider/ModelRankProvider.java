package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;

/**
 * Provides the rank of a model in a config space (its model_rank property there). The rank
 * defaults to "1", so the value always parses as an integer.
 */
public class ModelRankProvider extends ValueProvider {

	public static final String LABEL = "Model Rank"; //$NON-NLS-1$

	private static final String DEFAULT_RANK = "1"; //$NON-NLS-1$

	private final ConfigSpace m_ConfigSpace;

	/**
	 * @param cs the config space that holds the ranks
	 */
	public ModelRankProvider(ConfigSpace cs) {
		super();
		m_ConfigSpace = cs;
	}

	public String getValue(Object o) {
		String result = DEFAULT_RANK;
		if (o instanceof IPVModel) {
			result = m_ConfigSpace.getModelProperty((IPVModel) o, ConfigSpace.CS_MODELELEM_PROPNAME_RANK, DEFAULT_RANK);
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

}
