package com.ps.consul.eclipse.core.internal.model.gen;


/**
 * Generated base of a script: the mutators of language, type and content.
 */
public abstract class BaseScript extends BaseRestrictable
{
    /**
     * Returns the previous language.
     */
    public abstract String setLanguage(String value);
    
    /**
     * Returns the previous type.
     */
    public abstract String setType(String value);
    
    /**
     * Returns the previous type.
     */
    public abstract String unsetType();
    
    /**
     * Returns the previous content.
     */
    public abstract String setContent(String value);
}
