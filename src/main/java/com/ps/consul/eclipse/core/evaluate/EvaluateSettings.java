package com.ps.consul.eclipse.core.evaluate;

/**
 * Settings of one evaluation request: whether the evaluation is forced even when an up-to-date
 * result exists, and whether the concrete models are returned with the result.
 */
public class EvaluateSettings
{
	/**
	 * Uses an up-to-date result when there is one, and returns no concrete models.
	 */
	public static final EvaluateSettings DEFAULT = new EvaluateSettings(false, false);

	/**
	 * Uses an up-to-date result when there is one, and returns the concrete models.
	 */
	public static final EvaluateSettings NOFORCE_CONCRETE = new EvaluateSettings(false, true);

	private final boolean m_ForceEvaluation;
	private final boolean m_ReturnConcreteModels;

	public EvaluateSettings(boolean forceEvaluation, boolean returnConcreteModels)
	{
		m_ForceEvaluation = forceEvaluation;
		m_ReturnConcreteModels = returnConcreteModels;
	}

	/**
	 * True when the model is evaluated again even if the last result is still up to date.
	 */
	public boolean getForceEvaluation()
	{
		return m_ForceEvaluation;
	}

	/**
	 * True when the result shall contain the concrete models.
	 */
	public boolean getReturnConcreteModels()
	{
		return m_ReturnConcreteModels;
	}
}
