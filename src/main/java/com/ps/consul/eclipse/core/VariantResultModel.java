package com.ps.consul.eclipse.core;

import com.ps.xml.ID;

import java.io.InputStream;

import org.w3c.dom.Node;

/**
 *
 */
public class VariantResultModel extends com.ps.consul.eclipse.core.evaluate.VariantResultModel
{
  /**
   * Create an empty variant model.
   *
   */
    public VariantResultModel()
    {
        // Every constructor only forwards to the evaluate-package VariantResultModel. This class
        // adds no state or behavior.
        super();
    }

    /**
     * Creates a VariantResultModel from a stream.
     *
     * @param stream
     */
    public VariantResultModel(InputStream stream)
    {
        super(stream);
    }

    /**
     * Creates a new variant model for the given vdm.
     *
     * @param vdmID
     */
    public VariantResultModel(ID vdmID)
    {
        super(vdmID);
    }

    /**
     * Creates a new variant model for the given vdm and variant node.
     *
     * @param vdmID
     * @param variant
     */
    public VariantResultModel(ID vdmID, Node variant)
    {
        super(vdmID, variant);
    }
}
