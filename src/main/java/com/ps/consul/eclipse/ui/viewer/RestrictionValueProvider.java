/*
 * Single lazily created script container provider that differs from its base only in the
 * descriptor text it reports.
 */
package com.ps.consul.eclipse.ui.viewer;

public class RestrictionValueProvider extends ScriptContainerValueProvider {
    public static String RESTRICTION_VALUE = "Restriction Value";
    private static RestrictionValueProvider m_Instance = null;
    
    /**
     * Created without locking on the first call.
     */
    public static RestrictionValueProvider getInstance() {
        if (m_Instance == null) {
            m_Instance = new RestrictionValueProvider();
        }
        return m_Instance;
    }
    

    public String getAttributeDescriptor() {
        return RESTRICTION_VALUE;
    }
}
