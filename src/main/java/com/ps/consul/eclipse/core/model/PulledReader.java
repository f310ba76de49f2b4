/*
 * Builds a tree of model objects from the events of an XML pull parser, and accepts only tags and
 * attributes in one fixed model namespace. A reader is built on a file, a stream or a ready
 * parser. The public entry points readOn and read dispatch on a single start tag to one of the
 * overloaded protected read methods, and each of those fills its object from attributes and then
 * recurses into nested tags, leaving the parser on that element's end tag for the caller to step
 * past. All objects come from one ModelFactory, either given to a constructor or picked lazily
 * from the root model's type attribute, and it is kept for the whole tree. A reader serves one
 * read: both entry points drop the parser and close any stream the reader opened itself, and
 * readOnModel and readModel then initialize and finish a root model still in state 1.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFamilyModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVFeatureModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.consul.eclipse.core.model.pv.PooledModelString;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.consul.eclipse.core.remote.RemoteProjectFactory;
import com.ps.object.PooledString;
import com.ps.xml.ID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * PulledReader specialize class for input of the model using a pulled parser.
 *
 * @see XmlPullParser
 */
public class PulledReader
{
    /**
     * Constructs a new reader on the specified file reading the model. This constructor passes 
     * no factory to the constructor {@link #PulledReader(File, ModelFactory)}.  
     *
     * @param file The file containing the model to read 
     * @exception FileNotFoundException  if the specified file to read does not exist. 
     * @exception XmlPullParserException  if an parser exception occurs
     */
    public PulledReader  ( File file) throws FileNotFoundException, XmlPullParserException   
    {
        this ( file, null);
    }
    
    /**
     * Constructs a new reader on the specified file reading the model. The 
     * ModelFactory is used to create the MIDs during the read process.
     *
     * @param file The file containing the model to read 
     * @param factory The ModelFactory use to create any MID object. 
     * @exception FileNotFoundException  if the specified file to read does not exist. 
     * @exception XmlPullParserException  if an parser exception occurs
     */
    public PulledReader  ( File file, ModelFactory factory) throws FileNotFoundException, XmlPullParserException   
    {
        // Opens the file before any parser exists, so a missing file fails here; the factory
        // argument may be null and is then chosen later, during the read.
        this ( new FileInputStream(file), factory);
        // Marks the stream as owned so closeStream shuts it after a read; it is set only on this
        // path, after the delegated constructor returns, so streams handed in by callers keep the
        // flag false and stay open.
        m_CloseStream = true;
    }
    
    /**
     * Constructs a new reader on the specified input stream reading the model. This constructor passes 
     * no factory to the constructor {@link #PulledReader(InputStream, ModelFactory)}  
     *
     * @param stream The InputStream containing the model to read 
     * @exception XmlPullParserException  if an parser exception occurs
     */
    public PulledReader  ( InputStream stream ) throws XmlPullParserException  
    {
        this ( stream, null);
    }
    
    /**
     * Constructs a new reader on the specified input stream reading the model. The 
     * ModelFactory is use to create MIDs during the read process.
     *
     * @param stream The InputStream containing the model to read 
     * @param factory The ModelFactory use to create any MID object. 
     * @exception XmlPullParserException  if an parser exception occurs
     */
    public PulledReader  ( InputStream stream, ModelFactory factory ) throws  XmlPullParserException   
    {
        // A new parser factory is made for each reader. Namespace awareness is needed because
        // every tag and attribute test below compares against the model namespace, and a parser
        // without it reports empty namespaces, so no tag would ever match.
        XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance ();
        pFactory.setNamespaceAware ( true);
        XmlPullParser parser = pFactory.newPullParser ();
        // A null encoding lets the parser detect the encoding from the document itself; the stream
        // is kept in m_Stream only so that closeStream can reach it later.
        parser.setInput  (stream, null);
        m_Stream = stream;
        
        m_Parser =  parser;
        m_Factory = factory;
    }
    
    /**
     * Constructs a new reader using the specified parser reading the model. This constructor passes 
     * no factory to {@link #PulledReader(XmlPullParser, ModelFactory)}  
     *
     * @param parser The XmlPullParser to use.
     */
    public PulledReader  ( XmlPullParser parser )  
    {
        this ( parser, null);
    }
    
    /**
     * Constructs a new reader using the specified parser reading the model. The 
     * ModelFactory is use to create MIDs during the read process.
     *
     * @param parser The XmlPullParser to use.
     * @param factory The ModelFactory use to create any MID object. 
     */
    public PulledReader  ( XmlPullParser parser, ModelFactory factory )   
    {
        // No stream is kept on this path, so closeStream has nothing to close; the supplied parser
        // must be namespace aware and, for readOn, already positioned on the start tag to read.
        m_Parser =  parser;
        m_Factory = factory;
    }

    
    /**
     * Returns the factory used for every object in the current read, falling back to
     * ModelFactory.getInstance() when none was given or chosen; the result is stored in m_Factory,
     * so later calls, including those made from nested read methods, reuse the same factory.
     */
    private ModelFactory getFactory ()
    {
        if (m_Factory == null)
            m_Factory = ModelFactory.getInstance ();
        return m_Factory;
    }
    
