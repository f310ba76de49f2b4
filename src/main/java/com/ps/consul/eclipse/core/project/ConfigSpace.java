/*
 * Holds a configuration space XML document that is backed either by a local file or by a remote
 * entry, and that is parsed through the base-class stream constructor from existing content or
 * from freshly generated content. A lookup element carries global properties and a relation of
 * used-model references. Each reference is its own element: its name stores the model ID, its
 * properties store the type and URL, and a target "./<referenceID>" links it into the relation.
 * Environment objects for evaluation are built from the global properties plus every used
 * reference. A creation timestamp taken at load lets isUpToDate detect later changes, and write
 * sends the serialized XML back to the entry or the file.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.model.LookUpDirectory;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLDateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Whether the space counts as local or remote depends only on whether a remote entry is set, so a
 * file is not consulted by isLocal or isRemote.
 */
public class ConfigSpace extends ConfigSpaceBase
{
    /**
     * Set only through setConfigSpaceFile; used for the name, for writes and for timestamps when
     * no remote entry is set.
     */
    private File m_File = null;
    /**
     * A non-null value makes this space remote for every check in this class.
     */
    private RemoteEntry m_RemoteEntry = null;
	/**
	 * Baseline time of the loaded content, taken from the entry's "ps:Changed" property or from
	 * the file's last-modified time; isUpToDate compares against it.
	 */
	private Date m_Creation = null;

	/**
	 * A local file gives the name of its parent directory, so ".../myspace/space.xml" yields
	 * "myspace". A remote entry gives the entry's filename, and with neither set the result is "".
	 */
	public String getName()
    {
        if((isLocal() == true) && (getConfigSpaceFile() != null)) return getConfigSpaceFile().getParentFile().getName();
        else if(getConfigSpaceEntry() != null) return getConfigSpaceEntry().getFilename();
        else return "";
    }

    /**
     * A non-null entry overwrites the creation time, even with null when the entry has no parsable
     * date. A null entry keeps the previous time.
     */
    protected void setConfigSpaceEntry(RemoteEntry csentry)
    {
        if(csentry != null) m_Creation = getDateFromEntry(csentry);

        m_RemoteEntry = csentry;
    }

    public RemoteEntry getConfigSpaceEntry()
    {
        return m_RemoteEntry;
    }

    /**
     * Precondition: csfile is non-null whenever no creation time is set yet, because lastModified
     * is called on it. A time already taken from a remote entry is kept.
     */
    protected void setConfigSpaceFile(File csfile)
    {
        if(m_Creation == null) m_Creation = new Date(csfile.lastModified());
        m_File = csfile;
    }

    public File getConfigSpaceFile()
    {
        return m_File;
    }

    /**
     * Exact complement of isRemote.
     */
    public boolean isLocal()
    {
        if (getConfigSpaceEntry() == null) return true;
        else return false;
    }

    public boolean isRemote()
    {
        if(getConfigSpaceEntry() != null) return true;
        else return false;
    }

    public ConfigSpace(Document doc)
    {
        super(doc);
    }

    public ConfigSpace(Node node)
    {
        super(node);
    }

    public ConfigSpace(InputStream stream) throws ParserConfigurationException, SAXException, IOException
    {
        super(stream);
    }

    /**
     * When create is false the file's existing XML is parsed. When it is true, default content is
     * parsed instead and the file's contents are not read. In both cases the file is recorded only
     * after the base constructor has parsed the stream, so a later write targets it.
     */
    public ConfigSpace(File file, boolean create) throws ParserConfigurationException, SAXException, IOException
    {
        super(create != true ? read(file) : create(file));

        setConfigSpaceFile(file);
    }

    /**
     * Throws FileNotFoundException when the file is missing, before any parsing starts. The
     * returned stream is handed straight to the base constructor.
     */
    private static InputStream read(File file) throws FileNotFoundException
    {
        InputStream stream = new FileInputStream(file);

        return stream;
    }

    /**
     * Serializes the default document into memory and wraps the bytes as a stream, so new content
     * goes through the same parsing path as content read from a file.
     */
    private static InputStream create(File file) throws ParserConfigurationException, IOException
    {
        DocumentEx consulmodel = createContent();			

        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();	
        consulmodel.save(tmpOutput);
        byte[] bytes = tmpOutput.toByteArray();
        tmpOutput.close();			

        return new ByteArrayInputStream(bytes);	
    }

