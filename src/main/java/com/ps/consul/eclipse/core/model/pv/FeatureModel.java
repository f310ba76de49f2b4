/*
 * Builds feature models of type "ps:fm" at version "1.5", starting from nothing, a copy, a DOM
 * node or an XML stream. Each constructor calls initialize, fills in its data, then calls finish.
 * A ModelException in that sequence is only logged, so a failed load can leave a partly filled
 * model rather than an exception. The stream constructor still propagates parser and I/O errors.
 * getFeatureWithID and getFeatureList expose the generic element accessors under feature names.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVFeatureModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFeatureModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@jsClass
public class FeatureModel extends PVModel implements IPVFeatureModel
{
    public FeatureModel()
    {
        // Each model built this way gets a fresh ID.
        this(new ID());
    }
    
    public FeatureModel(IPVFeatureModel model)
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

    public FeatureModel(ID id)
    {
        try
        {
            initialize();
            // ID, version and type are set between initialize and finish; unlike FamilyModel, the
            // type here is "ps:fm".
            this.setID(id);
            this.setVersion("1.5");
            this.setType("ps:fm");
            
            finish();
        }
        catch (ModelException e)
        {
            Logger.log(e);
        }
    }
    
    public FeatureModel(Node node)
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

    public FeatureModel(InputStream stream) throws ParserConfigurationException, SAXException, IOException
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
        // Returns the feature-model factory instead of the generic one PVModel supplies.
        return PVFeatureModelFactory.getInstance();
    }

    
    @jsMethod
    public IPVElement getFeatureWithID(ID id)
    {
        // Same lookup as getElementWithID, under the name that fits feature models.
        return getElementWithID(id);
    }

    @jsMethod
    public List<IPVElement> getFeatureList()
    {
        return getElementList();
    }
}