    /**
     * Picks a factory from the root model's type attribute, and must run before the root's first
     * getFactory call, because getFactory would otherwise fix the default factory in m_Factory.
     */
    private void initFactory (String type)
    {
        // A factory passed to a constructor always wins over the type attribute.
        if (m_Factory == null)
            
        {
            // Example: type ps:ccm selects PVFamilyModelFactory and ps:vdm selects
            // PVVariantDescriptionModelFactory; a missing type arrives as null, which no literal
            // equals, so the last branch picks PVModelFactory without throwing.
            if ("ps:fm".equals (type) || "ps:cfm".equals (type))
                m_Factory = PVFeatureModelFactory.getInstance ();
            else if ("ps:ccfm".equals (type) || "ps:ccm".equals (type))
                m_Factory = PVFamilyModelFactory.getInstance ();
            else if ("ps:vdm".equals (type))
            	m_Factory = PVVariantDescriptionModelFactory.getInstance ();            
            else if ("ps:project".equals (type))
            	m_Factory = RemoteProjectFactory.getInstance ();            
            else
                m_Factory = PVModelFactory.getInstance ();
        }
    }
    
    /**
     * Always returns null; read for a Script passes this value as the container argument of
     * PooledModelString.pool.
     */
    private IPVModel getModelContainer ()
    {
        return null;
    }
    
    /**
     * Closes the stream when this reader opened it from a file.
     */
    private void closeStream ()
    {
        // Only a stream this reader opened from a file is closed; m_Stream is cleared afterwards
        // so a second call does nothing, and an IOException from close is dropped so it cannot
        // replace the result or the exception of the read that called it.
        if (m_CloseStream && m_Stream != null)
        {
            try
            {
                m_Stream.close ();
            }
            catch (IOException e)
            {
            }
            m_Stream = null;
        }
    }
    
    /**
     * Reads the MID model starting at the current event of the parser. This method will read all tags with 
     * arribute and elements  of the model . The reader 
     * keeps only the fist MID object during this process. 
     * This means that only one MID elements is return if more exist. A model read
     * by this method is refreshed.  
     *
     * @return The first MID object of the model.
     * @exception CoreException  if an error occurs
     */
    public IPVIdentifiable readOn () throws CoreException
    {
        // Stays null when the current event is not a start tag, when the tag lies outside the
        // model namespace, or when its name matches none of the branches; callers then get null
        // rather than an exception.
        IPVIdentifiable object = null;
        try 
        {
            // m_Parser is cleared in the finally block, so a second call on the same reader stops
            // here with INVALID_MODEL; this CoreException passes through the first catch
            // unchanged.
            if (m_Parser == null)
               throw CoreManager.makeCoreException ( IServerErrorTypes.INVALID_MODEL,
                                                      "No model parser found.");
           
            XmlPullParser parser = m_Parser;
            // No event is consumed here: the parser must already sit on the start tag, as it does
            // after a caller's own nextTag or when the reader is given a parser in the middle of a
            // document.
            int event = parser.getEventType ();
            if (event == XmlPullParser.START_TAG)
            {
                // A tag is recognised by local name and namespace together; a matching name in
                // another namespace falls through every branch and yields null.
                String name = parser.getName ();
                String ns = parser.getNamespace ();
                if ("http://www.pure-systems.com/consul/model".equals (ns))
                {
                    if (name.equals ("consulmodel"))
                    {
                        // The type attribute is looked up in the model namespace, so an unprefixed
                        // type attribute yields null and therefore the default model factory.
                        String type = parser.getAttributeValue (ns, "type");
                        
                        initFactory ( type);

                        // getFactory now returns the factory chosen just above, and every nested
                        // object of this model is created by it as well.
                        object = getFactory ().newConsulModel ();
                        // The model is refreshed only after all its nested tags have been read
                        // into it.
                        read (parser, (ConsulModel) object);
                        ((ConsulModel) object).refresh ();
                    }
                    else if (name.equals("restset"))
                    {
                        // Below the model level no type attribute is consulted, so when no factory
                        // was given to a constructor these objects come from
                        // ModelFactory.getInstance().
                        object = getFactory ().newRestSet ();
                        read(parser, (RestSet) object);
                    }
                    else if (name.equals("restriction"))
                    {
                        object = getFactory ().newRestriction ();
                        read(parser, (Restriction) object);
                    }
                    else if (name.equals("element"))
                    {
                        // Example: class ps:reference asks the factory for an element reference;
                        // if that call returns null, object is still null and the following check
                        // creates a plain element instead. Any other class value, or none at all,
                        // goes straight to newElement.
                        String klass = parser.getAttributeValue (ns, "class");

                        if ("ps:reference".equals  (klass))
                            object = getFactory ().newElementReference ();
                        
                        if  (object == null)
                            object = getFactory ().newElement ();
                        
                        read (parser, (Element) object);
                    }
                    else if (name.equals("vname"))
                    {
                        object = getFactory ().newVName ();
                        read (parser, (VName) object);
                    }
                    else if (name.equals("relations"))
                    {
                        object = getFactory ().newRelations ();
                        read (parser, (Relations) object);
                    }
                    else if (name.equals("relation"))
                    {
                        object = getFactory ().newRelation ();
                        read (parser, (Relation) object);
                    }
                    else if (name.equals("target"))
                    {
                        object = getFactory ().newTarget ();
                        read (parser, (Target) object);
                    }
                    else if (name.equals("property"))
                    {
                        object = getFactory ().newProperty ();
                        read (parser, (Property) object);
                    }
                    else if (name.equals ("constant"))
                    {
                        object = getFactory ().newConstant ();
                        read (parser, (Constant) object);
                    }
                    else if (name.equals("calculate"))
                    {
                        object = getFactory ().newCalculate ();
                        read (parser, (Calculate) object);
                    }
                    else if (name.equals("script"))
                    {
                        object = getFactory ().newScript ();
                        read (parser, (Script) object);
                    }
                    else if (name.equals("mimedesc"))
                    {
                        object = getFactory ().newDesc ();
                        read (parser, (Desc) object);
                    }
                }
            }
        }
        catch (CoreException e)
        {
            // CoreExceptions, such as the missing-parser case, are rethrown as they are so their
            // error type survives; anything else, including parser and I/O failures, becomes
            // INVALID_MODEL with only the original message passed to makeCoreException.
            throw e;
        }
        catch (Exception e)
        {
            throw CoreManager.makeCoreException ( IServerErrorTypes.INVALID_MODEL,
                                                   e.getMessage());
        }
        finally
        {
            // Runs on success and on failure alike: the reader becomes unusable and an owned
            // stream is closed even when the parse stopped partway through.
            m_Parser = null;
            closeStream ();
        }
        
        return object;
    }
    
