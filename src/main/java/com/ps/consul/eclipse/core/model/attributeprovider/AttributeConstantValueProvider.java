/*
 * Turns a constant into display text and is used through one lazily created shared instance. For a
 * constant that belongs to a model, the model's type model decides the format: element-typed
 * values go through a ReferenceLabelValueProvider, date-time values are converted to local
 * date-time text, and anything else is returned raw. The reference provider's local model is set
 * for the duration of one call and reset afterwards, so both fields act as per-call scratch state.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.XMLDateFormat;

import java.text.ParseException;

public class AttributeConstantValueProvider extends ValueProvider {

	public static final String LABEL = "Constant Value";

	ReferenceLabelValueProvider m_Prov = new ReferenceLabelValueProvider(
			null);

	TypeModel m_Model = null;

	private static AttributeConstantValueProvider m_Instance = null;

	public static AttributeConstantValueProvider getInstance() {
		if (m_Instance == null) {
			m_Instance = new AttributeConstantValueProvider();
		}
		return m_Instance;
	}

	private AttributeConstantValueProvider() {
		super();
	}

	public String getValue(Object el) {
		String result = "";
		if (el instanceof IPVConstant) {
			IPVConstant c = (IPVConstant) el;
			// Content is the result only when the constant has no model container; otherwise it is
			// replaced by the value below.
			result = c.getContent();
			IPVModel model = c.getModelContainer();
			if (model != null) {
				m_Prov.changeLocalModel(model);
				setTypeModel(model);
				// Order matters: the element check runs first, then the date-time check, and
				// anything matching neither falls through to the raw value.
				if (ModelLogic.isInstanceOf(m_Model, c.getType(), "ps:element", "ps:attribute")) {
					result = m_Prov.getValue(c.getValue());
				} else if (ModelLogic.isInstanceOf(m_Model, c.getType(), "ps:datetime", "ps:attribute")) {
					try {
						result = XMLDateFormat.toLocalDateTime(c.getValue());
					} catch (ParseException e) {
						// A value that fails to parse as a date is shown unchanged rather than
						// dropped.
						result = c.getValue();
					}
				} else {
					result = c.getValue();
				}
				// Reset so the shared reference provider does not keep resolving against this
				// model on later calls.
				m_Prov.changeLocalModel(null);
			}
		}
		return result;
	}

	private void setTypeModel(IPVModel model) {
		m_Model = model.getTypeModel();
	}

	public String getAttributeDescriptor() {
		return LABEL;
	}

}
