package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;

import java.io.InputStream;

import org.w3c.dom.Node;

/**
 *
 */
public class VariantResult extends com.ps.consul.eclipse.core.evaluate.VariantResult implements IVariantResult
{
    /**
     * Create an empty variant result
     *
     */
    protected VariantResult()
    {
        // Protected, so an empty result can be created only by subclasses or within this package.
        super();
    }

    /**
     * Creates a new variant result and fills it with data from the stream.
     *
     * @param stream
     */
    public VariantResult(InputStream stream)
    {
        // Each constructor only forwards to the matching evaluate-package VariantResult
        // constructor. This class adds just the IVariantResult declaration.
        super(stream);
    }

    /**
     * Creates a new variant result and fills it with data from the result
     * node.
     *
     * @param result
     */
    public VariantResult(Node result)
    {
        super(result);
    }

    /**
     * Creates a new variant result and fills it with data from the result
     * node.
     *
     * @param result
     * @param model
     */
    public VariantResult(Node result, IPVVariantModel model)
    {
        super(result, model);
    }

    /**
     * Creates a new variant result and fills it with data from the result
     * node.
     *
     * @param result
     * @param mid the ID of a VDM
     */
    public VariantResult(Node result, ID mid)
    {
        super(result, mid);
    }

  /**
   * Creates a new variant result and fills it with data from the result
   * node.
   *
   * @param result
   * @param mid the ID of a VDM
   * @param name
   */
    public VariantResult(Node result, ID mid, String name)
    {
        super(result, mid, name);
    }
}