    /**
     * Reads the MID model on the input stream starting at the next tag. This method will read all tags with 
     * arribute and elements  of the model . The reader 
     * keeps only the fist MID object during this process. 
     * This means that only one MID elements is returned if more exist. A model read
     * by this method is refreshed.  
     *
     * @return The first MID object of the model.
     * @exception CoreException  if an error occurs
     */
    public IPVIdentifiable read () throws CoreException
    {
        // Same dispatch as readOn; the only difference is how the start tag is reached before the
        // branches run.
        IPVIdentifiable object = null;
        try 
        {
            if (m_Parser == null)
               throw CoreManager.makeCoreException ( IServerErrorTypes.INVALID_MODEL,
                                                      "No model parser found.");
           
            XmlPullParser parser = m_Parser;
            // nextTag advances past whitespace to the next start or end tag and throws on any
            // other content in between, which the catch below turns into INVALID_MODEL. If it
            // lands on an end tag, nothing is read and null is returned.
            int event = parser.nextTag (); 
            if (event == XmlPullParser.START_TAG)
            {
                String name = parser.getName ();
                String ns = parser.getNamespace ();
                if ("http://www.pure-systems.com/consul/model".equals (ns))
                {
                    if (name.equals ("consulmodel"))
                    {
                        String type = parser.getAttributeValue (ns, "type");
                        
                        initFactory ( type);

                        object = getFactory ().newConsulModel ();
                        read (parser, (ConsulModel) object);
                        ((ConsulModel) object).refresh ();
                    }
                    else if (name.equals("restset"))
                    {
                        object = getFactory ().newRestSet ();
                        read(parser, (RestSet) object);
                    }
                    else if (name.equals("restriction"))
                    {
                        object = getFactory ().newRestriction ();
                        read(parser, (Restriction) object);
                    }
                    else if (name.equals("element"))
                    {
                        String klass = parser.getAttributeValue (ns, "class");

                        if ("ps:reference".equals  (klass))
                            object = getFactory ().newElementReference ();
                        
                        if  (object == null)
                            object = getFactory ().newElement ();
                        
                        read (parser, (Element) object);
                    }
                    else if (name.equals("vname"))
                    {
                        object = getFactory ().newVName ();
                        read (parser, (VName) object);
                    }
                    else if (name.equals("relations"))
                    {
                        object = getFactory ().newRelations ();
                        read (parser, (Relations) object);
                    }
                    else if (name.equals("relation"))
                    {
                        object = getFactory ().newRelation ();
                        read (parser, (Relation) object);
                    }
                    else if (name.equals("target"))
                    {
                        object = getFactory ().newTarget ();
                        read (parser, (Target) object);
                    }
                    else if (name.equals("property"))
                    {
                        object = getFactory ().newProperty ();
                        read (parser, (Property) object);
                    }
                    else if (name.equals ("constant"))
                    {
                        object = getFactory ().newConstant ();
                        read (parser, (Constant) object);
                    }
                    else if (name.equals("calculate"))
                    {
                        object = getFactory ().newCalculate ();
                        read (parser, (Calculate) object);
                    }
                    else if (name.equals("script"))
                    {
                        object = getFactory ().newScript ();
                        read (parser, (Script) object);
                    }
                    else if (name.equals("mimedesc"))
                    {
                        object = getFactory ().newDesc ();
                        read (parser, (Desc) object);
                    }
                }
            }
        }
        catch (CoreException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw CoreManager.makeCoreException ( IServerErrorTypes.INVALID_MODEL,
                                                   e.getMessage());
        }
        finally
        {
            // Clearing the parser makes read and readOn share a single use: whichever of them runs
            // first consumes the reader.
            m_Parser = null;
            closeStream ();
        }
        
        return object;

    }
    
    /**
     * Reads the IPVModel model on the input stream. This method will read all tags with 
     * arribute and elements  of the model. The reader keeps only 
     * the fist MID Model object during this process.
     * This means that only one MID elements is returned if more exist. The first IPVModel
     * object is return as initialized and completed model. 
     * This means that the model ware initialized. If the first object is not a model, 
     * the method return null.
     *  
     * @return The first IPVModel model of type MID.
     * @exception CoreException  if an error occurs
     */
    public IPVModel readOnModel () throws CoreException
    {
    	// readOn has already dropped the parser and closed an owned stream before cast runs; a
    	// root tag that is not a model still consumes the reader and yields null.
    	IPVIdentifiable object = readOn ();
        return cast (object);
    }

