package com.ps.consul.eclipse.core.internal.model.gen;


/**
 * Generated base of a MIME-typed description: the mutators of its attributes and content.
 */
public abstract class BaseDesc extends BaseRestrictable
{
    /**
     * Every mutator returns the previous value.
     */
    public abstract String setMimeType(String value);
    
    public abstract String setLang(String value);
    
    public abstract String unsetLang();
    
    public abstract String setEncoding(String value);
    
    public abstract String unsetEncoding();
    
    public abstract String setContent(String value);
    
    public abstract String unsetContent();
}
