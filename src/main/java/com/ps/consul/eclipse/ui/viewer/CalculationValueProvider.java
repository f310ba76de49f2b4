/*
 * Labels script-container values under the descriptor "Calculation Value", inheriting all
 * rendering; a shared instance is created lazily on the first getInstance call.
 */
package com.ps.consul.eclipse.ui.viewer;

public class CalculationValueProvider
 extends ScriptContainerValueProvider
{
  public static String CALCULATION_VALUE = "Calculation Value";

  private static CalculationValueProvider m_Instance = null;

  /**
   * Returns the single instance of this class.
   * @return
   */
  public static CalculationValueProvider getInstance ()
  {
    if (m_Instance == null) {
      m_Instance = new CalculationValueProvider();
    }
    return m_Instance;
  }

  public String getAttributeDescriptor ()
  {
    return CALCULATION_VALUE;
  }

} // CalculationValueProvider