    /**
     * Like readOnModel, but first advances to the next tag through read; returns null when that
     * tag is not a model, and a model still in state 1 comes back initialized and finished.
     */
    public IPVModel readModel () throws CoreException
    {
        IPVIdentifiable object = read ();
        return cast (object);
    }

    /**
     * Narrows a read result to a model: anything that is not a ConsulModel, null included, becomes
     * null. A model in state 1 gets initialize and then finish, in that order, and a
     * ModelException from either becomes INVALID_MODEL_STATE; a model in any other state is
     * returned untouched.
     */
    private IPVModel cast (IPVIdentifiable object) throws CoreException
    {
        ConsulModel model = null;
        if (object instanceof ConsulModel)
        {
        
            model = (ConsulModel) object;
            if (model.getState () == 1)
            { 
                  try
                  {
                      model.initialize ();
                      model.finish ();
                  }
                  catch (ModelException e)
                  {
                      throw CoreManager.makeCoreException ( IServerErrorTypes.INVALID_MODEL_STATE,
                                                             e.getMessage());
                  }
            }
        }
        
        return model;
    }
    
    /**
     * Skips the current element together with all its nested elements.
     */
    protected void readUnknownTag  (  XmlPullParser parser ) throws Exception
    {

        // Must be called while the parser sits on the start tag being skipped, which counts as
        // depth 1. Example for <x><y/></x>: the start tag of y raises the depth to 2, its end tag
        // lowers it to 1, and the end tag of x brings it to 0, where the loop stops. The parser is
        // left on the skipped element's own end tag, which is the position every calling loop
        // expects before its next call to parser.next.
        int nested  = 1;
        int event = parser.next ();
                
        do
        {
            if (event == XmlPullParser.END_TAG)
                   nested--;
            else if (event == XmlPullParser.START_TAG)
                   nested++;
            
            // Once depth reaches 0 no further event is pulled, so the end tag is not stepped over
            // here; the caller's own next() does that.
            if (nested != 0)
                event = parser.next ();
        }
        while (nested != 0);
    } 

