package com.ps.consul.eclipse.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a transformation: configuration name, transform properties and force flag.
 */
public class TransformSettings
{
    public static final String ATTACHED_MODE = "attach";   //$NON-NLS-1$

    private String m_ConfigurationName = null;
    private Map<String, String> m_Properties = new HashMap<String, String>();//name,value
    private boolean m_Force = false;

    /**
     * Creates a TransformSettings to be modified by direct interaction or via 
     * setters.
     * 
     * @param configurationName
     */
    public TransformSettings(String configurationName)
    {
        this.setConfigurationName(configurationName);

        // Every new instance starts with "attach" set to "true". Use unsetTransformProperty to
        // drop it.
        this.setTransformProperty(ATTACHED_MODE, Boolean.TRUE.toString().toLowerCase()); 
    }

    /**
     * Sets the name of the transform configuration the settings belong to.
     *
     * @param configurationName
     */
    public void setConfigurationName(String configurationName)
    {
        m_ConfigurationName = configurationName;
    }

    /**
     * Gets the name of the transform configuration the settings belong to.
     *
     * @return name
     */
    public String getConfigurationName()
    {
        return m_ConfigurationName;
    }
    
    /**
     * Returns true if the specified transform property was recorded. 
     * Regardless of its value.
     * 
     * @param name
     * @return
     */
    public boolean hasTransformProperty(String name)
    {
    	return m_Properties.containsKey(name);
    }

    /**
     * Flag indicates that one of the configuration properties (cleanup, create,
     * recover, save_transform_input, ignore_transmod_errors) was recorded.
     *
     * @return true if one of these properties was recorded, otherwise false
     */
    public boolean hasConfigurationProperties()
    {
        boolean result = false;
    
        // Only presence counts: a property set to any value, even null, makes this true. "attach"
        // is not among these names.
        result = result || hasTransformProperty("cleanup");
    	result = result || hasTransformProperty("create");
    	result = result || hasTransformProperty("recover");
    	result = result || hasTransformProperty("save_transform_input");
    	result = result || hasTransformProperty("ignore_transmod_errors");

        return result;
    }

    /**
     * Sets a property for the specified transform configuration.
     *
     * @param name
     * @param value
     */
    public void setTransformProperty(String name, String value)
    {
        // A repeated name replaces the earlier value. HashMap also accepts null names and values.
        m_Properties.put(name, value);
    }

    /**
     * remove a property from the transform configuration.
     * 
     * @param name
     */
    public void unsetTransformProperty(String name)
    {
        m_Properties.remove(name);
    }
    
    /**
     * Returns a copy of the transformation properties (name, value).
     * 
     * @return
     */
    public Map<String, String> getTransformProperties()    
    {
    	// The map itself is copied, so changes to the returned map do not reach these settings.
    	Map<String, String> properties = new HashMap<String, String>(m_Properties);
    	
        return properties;
    }

    /**
     * Forces the transformation of a model independent
     * of a modified/current state.
     *
     * @param force
     */
    public void setForceTransfrom(boolean force)
    {
        m_Force = force;
    }

    /**
     * Returns the flag that forces the transformation.
     * 
     * @return
     */
    public boolean getForceTransfrom() {
    	return m_Force;
    }

}
