/*
 * Builds family models of type "ps:ccfm" at version "1.5", starting from nothing, a copy, a DOM
 * node or an XML stream. Each constructor calls initialize, fills in its data, then calls finish.
 * A ModelException raised in that sequence is logged, not thrown, so the caller may receive a
 * partly filled model. The stream constructor still propagates parser and I/O errors.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVFamilyModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFamilyModelFactory;
import com.ps.jsClass;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@jsClass
public class FamilyModel extends PVModel implements IPVFamilyModel
{
    public FamilyModel()
    {
        // Each model built this way gets a fresh ID.
        this(new ID());
    }
    
    public FamilyModel(IPVFamilyModel model)
    {
        // The data comes from the superclass copy constructor, and initialize and finish run only
        // after it.
        super(model);
        try
        {
            initialize();
            finish();
        }
        catch (ModelException e)
        {
            Logger.log(e);
        }
    }
    
    public FamilyModel(ID id)
    {
        try
        {
            initialize();
            // ID, version and type are set between initialize and finish.
            this.setID(id);
            this.setVersion("1.5");
            this.setType("ps:ccfm");
            finish();
        }
        catch (ModelException e)
        {
            Logger.log(e);
        }
    }

    public FamilyModel(Node node)
    {
        try
        {
            initialize();
            // If fromXML throws, finish is skipped and the model keeps only what was read before
            // the failure.
            fromXML(node);
            finish();
        }
        catch (ModelException e)
        {
            Logger.log(e);
        }
    }
    
    public FamilyModel(InputStream stream) throws ParserConfigurationException, SAXException, IOException
    {
        // prepare the stream
        stream = ModelLogic.prepareInputStream(stream);

        // parse the stream
        DocumentEx xmlDoc = new DocumentEx(stream);
        Node n = xmlDoc.getRootNode();
        
        try
        {
            initialize();
            fromXML(n);
            finish();
        }
        catch (ModelException e)
        {
            Logger.log(e);
        }
    }

    @Override
    public ModelFactory getFactory()
    {
        // Returns the family-model factory instead of the generic one PVModel supplies.
        return PVFamilyModelFactory.getInstance();
    }

}