    /**
     * Fills a model from its root tag: id, version and type attributes first, then the head,
     * restrictions and elements sections. On entry the parser sits on the model's start tag and on
     * return it sits on the matching end tag. Inside head, properties and desc wrappers yield
     * properties and descriptions; restrictions yields restriction sets; elements yields elements
     * plus a root id. Top-level tags in other namespaces, and unknown names in the model namespace
     * at every level here, are skipped whole through readUnknownTag.
     */
    protected void read  ( XmlPullParser parser,  ConsulModel object  ) throws Exception 
    { 

        // Attributes count only when they carry the model namespace; with a namespace-aware parser
        // an unprefixed attribute has an empty namespace and is ignored. The same loop shape opens
        // every read overload below, with only the accepted names and setters differing.
        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("version")) 
                    object.setVersion (PooledString.pool (value)); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
            } 
        } 
  
        // Steps off the start tag and over text such as indentation until the first child start
        // tag or the model's own end tag; an empty model stops here and the loop below is never
        // entered.
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        // Loop invariant: each child start tag goes to a nested reader, which returns with the
        // parser on that child's end tag, so the next() at the bottom moves past it; text between
        // children is passed over by that same next(). The first end tag met at this level belongs
        // to the model itself and ends the loop.
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
	                if (name.equals ("head")) 
	                { 
	                    // Each wrapper section repeats the outer pattern one level down: skip to
	                    // the first child tag, then loop until the wrapper's own end tag, which
	                    // leaves the parser where the outer loop's next() expects it.
	                    int headevent = parser.next ();
	                    while (headevent != XmlPullParser.START_TAG && headevent != XmlPullParser.END_TAG)
	                        headevent = parser.next ();
	                    
	                    while (headevent != XmlPullParser.END_TAG)
	                    {
	                        if (headevent == XmlPullParser.START_TAG) 
							{
	    	                    String headname = parser.getName (); 
	    	                    String headns = parser.getNamespace (); 
	    	                    if ("http://www.pure-systems.com/consul/model".equals (headns)) 
	    	                    {
									if (headname.equals ("properties")) 
									{ 
									    int propertiesevent = parser.next ();
									    while (propertiesevent != XmlPullParser.START_TAG && propertiesevent != XmlPullParser.END_TAG)
									    	propertiesevent = parser.next ();
									    
									    while (propertiesevent != XmlPullParser.END_TAG)
									    {
									        if (propertiesevent == XmlPullParser.START_TAG) 
											{
									            String propertiesname = parser.getName (); 
									            String propertiesns = parser.getNamespace (); 
									            if ("http://www.pure-systems.com/consul/model".equals (propertiesns)) 
									            { 
										            if (propertiesname.equals ("property")) 
										            { 
										                Property item = null; 
										                // Each property is created through the shared
										                // factory and added to the model only after it has
										                // been read up to its own end tag.
										                item = getFactory ().newProperty (); 
										                read (parser, item); 
										                object.addProperty (item); 
										            } 
										            else 
										            readUnknownTag (parser);
									            } 
											} 
									        
									        propertiesevent = parser.next (); 
									    } 
									} 
									else if (headname.equals ("desc")) 
									{ 
									    int descsevent = parser.next ();
									    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
									    	descsevent = parser.next ();
									    
									    while (descsevent != XmlPullParser.END_TAG)
									    {
									        if (descsevent == XmlPullParser.START_TAG) 
											{
									            String descsname = parser.getName (); 
									            String descsns = parser.getNamespace (); 
									            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
									            { 
										            if (descsname.equals ("mimedesc")) 
										            { 
										                Desc item = null; 
										                item = getFactory ().newDesc (); 
										                read (parser, item); 
										                object.addDesc (item); 
										            } 
										            else 
										            readUnknownTag (parser);
									            } 
											} 
									        
									        descsevent = parser.next (); 
									    } 
									} 
	    	                    	else 
	    	                    	readUnknownTag (parser);
	    	                    } 
							} 
	        
	                        // Steps past the end tag left by a nested reader or by the wrapper
	                        // section just handled, or past text inside head.
	                        headevent = parser.next (); 
	                    } 
	                } 
	                else if (name.equals ("restrictions")) 
	                { 
	                    int restrictionsevent = parser.next ();
	                    while (restrictionsevent != XmlPullParser.START_TAG && restrictionsevent != XmlPullParser.END_TAG)
	                    	restrictionsevent = parser.next ();
	                    
	                    while (restrictionsevent != XmlPullParser.END_TAG)
	                    {
	                        if (restrictionsevent == XmlPullParser.START_TAG) 
							{
	                            String restrictionsname = parser.getName (); 
	                            String restrictionsns = parser.getNamespace (); 
	                            if ("http://www.pure-systems.com/consul/model".equals (restrictionsns)) 
	                            { 
						            if (restrictionsname.equals ("restset")) 
						            { 
						                RestSet item = null; 
						                item = getFactory ().newRestSet (); 
						                read (parser, item); 
						                object.addRestSet (item); 
						            } 
						            else 
						            readUnknownTag (parser);
	                            } 
							} 
	                        
	                        restrictionsevent = parser.next (); 
	                    } 
	                } 
	                else if (name.equals ("elements")) 
	                { 
	                    // The elements wrapper's own attributes are read here; count is reused
	                    // from the model's attribute loop, which has already finished with it.
	                    count = parser.getAttributeCount (); 
	                    for (int i = 0; i < count; i++) 
	                    { 
	                        String elementsname = parser.getAttributeName (i); 
	                        String elementsvalue = parser.getAttributeValue (i); 
	                        String elementsns = parser.getAttributeNamespace (i); 
	                        if ("http://www.pure-systems.com/consul/model".equals (elementsns)) 
	                        { 
	                            // rootid is the only wrapper attribute used, and it is stored on
	                            // the model rather than on any element.
	                            if (elementsname.equals ("rootid")) 
	                                object.setElementsRootID (new ID (elementsvalue)); 
	                        } 
	                    } 
	                    int elementsevent = parser.next ();
	                    while (elementsevent != XmlPullParser.START_TAG && elementsevent != XmlPullParser.END_TAG)
	                    	elementsevent = parser.next ();
	                    
	                    while (elementsevent != XmlPullParser.END_TAG)
	                    {
	                        if (elementsevent == XmlPullParser.START_TAG) 
							{
	                            String elementsname = parser.getName (); 
	                            String elementsns = parser.getNamespace (); 
	                            if ("http://www.pure-systems.com/consul/model".equals (elementsns)) 
	                            { 
						            if (elementsname.equals ("element")) 
						            { 
						                Element item = null; 

								        // ns is the namespace of the enclosing elements tag,
								        // already checked above to be the model namespace, so the
								        // class attribute is read from that namespace. As at the
								        // root, a null reference from the factory falls back to a
								        // plain element.
								        String klass = parser.getAttributeValue (ns, "class");

								        if ("ps:reference".equals  (klass))
								            item = getFactory ().newElementReference ();
								        
								        if  (item == null)
								        	item = getFactory ().newElement ();
		
						                read (parser, item); 
						                object.addElement (item); 
						            } 
						            else 
						            readUnknownTag (parser);
	                            } 
							} 
	                        
	                        elementsevent = parser.next (); 
	                    } 
	                } 
	                else 
	                readUnknownTag (parser);
	            } 
	            else 
	            readUnknownTag (parser);
			} 
	        
            // Moves past the end tag of the child just handled, or past text between children,
            // keeping the loop invariant above.
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a restriction set: its id, a restriction id and a constraint flag, then each nested
     * restriction tag in turn. As with every read overload here, the parser sits on the set's
     * start tag on entry and on its end tag on return.
     */
    protected void read  ( XmlPullParser parser,  RestSet object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                // Boolean.valueOf accepts only a case-insensitive true, so constraint values such
                // as yes, 1 or an empty string all set false; an absent attribute leaves the
                // setter uncalled.
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("constraint")) 
                    object.setConstraint (Boolean.valueOf (value).booleanValue ());
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					// Only restriction children are read; other names in the model namespace are
					// skipped whole through readUnknownTag.
					if (name.equals ("restriction")) 
					{ 
					    Restriction item = null; 
					    item = getFactory ().newRestriction (); 
					    read (parser, item); 
					    object.addRestriction (item); 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a restriction: id, restriction id and name attributes, then script tags, a properties
     * wrapper of property tags and a desc wrapper of mimedesc tags, each handled as often and in
     * whatever order they appear.
     */
    protected void read  ( XmlPullParser parser,  Restriction object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                // Unlike most string attributes in this reader, name is stored as the parser
                // returned it, without going through PooledString.pool.
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("name")) 
                    object.setName (value); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					if (name.equals ("script")) 
					{ 
					    Script item = null; 
					    item = getFactory ().newScript (); 
					    read (parser, item); 
					    object.addScript (item); 
					} 
					else if (name.equals ("properties")) 
					{ 
					    int propertiesevent = parser.next ();
					    while (propertiesevent != XmlPullParser.START_TAG && propertiesevent != XmlPullParser.END_TAG)
					    	propertiesevent = parser.next ();
					    
					    while (propertiesevent != XmlPullParser.END_TAG)
					    {
					        if (propertiesevent == XmlPullParser.START_TAG) 
							{
					            String propertiesname = parser.getName (); 
					            String propertiesns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (propertiesns)) 
					            { 
						            if (propertiesname.equals ("property")) 
						            { 
						                Property item = null; 
						                item = getFactory ().newProperty ();
						                read (parser, item); 
						                object.addProperty (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        propertiesevent = parser.next (); 
					    } 
					} 
					else if (name.equals ("desc")) 
					{ 
					    int descsevent = parser.next ();
					    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
					    	descsevent = parser.next ();
					    
					    while (descsevent != XmlPullParser.END_TAG)
					    {
					        if (descsevent == XmlPullParser.START_TAG) 
							{
					            String descsname = parser.getName (); 
					            String descsns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
					            { 
						            if (descsname.equals ("mimedesc")) 
						            { 
						                Desc item = null; 
						                item = getFactory ().newDesc ();
						                read (parser, item); 
						                object.addDesc (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        descsevent = parser.next (); 
					    } 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads an element: identity, name, type, class, default and constraint attributes, then
     * relations, properties, vname and desc sections. A vname section holds mimedesc tags, each
     * filled by the VName overload; a desc section holds mimedesc tags filled as Desc objects.
     */
    protected void read  ( XmlPullParser parser,  Element object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                // The class attribute was already used by the caller to choose between a reference
                // and a plain element, and here it is also stored through setKlass; constraint is
                // parsed as an ID, unlike the boolean constraint of a restriction set.
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("name")) 
                    object.setName (value); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
                else if (name.equals ("class")) 
                    object.setKlass (PooledString.pool (value)); 
                else if (name.equals ("default"))
                    object.setDefault (PooledString.pool (value)); 
                else if (name.equals ("constraint")) 
                    object.setConstraintID (new ID (value)); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					// relations is read directly as one object, with no wrapper tag around it at
					// this level, and each occurrence adds another Relations object.
					if (name.equals ("relations")) 
					{ 
					    Relations item = null; 
					    item = getFactory ().newRelations (); 
					    read (parser, item); 
					    object.addRelations (item); 
					} 
					else if (name.equals ("properties")) 
					{ 
					    int propertiesevent = parser.next ();
					    while (propertiesevent != XmlPullParser.START_TAG && propertiesevent != XmlPullParser.END_TAG)
					    	propertiesevent = parser.next ();
					    
					    while (propertiesevent != XmlPullParser.END_TAG)
					    {
					        if (propertiesevent == XmlPullParser.START_TAG) 
							{
					            String propertiesname = parser.getName (); 
					            String propertiesns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (propertiesns)) 
					            { 
						            if (propertiesname.equals ("property")) 
						            { 
						                Property item = null; 
						                item = getFactory ().newProperty ();
						                read (parser, item); 
						                object.addProperty (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        propertiesevent = parser.next (); 
					    } 
					} 
					else if (name.equals ("vname")) 
					{ 
					    int vnamesevent = parser.next ();
					    while (vnamesevent != XmlPullParser.START_TAG && vnamesevent != XmlPullParser.END_TAG)
					    	vnamesevent = parser.next ();
					    
					    while (vnamesevent != XmlPullParser.END_TAG)
					    {
					        if (vnamesevent == XmlPullParser.START_TAG) 
							{
					            String vnamesname = parser.getName (); 
					            String vnamesns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (vnamesns)) 
					            { 
						            // Children of vname are matched by the name mimedesc and then
						            // read as VName objects created through the factory.
						            if (vnamesname.equals ("mimedesc")) 
						            { 
						                VName item = null; 
						                item = getFactory ().newVName ();
						                read (parser, item); 
						                object.addVName (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        vnamesevent = parser.next (); 
					    } 
					} 
					else if (name.equals ("desc")) 
					{ 
					    int descsevent = parser.next ();
					    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
					    	descsevent = parser.next ();
					    
					    while (descsevent != XmlPullParser.END_TAG)
					    {
					        if (descsevent == XmlPullParser.START_TAG) 
							{
					            String descsname = parser.getName (); 
					            String descsns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
					            { 
						            if (descsname.equals ("mimedesc")) 
						            { 
						                Desc item = null; 
						                item = getFactory ().newDesc ();
						                read (parser, item); 
						                object.addDesc (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        descsevent = parser.next (); 
					    } 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a variant name from its attributes and its text. The content comes from the first text
     * event met before an end tag; an element with no text leaves the content unset.
     */
    protected void read  ( XmlPullParser parser,  VName object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("mimetype")) 
                    object.setMimeType (PooledString.pool (value)); 
                else if (name.equals ("lang"))
                    object.setLang  (PooledString.pool (value)); 
                else if (name.equals ("encoding"))
                    object.setEncoding  (PooledString.pool (value)); 
            } 
        } 
  
        // Scans forward for text; if an end tag comes first the element was empty, and the parser
        // already stands on that end tag as the caller requires.
        int  event = parser.next (); 
        while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
        	event = parser.next ();
        
        if  (event == XmlPullParser.TEXT)
        { 
            String content = parser.getText ();
            object.setContent (content); 
            
            // After the content is taken, events up to the end tag are passed over, so the caller
            // resumes from the end tag as with every other overload.
            while (event != XmlPullParser.END_TAG)
            	event = parser.next ();
        } 
    } 

    /**
     * Reads a relations group: id and class attributes, then its relation children, each added as
     * soon as it has been read.
     */
    protected void read  ( XmlPullParser parser,  Relations object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("class")) 
                    object.setKlass (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					if (name.equals ("relation")) 
					{ 
					    Relation item = null; 
					    item = getFactory ().newRelation (); 
					    read (parser, item); 
					    object.addRelation (item); 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a relation: id, restriction id, name, type and range attributes, then target tags plus
     * properties and desc wrappers. name is kept as given while type and range are pooled.
     */
    protected void read  ( XmlPullParser parser,  Relation object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("name")) 
                    object.setName (value); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
                else if (name.equals ("range")) 
                    object.setRange (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					if (name.equals ("target")) 
					{ 
					    Target item = null; 
					    item = getFactory ().newTarget (); 
					    read (parser, item); 
					    object.addTarget (item); 
					} 
					else if (name.equals ("properties")) 
					{ 
					    int propertiesevent = parser.next ();
					    while (propertiesevent != XmlPullParser.START_TAG && propertiesevent != XmlPullParser.END_TAG)
					    	propertiesevent = parser.next ();
					    
					    while (propertiesevent != XmlPullParser.END_TAG)
					    {
					        if (propertiesevent == XmlPullParser.START_TAG) 
							{
					            String propertiesname = parser.getName (); 
					            String propertiesns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (propertiesns)) 
					            { 
						            if (propertiesname.equals ("property")) 
						            { 
						                Property item = null; 
						                item = getFactory ().newProperty ();
						                read (parser, item); 
						                object.addProperty (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        propertiesevent = parser.next (); 
					    } 
					} 
					else if (name.equals ("desc")) 
					{ 
					    int descsevent = parser.next ();
					    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
					    	descsevent = parser.next ();
					    
					    while (descsevent != XmlPullParser.END_TAG)
					    {
					        if (descsevent == XmlPullParser.START_TAG) 
							{
					            String descsname = parser.getName (); 
					            String descsns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
					            { 
						            if (descsname.equals ("mimedesc")) 
						            { 
						                Desc item = null; 
						                item = getFactory ().newDesc ();
						                read (parser, item); 
						                object.addDesc (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        descsevent = parser.next (); 
					    } 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a target whose only data besides id and restriction id is its text content, found with
     * the same forward scan for text used by the VName overload.
     */
    protected void read  ( XmlPullParser parser,  Target object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
            } 
        } 
  
        int  event = parser.next (); 
        while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
        	event = parser.next ();
        
        // A target without text never reaches setContent, so its content stays whatever the
        // factory's new object held.
        if  (event == XmlPullParser.TEXT)
        { 
            String content = parser.getText ();
            object.setContent (content); 
            
            while (event != XmlPullParser.END_TAG)
            	event = parser.next ();
        } 
    } 

    /**
     * Reads a property: type, flag, container, name and range attributes, then constant and
     * calculate children and a desc wrapper of mimedesc tags.
     */
    protected void read  ( XmlPullParser parser,  Property object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                // The four flags invisible, inheritable, fixed and readonly go through
                // Boolean.valueOf, so any value other than a case-insensitive true sets false,
                // while an absent attribute leaves the matching setter uncalled.
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
                else if (name.equals ("invisible")) 
                    object.setInvisible (Boolean.valueOf (value).booleanValue ());
                else if (name.equals ("inheritable")) 
                    object.setInheritable (Boolean.valueOf (value).booleanValue ()); 
                else if (name.equals ("fixed")) 
                    object.setFixed (Boolean.valueOf (value).booleanValue ()); 
                else if (name.equals ("readonly")) 
                    object.setReadonly (Boolean.valueOf (value).booleanValue ()); 
                else if (name.equals ("container")) 
                    object.setContainer (PooledString.pool (value)); 
                else if (name.equals ("name")) 
                    object.setName  (PooledString.pool (value)); 
                else if (name.equals ("range")) 
                    object.setRange (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					if (name.equals ("constant")) 
					{ 
					    // Constant and calculate are direct children here, with no wrapper tag;
					    // each is added only after being read up to its own end tag.
					    Constant item = getFactory ().newConstant ();
					    read (parser, item); 
					    object.addConstant (item); 
					} 
					else if (name.equals ("calculate")) 
					{ 
					    Calculate item = getFactory ().newCalculate ();
					    read (parser, item); 
					    object.addCalculate (item); 
					} 
					else if (name.equals ("desc")) 
					{ 
					    int descsevent = parser.next ();
					    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
					    	descsevent = parser.next ();
					    
					    while (descsevent != XmlPullParser.END_TAG)
					    {
					        if (descsevent == XmlPullParser.START_TAG) 
							{
					            String descsname = parser.getName (); 
					            String descsns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
					            { 
						            if (descsname.equals ("mimedesc")) 
						            { 
						                Desc item = null; 
						                item = getFactory ().newDesc ();
						                read (parser, item); 
						                object.addDesc (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        descsevent = parser.next (); 
					    } 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a constant value: id, restriction id and type attributes plus its text content.
     */
    protected void read  ( XmlPullParser parser,  Constant object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next (); 
        while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
        	event = parser.next ();
        
        // The text is passed to setContent as the parser returned it; only the type attribute is
        // pooled for a constant.
        if  (event == XmlPullParser.TEXT)
        { 
            String content = parser.getText ();
            object.setContent (content); 
            
            while (event != XmlPullParser.END_TAG)
            	event = parser.next ();
        } 
    } 

    /**
     * Reads a calculation: id, restriction id and type attributes, then script children and a desc
     * wrapper; no text of its own is read.
     */
    protected void read  ( XmlPullParser parser,  Calculate object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next ();
        
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next ();
        
        while (event != XmlPullParser.END_TAG)
        {
			if (event == XmlPullParser.START_TAG) 
			{
	            String name = parser.getName (); 
	            String ns = parser.getNamespace (); 
	            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
	            { 
					if (name.equals ("script")) 
					{ 
					    Script item = null; 
					    item = getFactory ().newScript (); 
					    read (parser, item); 
					    object.addScript (item); 
					} 
					else if (name.equals ("desc")) 
					{ 
					    int descsevent = parser.next ();
					    while (descsevent != XmlPullParser.START_TAG && descsevent != XmlPullParser.END_TAG)
					    	descsevent = parser.next ();
					    
					    while (descsevent != XmlPullParser.END_TAG)
					    {
					        if (descsevent == XmlPullParser.START_TAG) 
							{
					            String descsname = parser.getName (); 
					            String descsns = parser.getNamespace (); 
					            if ("http://www.pure-systems.com/consul/model".equals (descsns)) 
					            { 
						            if (descsname.equals ("mimedesc")) 
						            { 
						                Desc item = null; 
						                item = getFactory ().newDesc ();
						                read (parser, item); 
						                object.addDesc (item); 
						            } 
						            else 
						            readUnknownTag (parser);
					            } 
							} 
					        
					        descsevent = parser.next (); 
					    } 
					} 
					else 
					readUnknownTag (parser);
	            } 
			} 
	        
            event = parser.next (); 
        } 
    } 

    /**
     * Reads a script: id, restriction id, language and type attributes plus its text content.
     */
    protected void read  ( XmlPullParser parser,  Script object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("language")) 
                    object.setLanguage (PooledString.pool (value)); 
                else if (name.equals ("type")) 
                    object.setType (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next (); 
        while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
        	event = parser.next ();
        
        if  (event == XmlPullParser.TEXT)
        { 
            String content = parser.getText ();
            // Unlike the other text readers, script text goes through PooledModelString.pool
            // together with the result of getModelContainer instead of being passed to setContent
            // as read.
            object.setContent (PooledModelString.pool (getModelContainer (), content)); 
            
            while (event != XmlPullParser.END_TAG)
            	event = parser.next ();
        } 
    } 

    /**
     * Reads a description from its mimetype, lang and encoding attributes and its text; it is
     * filled the same way whether it is reached through a desc wrapper or as the root tag of
     * readOn or read.
     */
    protected void read  ( XmlPullParser parser,  Desc object  ) throws Exception 
    { 

        int count = parser.getAttributeCount (); 
        for (int i = 0; i < count; i++) 
        { 
            String name = parser.getAttributeName (i); 
            String value = parser.getAttributeValue (i); 
            String ns = parser.getAttributeNamespace (i); 
            if ("http://www.pure-systems.com/consul/model".equals (ns)) 
            { 
                if (name.equals ("id")) 
                    object.setID (new ID (value)); 
                else if (name.equals ("restriction")) 
                    object.setRestrictionID (new ID (value)); 
                else if (name.equals ("mimetype")) 
                    object.setMimeType (PooledString.pool (value)); 
                else if (name.equals ("lang")) 
                    object.setLang (PooledString.pool (value)); 
                else if (name.equals ("encoding"))
                    object.setEncoding (PooledString.pool (value)); 
            } 
        } 
  
        int  event = parser.next (); 
        while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
        	event = parser.next ();
        
        if  (event == XmlPullParser.TEXT)
        { 
            String content = parser.getText ();
            object.setContent (content); 
            
            while (event != XmlPullParser.END_TAG)
            	event = parser.next ();
        } 
    } 

    /**
     * Set by every constructor and cleared at the end of each readOn or read call, so a null value
     * means this reader has already been used.
     */
    private XmlPullParser m_Parser = null;
    /**
     * Once non-null it is never replaced: it is set by a constructor, by initFactory or by
     * getFactory, and then shared by every nested read.
     */
    private ModelFactory m_Factory = null;
    /**
     * The stream given to the constructor, and whether this reader opened it and closes it after
     * the read.
     */
    private InputStream m_Stream = null;
    private boolean m_CloseStream = false;

}