    /**
     * Same choice as the file constructor, but the XML comes from the entry's stored configuration
     * string, and the entry becomes the remote backing.
     */
    public ConfigSpace(RemoteEntry csentry, boolean create) throws ParserConfigurationException, SAXException, IOException
    {
        super(create != true ? read(csentry) : create(csentry));

        setConfigSpaceEntry(csentry);
    }

    protected static InputStream read(RemoteEntry csentry)
    {
        // String.getBytes() without an argument encodes with the platform default charset.
        byte[] bytes = csentry.getConfigSpaceConfig().getBytes();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);

        return in;
    }

    /**
     * Builds the same default content as the file variant, serialized to bytes in memory.
     */
    protected static InputStream create(RemoteEntry csentry) throws ParserConfigurationException, IOException
    {
        DocumentEx consulmodel = createContent();			

        ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();	
        consulmodel.save(tmpOutput);	
        byte[] bytes = tmpOutput.toByteArray();
        tmpOutput.close();			

        return new ByteArrayInputStream(bytes);	
    }

    /**
     * In the remote case the serialized XML replaces the entry's configuration string, and nothing
     * goes to a file. In the local case writeTo receives the recorded file, which may be null.
     */
    public void write() throws TransformerException, IOException, CoreException
    {
        if(isRemote()) 
        {
            StringBuffer sb = new StringBuffer();                   
            toXMLString(sb, "UTF-8");
            String s = sb.toString();
            getConfigSpaceEntry().setConfigSpaceConfig(s);
        }
        else
        {
            writeTo(getConfigSpaceFile());
        }
    }

    protected void writeTo(File file) throws CoreException, TransformerException, IOException
    {
        // A null file makes the write a silent no-op.
        if(file != null)
        {
            StringBuffer sb = new StringBuffer();                   

            toXMLString(sb, "UTF-8");

            String s = sb.toString();

            // The bytes are encoded as UTF-8 to match the encoding name passed to toXMLString.
            FileSystem.write(file, s.getBytes("UTF-8"));
        }
    }

    /**
     * Creates a new reference element with a fresh ID. The element's name holds the model ID, and
     * its properties hold the model type and the URL. The element is added before a target
     * "./<newID>" is appended to the relation of reltype. Returns the new reference ID, or null
     * when the document check fails. modelurl must be non-null.
     */
    private ID addModel(ID modelid, String modeltype, URL modelurl, String reltype, String elemtype)
    {
        ID id = new ID();

        if(checkValidDocument() == false) return null;

        Element lookup = getLookup();
        Relation relation = findRelationByType(CS_LOOKUP_MODELRELCLASS, reltype, lookup);

        // element
        Element element = new Element();
        element.setID(id);
        element.setName(modelid.toString());
        element.setKlass(CS_MODELELEM_CLASS_MODEL);
        element.setType(elemtype);
        addElement(element);

        // element properties
        setProperty(element, CS_MODELELEM_PROPNAME_TYPE, CS_MODELELEM_PROPTYPE_TYPE, modeltype);
        setProperty(element, CS_MODELELEM_PROPNAME_URL, CS_MODELELEM_PROPTYPE_URL, modelurl.toString());

        // links
        Target target = new Target();
        target.setContent("./" + id.toString());

        relation.addTarget(target);

        return id;
    }

    /**
     * Nothing here checks for an existing reference, so adding the same model twice creates two
     * separate reference elements.
     */
    public ID addUsedModel(ID modelid, String modeltype, URL modelurl)
    {
        ID id = addModel(modelid, modeltype, modelurl, CS_LOOKUP_USEDMODELREL, CS_MODELELEM_TYPE_USED);
        return id;
    }

    protected void removeModel(ID id, String reltype)
    {
        if(checkValidDocument() == false) return;

        Element lookup = getLookup();
        Relation relation = findRelationByType(CS_LOOKUP_MODELRELCLASS, reltype, lookup);

        // The targets are copied first so that remTarget can change the relation while this loop
        // walks the copy. Every target matching "./<id>" is removed, not only the first.
        List<IPVTarget> targets = new ArrayList<IPVTarget>(relation.getTargetList());
        Iterator<IPVTarget>  idx = targets.iterator();

        while(idx.hasNext())
        {
            Target t = (Target)idx.next();			

            if(t.getContent().equals("./" + id.toString()))
            {
                relation.remTarget(t);
            }
        }

        // The element is removed only if it still exists, so calling this for an unknown ID
        // removes nothing.
        if(hasElementWithID(id))
        {
            remElement(getElementWithID(id));
        }
    }

    public void removeUsedModel(ID id)
    {
        if(id == null) return;

        removeModel(id, ConfigSpace.CS_LOOKUP_USEDMODELREL);
    }

    /**
     * Writes to the element found by the root elements ID, whereas the getters and unsetProperty
     * use getLookup().
     */
    public void setProperty(String name, String type, String value)
    {
        if(checkValidDocument() == false) return;

        Element lookup = (Element)getElementWithID(getElementsRootID());

        setProperty(lookup, name, type, value);
    }

    /**
     * 
     * @deprecated
     * @param name
     * @param type
     * @return
     */
    @Deprecated
    public String getProperty(String name, String type)
    {            
        return getProperty(name);
    }
    
    /**
     * Never returns null: an invalid document or a missing property both give "".
     */
    public String getProperty(String name)
    {
        String value = "";

        if(checkValidDocument() == false) return value;

        Element lookup = getLookup();

        value = getValueOfProperty(lookup, name);

        return value == null ? "" : value;
    }
    
    /**
     * @deprecated
     * @param name
     * @param type
     */
    @Deprecated
    public void unsetProperty(String name, String type)
    {    
        unsetProperty(name);
    }
    
    public void unsetProperty(String name)
    {
        if((name == null) || (checkValidDocument() == false)) return;

        Element lookup = getLookup();

        unsetProperty(lookup, name);			
    }

    /**
     * Any null argument, or a failed document check for id, makes this a silent no-op.
     */
    public void setModelProperty(ID id, String name, String type, String value)
    {
        if((id == null) || (name == null) || (type == null) || (value == null)) return; 
        if(checkValidDocument(id) == false) return;

        Element element = (Element)getElementWithID(id);            
        setProperty(element, name, type, value);
    }

    public String getModelProperty(ID id, String name)
    {
        return getModelProperty(id, name, "");
    }

    /**
     * Returns defvalue when id or name is null, when the check for id fails, or when the property
     * is absent. For example, with no rank property set, setLocalEnvironmentProperties passes "1"
     * and gets "1".
     */
    public String getModelProperty(ID id, String name, String defvalue)
    {
        String result = defvalue;
        if((id != null) && (name != null) && (checkValidDocument(id))) 
        {
            Element element = (Element)getElementWithID(id);            

            String value = getValueOfProperty(element, name); 

            if (value != null) 
            {
                result = value;
            }
        }

        return result;
    }

    /**
     * Maps the model's ID to its reference element by a linear search over the used references. A
     * model with no reference yields defvalue. The model must be non-null.
     */
    public String getModelProperty(IPVModel model, String name, String defvalue)
    {
        String result = defvalue;
        ID rid = getReferenceForModel(model.getID());
        
        if (rid != null) 
        {
            result = getModelProperty(rid, name, defvalue);
        }
        
        return result;
    }

    /**
     * Returns the first reference whose stored model ID equals mid, or null when none matches.
     */
    protected ID getReferenceForModel(ID mid)
    {      
        for(ID id: getUsedModelReferenceIDs()) 
        {
            if(getModelID(id).equals(mid)) 
            {
                return id;                
            }
        }

        return null;
    }

    /**
     * Returns "" when the check fails or when the type property is missing.
     */
    public String getModelType(ID id)
    {
        String type = "";

        if(checkValidDocument(id) == false) return type;

        Element element = (Element)getElementWithID(id);            

        type = getValueOfProperty(element, ConfigSpace.CS_MODELELEM_PROPNAME_TYPE); 

        return type == null ? "" : type;
    }

    /**
     * The model ID is read back from the element name that addModel set from modelid.toString(),
     * and it is parsed into a new ID object. Returns null when the check fails.
     */
    public ID getModelID(ID id)
    {
        ID mid = null;

        if(checkValidDocument(id) == false) return mid;

        Element element = (Element)getElementWithID(id);

        return new ID(element.getName());
    }

    /**
     * 
     * @deprecated
     * @param id
     * @param name
     * @param type
     */
    @Deprecated
    public void unsetModelProperty(ID id, String name, String type)
    {
        unsetModelProperty(id, name);
    }
    
    /**
     * Null arguments or a failed check make this a no-op.
     */
    public void unsetModelProperty(ID id, String name)
    {
        if((id == null) || (name == null)) return;
        if(checkValidDocument(id) == false) return;

        Element element = (Element)getElementWithID(id);            

        unsetProperty(element, name);
    }

    /**
     * 
     * @param url Model URL to check for pvrm scheme and correct configuration @see URL
     * @return
     */
    private URL correctModelURL(URL url)
    {
        URL correctedURL = url;

        RemoteEntry entry = getConfigSpaceEntry();
        if(url != null && entry != null && entry.getProject() != null && entry.getProject().getCoreUrl() != null)
        {
            URL coreURL = entry.getProject().getCoreUrl();
            String coreHost = coreURL.getHost();
            int corePort = coreURL.getPort();
            String prjRev = entry.getProject().getRevision();

            String host = url.getHost();
            int port = url.getPort();
            // getFile() keeps any query part together with the path.
            String path = url.getFile();

            if(prjRev != null && prjRev.equals("") == false) path += "#" + prjRev;

            // Both branches of this line and the next yield the core URL's host and port,
            // including when the model URL has no host.
            host = (host != null && host.equals(coreHost)) ? host : coreHost;
            port = (port != corePort) ? corePort : port;

            try
            {                 
                // Passing the handler lets the URL be built for the pvrm scheme without a globally
                // registered protocol handler.
                correctedURL = new URL("pvrm", host, port, path, new RemoteModelURLHandler());
            }
            catch (MalformedURLException e)
            {
                // Ignore.
            } 

        }

        return correctedURL;
    }

    /**
     * Reads the stored URL string. For pvrm, the URL is rebuilt with the remote handler and then
     * corrected against the project. Other schemes are converted directly. An empty or missing
     * property, bad syntax, or a string without a scheme gives null: getScheme() is then null, and
     * the resulting exception is caught here.
     */
    public URL getModelUrl(ID id)
    {
        if(id == null) return null;
        URL url = null;

        String urlstring = getModelProperty(id, ConfigSpace.CS_MODELELEM_PROPNAME_URL);

        try
        {
            if ((urlstring != null) && (urlstring.length() > 0)) 
            {
                URI uri = new URI(urlstring);

                if(uri.getScheme().equals("pvrm")) // TODO: use constant fot scheme
                {                    
                    url = new URL("pvrm", uri.getHost(), uri.getPort(), uri.getPath(), new RemoteModelURLHandler()); // TODO: use constant fot scheme
                    url = correctModelURL(url);
                }
                else
                {
                    url = uri.toURL();
                }
            }
        }
        catch (Exception e)
        {
            // Ignore.
        }

        return url;
    }

    /**
     * Resolves each lookup entry of the given relation type to a local element and collects the
     * element IDs in entry order. Entries that do not resolve are skipped, and a missing lookup
     * gives an empty array.
     */
    protected ID[] getModelReferenceIDs(String reltype, String elemtype)
    {
        Vector<ID> ids = new Vector<ID>();

        Element lookup = getLookup();
        // Starts empty so that the loop below does nothing when there is no lookup element; the
        // loop also tolerates a null result.
        String entries[] = new String[]{}; 

        if(lookup != null)
        {
            entries = LookUpDirectory.getEntriesByType(lookup, ConfigSpace.CS_LOOKUP_MODELRELCLASS, reltype);
        }

        for(int i = 0; ((entries != null) && (i < entries.length)); i ++)
        {
            Element element = (Element)TargetResolver.resolveLocal(this, entries[i]);

            if(element != null)
            {                
                ID id = element.getID();
                ids.add(id);
            }           
        }

        return ids.toArray(new ID[ids.size()]);
    }

    public ID[] getUsedModelReferenceIDs()
    {
        return getModelReferenceIDs(ConfigSpace.CS_LOOKUP_USEDMODELREL, ConfigSpace.CS_MODELELEM_TYPE_USED);
    }

    /**
     * The result is parallel to the reference IDs. A slot holds null when that reference's URL is
     * missing or cannot be parsed.
     */
    private URL[] getModelUrls(String reltype, String elemtype)
    {
        ID ids[] = getModelReferenceIDs(reltype, elemtype);

        URL urls[] = new URL[ids.length];

        for(int i = 0; i < ids.length; i ++) urls[i] = getModelUrl(ids[i]);

        return urls;
    }

    public URL[] getUsedModelUrls()
    {
        return getModelUrls(ConfigSpace.CS_LOOKUP_USEDMODELREL, ConfigSpace.CS_MODELELEM_TYPE_USED);
    }

    /**
     * Replaces each reference ID in place with its stored model ID, keeping the order. A slot can
     * be null when the check for that reference fails.
     */
    public ID[] getUsedModelIDs()
    {
        ID ids[] = getUsedModelReferenceIDs();

        for(int i = 0; i < ids.length; i ++)
        {
            ids[i] = getModelID(ids[i]);
        }
        return ids;
    }

    /**
     * A local space always gives an empty array; only a remote entry supplies variant model URLs.
     */
    public URL[] getVariantModelUrls()
    {
        URL res[] = new URL[] {};

        if(isRemote()) res = getConfigSpaceEntry().getVariantModelUrls();

        return res;
    }


    /**
	 * @deprecated
	 * @param mid
	 * @param url
	 * @param type
	 * @param state
	 * @return
	 */
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String type, String state)
    {
		return createEnvironment(mid, url, type, state, false);
	}
	
	/**
	 * @deprecated use {@link #createEnvironment(com.ps.consul.eclipse.core.model.IPVVariantModel)}.
	 * @param mid
	 * @param url
	 * @param type
	 * @param state
	 * @param moduleconfig
	 * @return
	 */
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String type, String state, boolean moduleconfig)
    {
		return createEnvironment(mid, url, null, type, state, moduleconfig);
	}
	
	/**
	 * @deprecated
	 * @param mid
	 * @param url
	 * @param variant
	 * @param type
	 * @param state
	 * @param moduleconfig
	 * @return
	 */
	@Deprecated
	public Node createEnvironment(ID mid, URL url, String variant, String type, String state, boolean moduleconfig)
    {
        // Builds an environment keyed by mid. The given model is added first, then the global
        // properties when a variant is given, then every used model. The result is serialized into
        // a new document, whose root node is returned. url must be non-null.
        Node node = null;
        
        Environment environment = new Environment(mid);
        
        environment.addModel(mid);
        environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
        environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));
        environment.addProperty(mid, Environment.PROPERTY_STATE, state);
        
        if (variant != null)
        {
        	setGlobalEnvironmentProperties(environment, variant);
        }
        
        setEnvironmentModels(environment);
        
        DocumentEx doc = createDocument();
        environment.toXML(doc.getDoc());
        
        node = doc.getRootNode();
        
        return node;
    }
    
    
    /**
     * A null model gives a null environment. Otherwise the model's name serves as the variant for
     * the global properties.
     */
    public Environment createEnvironment(IPVVariantModel model) 
    {
    	Environment environment = null;
    	
    	if (model != null)
    	{    	
			environment = new Environment(model);
   				
			setGlobalEnvironmentProperties(environment, model.getName());
			setEnvironmentModels(environment);
    	}
		
    	return environment;
	}   
    
    /**
     * Sets models to environment.
     * 
     * @param environment
     */
    private void setEnvironmentModels(Environment environment) 
    {
    	// Models are added in the order of the used references in the lookup relation.
    	ID usedModels[] = getUsedModelReferenceIDs();
        for(int i = 0; i < usedModels.length; i++) 
        {
            ID used = usedModels[i];
            createUsedEnvironmentModel(environment, used);
        }
	}

    /**
     * Creates model in environment. Model is marked as 'Used' and its properties are also set in environment.
     * 
     * @param environment
     * @param used
     */
	private void createUsedEnvironmentModel(Environment environment, ID used) 
	{
		// A null ID, type or URL (for example, an unparsable URL) makes _createEnvironmentModel
		// skip the model. The local properties below are still added under the model ID.
		ID id = getModelID(used);
        String type = getModelType(used);
        URL url = getModelUrl(used);
        
        // create model of type used
        _createEnvironmentModel(environment, id, url, type, ConfigSpace.CS_MODELELEM_TYPE_USED);
        
        // Runs after the model entry so the rank, variation type and default attach to the same
        // model ID.
        setLocalEnvironmentProperties(environment, used);
	}

	/**
	 * Sets properties specific only to one model. In this case only to 'used'
	 * 
	 * @param environment
	 * @param used
	 */
	private void setLocalEnvironmentProperties(Environment environment, ID used) 
	{
		// Each of the three values falls back to a fixed default when unset: rank "1", variation
		// type "ps:mandatory", default "on".
		ID id = getModelID(used);
		
		if (id != null)
        {
			// the case of ID == null should be impossible
	        
	        // environment specific variables (model rank, variation type, default value)
	        String value = getModelProperty(used, ConfigSpace.CS_MODELELEM_PROPNAME_RANK, "1");
	        environment.addProperty(id, Environment.PROPERTY_RANK, value);
	        
	        value = getModelProperty(used, ConfigSpace.CS_MODELELEM_PROPNAME_VARTYPE, "ps:mandatory");
	        environment.addProperty(id, Environment.PROPERTY_VARIATIONTYPE, value);
	        
	        value = getModelProperty(used, ConfigSpace.CS_MODELELEM_PROPNAME_DEFAULT, "on");
	        environment.addProperty(id, Environment.PROPERTY_DEFAULT, value);
        }
	}
    
    /**
     * Creates environment without models. It is supposed to create models separately.
     * 
     * @deprecated
     * @param mid
     * @param variant
     * @param moduleconfig
     * @return
	 */
	@Deprecated
	public Node createEnvironmentWithoutModels(ID mid, String variant, boolean moduleconfig)
    {
        // Only global properties are added; models are expected to be added to this environment
        // later by the caller.
        Node node = null;
        
        Environment environment = new Environment(mid);
        setGlobalEnvironmentProperties(environment, variant);
        
        DocumentEx doc = createDocument();
        environment.toXML(doc.getDoc());
        
        node = doc.getRootNode();
        
        return node;
    }
	
	/**
	 * The model must be non-null: both its name and its ID are read without a check.
	 */
	public Environment createEnvironmentWithoutModels(IPVVariantModel model)
	{
		String variant = model.getName();
		
		Environment result = new Environment(model.getID());			
		setGlobalEnvironmentProperties(result, variant);
		
		return result;
	}
	
	/**
	 * Same as the variant-model overload, but for a result model.
	 */
	public Environment createEnvironmentWithoutModels(VariantResultModel model)
	{
		String variant = model.getName();
		
		Environment result = new Environment(model.getID());			
		setGlobalEnvironmentProperties(result, variant);
		
		return result;
	}

	/**
	 * Reads global environment properties (input, output, modulebase, variant) from configuration and sets them
	 * to environment.
	 * 
	 * @param environment
	 * @param variant
	 */
	protected void setGlobalEnvironmentProperties(Environment environment, String variant) 
	{	
		// getProperty returns "" for missing properties, so unset input, output and module base
		// are simply not added.
		String input = getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_INPUT);
		if (input != null && !"".equals(input))
        {
            environment.addProperty(Environment.PROPERTY_INPUT, input);
        }
        String output = getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_OUTPUT);
        if (output != null && !"".equals(output))
        {
        	environment.addProperty(Environment.PROPERTY_OUTPUT, output);
        }
        String modulebase = getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_MODULEBASE);
        if (modulebase != null && !"".equals(modulebase))
        {
        	environment.addProperty(Environment.PROPERTY_MODULEBASE, modulebase);
        }
       
        // environment specific
        if (variant != null && !"".equals(variant)) 
        {
        	// The variant name is stored twice, both as the variant and as the variants path.
        	environment.addProperty(Environment.PROPERTY_VARIANT, variant);
        	environment.addProperty(Environment.PROPERTY_VARIANTS_PATH, variant);
        }
	}
    
    /**
	 * @param doc
	 * @param name
	 * @param value
	 * @return
	 */
	public static Node createEnvironmentProperty(Document doc, String name, String value)
    {
        // Returns null when name or value is null. The created element is not attached to doc; the
        // caller must insert it.
        Node property = null;

        if((name != null) && (value != null))
        {
            property = doc.createElement(PROPERTY);
            
            NodeEx.setAttribute (property, PROPERTY_NAME, name);        
            NodeEx.setContent (property, value);
        }

        return property;
    }

    /**
     * @param doc
     * @param mid
     * @param url
     * @param type
     * @param state
     * @return
	 * @deprecated
	 */
	@Deprecated
	public static Node createEnvironmentModel(Document doc, ID mid, URL url, String type, String state)
    {
		// Builds a temporary single-model environment and serializes it into a separate document.
		// The first child of that document's root is then deep-imported, so the returned node
		// belongs to doc but is not yet inserted.
		Environment environment = new Environment(mid);
		
		environment.addModel(mid);
	    environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
	    environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));	    
	    environment.addProperty(mid, Environment.PROPERTY_STATE, state);
	    
	    DocumentEx tmp = createDocument();
		environment.toXML(tmp.getDoc());
		
        return doc.importNode(tmp.getRootNode().getFirstChild(), true);
    }
	
	/**
     * Creates model in environment, together with all its properties.
     * 
     * @param environment
     * @param mid
     * @param url
     * @param type
     * @param state
	 */
	private static void _createEnvironmentModel(Environment environment, ID mid, URL url, String type, String state)
    {	        
	        // Any null argument makes this a silent no-op, so no partial model entry is created.
	        if (mid != null && type != null && url != null && state != null)
	        {
	        	// model name and type
	        	environment.addModel(mid);
	    	    environment.addProperty(mid, Environment.PROPERTY_URL, url.toString());
	    	    environment.addProperty(mid, Environment.PROPERTY_TYPE, adaptModelType(type));	    
	    	    environment.addProperty(mid, Environment.PROPERTY_STATE, state);
	    	    
	        }
    }
    
    /**
	 * Adapt model types to the "ps:" namespace.
	 * If the default types in configuration space
	 * will be modified then this place must be modified.
	 * 
     * @param type - fm, ccfm, vdm or other
     * @return type 
     */
    private static String adaptModelType(String type) 
    {
        // "fm", "ccfm" and "vdm" gain the "ps:" prefix, so "fm" becomes "ps:fm". Any other value,
        // including null, is returned unchanged.
        String res = type;
        
        if ("fm".equals(type))
        {
            res = "ps:fm";
        }
        else if ("ccfm".equals(type))
        {
            res = "ps:ccfm";
        }
        else if ("vdm".equals(type))
        {
            res = "ps:vdm";
        }
        
        return res;
    }

    public boolean isUpToDate()
    {
    	// A remote entry takes precedence over the file as the source of the current modification
    	// time.
    	Date modify = null;
    	
    	if (m_RemoteEntry != null) modify = getDateFromEntry(m_RemoteEntry);
    	else if (m_File != null) modify = new Date(m_File.lastModified());
    	
        // No known modification time counts as up to date. With a modification time, both a
        // missing creation time and a modification later than creation count as stale; for
        // example, created at 10:00 and modified at 10:05 gives false.
        return (modify != null) ? (m_Creation != null && !modify.after(m_Creation)) : true;
    }
    
    private Date getDateFromEntry(RemoteEntry entry)
    {
        // Returns null when the "ps:Changed" property is absent. A parse failure is logged and
        // also gives null.
        String datestr = ModelLogic.getPropertyValue(entry, "ps:Changed", null);
        if(datestr != null)
        {
            try
            {
                return XMLDateFormat.parseDateTime(datestr);
            }
            catch(ParseException e)
            {
                Logger.log(e);
            }
        }
        
        return null;
    }
}
