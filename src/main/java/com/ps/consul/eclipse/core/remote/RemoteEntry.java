package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.xml.ID;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * The RemoteEntry represents an entry in the remote model manager without any
 * mapping to the corresponding project in the Workspace.
 */
public class RemoteEntry extends Element
{
  /**
   * Creates an empty remote entry.
   */
  public RemoteEntry()
  {
  }

  /**
   * Creates a remote entry represented by data object.
   * 
   * @param entry
   *          Data of the remote entry.
   * 
   */
  public RemoteEntry(IPVElement entry)
  {
    super(entry);
  }

  /**
   * Returns the unique factory instance for this class.
   * 
   * @return The factory for entries of remote projects.
   */
  @Override
  public ModelFactory getFactory()
  {
    return RemoteProjectFactory.getInstance();
  }

  // Entry Properties =========================================================

  /**
   * Checks whether the entry is a project.
   * 
   * @return true if this is a project, otherwise false.
   */
  public boolean isProject()
  {
    // getType must not be null here, or this throws a NullPointerException. The same applies to
    // the other type checks.
    return getType().equals("ps:project");
  }

  /**
   * Checks whether the entry a model.
   * 
   * @return true if this is a model, otherwise false.
   */
  public boolean isModel()
  {
    return getType().equals("psprj:model");
  }

  /**
   * Checks whether the entry is a directory.
   * 
   * @return true if this is a directory, otherwise false.
   */
  public boolean isDirectory()
  {
    return getType().equals("psprj:dir");
  }

  /**
   * Checks whether the entry is a configuration space.
   * 
   * @return true if this is a configuration space, otherwise false.
   */
  public boolean isConfigSpace()
  {
    return getType().equals("psprj:configspace");
  }
  
  /**
   * Returns "" when the property or its first constant is missing.
   */
  public String getConfigSpaceConfig()
  {
    String result ="";
    
    IPVProperty property = getPropertyWithName("configspace");
    
    if (property != null)
    {
      IPVConstant pc = property.getFirstConstant();
      if (pc != null)
        result =  pc.getValue();
    }
    
    return result;
  }
  
  /**
   * The value is written to the element returned by changeElement, not to this entry, and is
   * applied by perform.
   */
  public void setConfigSpaceConfig(String config) throws CoreException
  {
    ModelOperation op = new ModelOperation(getProject());
    Element ce = op.changeElement(this);
    setPropertyConstant(ce, "configspace", "ps:string", config);
    op.perform();
  }
  
  /**
   * Creates the fixed property and its constant if they are missing. Only the first constant is
   * set; any further constants stay as they are.
   */
  private void setPropertyConstant(Element e, String name, String type, String value)
  {
    Property prop = (Property) e.getPropertyWithName(name);
    if (prop == null)
    {
      prop = new Property();
      prop.setName(name);
      prop.setType(type);
      prop.setFixed(true);
      e.addProperty(prop);
    }
    
    Constant cons = (Constant) prop.getFirstConstant();
    if (cons == null)
    {
      cons = new Constant();
      cons.setType(type);
      prop.addConstant(cons);
    }
    
    cons.setContent(value);
  }
  
  
  public String getModuleConfig()
  {
    String result ="";
    
    IPVProperty property = getPropertyWithName("moduleconfig");
    
    if (property != null)
    {
      IPVConstant pc = property.getFirstConstant();
      if (pc != null)
        result =  pc.getValue();
    }
    
    return result;
  }
  
  public void setModuleConfig(String config) throws CoreException
  {
    ModelOperation op = new ModelOperation(getProject());
    Element ce = op.changeElement(this);
    setPropertyConstant(ce, "moduleconfig", "ps:string", config);
    op.perform();
  }
  
  /**
   * Only configuration spaces collect models. Any other entry returns an empty array.
   */
  public URL[] getVariantModelUrls()
  {
    Vector<URL> vec = new Vector<URL>();
    if (isConfigSpace())
    {
      addVariantModels(this, vec);
    }
    return vec.toArray(new URL[vec.size()]);
  }
  
  /**
   * Walks the children in ModelLogic order and descends into directories. Only models of type
   * "ps:vdm" are added. Every child must be a RemoteEntry, or the cast fails. A model without a
   * URL adds a null entry.
   */
  protected void addVariantModels(RemoteEntry folder, Vector<URL> vec)
  {
    for (IPVElement child : ModelLogic.getOrderedChildren(folder))
    {
      RemoteEntry re = (RemoteEntry) child;
      if (re.isModel() && re.getModelType().equals("ps:vdm"))
      {
        vec.add(re.getModelUrl());
      }
      else if (re.isDirectory())
      {
        addVariantModels(re, vec);
      }
    }
  }

  /**
   * Gets a revisioned model URI pointing to this remote entry.
   * @return The model URI.
   */
  public URI getModelUri()
  {
    URI uri = null;
    RemoteProject project = getProject();
    // The URI is only built when the entry id, project id and core URL all exist. Otherwise the
    // result is null.
    if (getID() != null && project != null && project.getID()!= null && project.getCoreUrl() != null)
    {
      String scheme = "pvrm";
      String host = project.getCoreUrl().getHost();
      int port = project.getCoreUrl().getPort();
      ID pid = project.getID();
      ID id = getID();
      
      try
      {
        String path = "/" + pid + "/" +id; //$NON-NLS-1$ //$NON-NLS-2$
        // With entry id E, project id P and revision 3, the path is "/P/E#3". The multi-argument
        // URI constructor quotes the "#" inside the path.
        if (getProject().getRevision() != null)
          path += "#" + getProject().getRevision(); //$NON-NLS-1$
        uri = new URI(scheme, null, host, port, path, null, null);
      }
      catch (URISyntaxException ex)
      {
      }
    }
    
    return uri;
  }
  
  public URL getModelUrl()
  {
    URI uri = getModelUri();
    URL url = null;
    if (uri != null)
    {
      try
      { 
        // getPath returns the decoded path, so a "#revision" is passed on to the URL unquoted.
        // Passing the handler means the "pvrm" protocol need not be registered globally.
        url = new URL("pvrm", uri.getHost(), uri.getPort(), uri.getPath(), new RemoteModelURLHandler());
      }
      catch (MalformedURLException e)
      {
      }
    }
    
    return url;
  }

  /**
   * Retrieves the model type contained in the property "type".
   * 
   * @return The string type name of the remote entry.
   */
  public String getModelType()
  {
    String result = "";
    IPVProperty property = getPropertyWithName("type");
    
    if (property != null)
    {
      IPVConstant pc = property.getFirstConstant();
      if (pc != null)
        result = pc.getValue();
    }
    
    return result;
  }

  /**
   * Retrieves the file name extension matching the model type.
   * 
   * @return The extension including the leading dot, or an empty string.
   */
  public String getModelFilenameExtension()
  {
    String ext = "";
    String type = getModelType();
    
    if (type.equals("ps:fm"))
    {
      ext = ".xfm";
    }
    else if (type.equals("ps:ccfm"))
    {
      ext = ".ccfm";
    }
    // Types other than "ps:fm", "ps:ccfm" and "ps:vdm" give "".
    if (type.equals("ps:vdm"))
    {
      ext = ".vdm";
    }
    
    return ext;
  }

  /**
   * Return the file name of the model. This might not be the internal name, if
   * no filename is set.
   * 
   * @return The filename as seen in the Model Manager.
   */
  public String getFilename()
  {
    String name = "no name";
    IPVProperty prop = getPropertyWithName("filename");
    if (prop != null)
    {
      List<IPVConstant> col = prop.getConstantList();
      // A filename property with zero or several constants yields "no name". Its presence alone
      // prevents the fallback to the visual name.
      if (col != null && col.size() == 1)
      {
        name = col.iterator().next().getValue();
      }
    }
    else if (isModel())
    {
      name = getVName() + getModelFilenameExtension();
    }
    else
    {
      name = getVName();
    }
    
    return name;
  }

  /**
   * The model container of this remote entry must be a RemoteProject.
   * 
   * @return the project where this entry belongs to.
   */
  public RemoteProject getProject()
  {
    // Throws a ClassCastException if the model container is not a RemoteProject.
    return (RemoteProject) getModelContainer();
  }

  // Tree Structure ================================

  /**
   * @return the parent entry or <code>null</code> if the entry does not have a
   *         parent.
   */
  @Override
  public RemoteEntry getParent()
  {
    RemoteEntry entry = null;
    if (getProject() != null)
      entry = getProject().getEntry(getParentID());
    return entry;
  }

  // Pathes and Mappings ================================

  /**
   * Maps a remote entry to a relative directory in the eclipse resource space
   * depending of its type.
   */
  public String getMappedResourceName()
  {
    String resourceName = null;
    if (getProject() != null)
      resourceName = getProject().getMappedResourceName(this);
    return resourceName;
  }

  /**
   * Maps a remote entry to a relative directory in the eclipse resource space
   * depending of its type.
   */
  public String getMappedResourceRelativeName()
  {
    String resourceName = null;
    if (getProject() != null)
      resourceName = getProject().getMappedResourceRelativeName(this);
    return resourceName;
  }

  /**
   * Creates a string path for this entry by concatinating all visual names in a
   * string with each separated by a slash.
   */
  public String getPathString()
  {
    // Prepends parent names until the root entry is reached, and the root's name is included. For
    // root "R", directory "d" and entry "m", the result is "R/d/m". The project and each parent
    // entry must exist.
    StringBuffer sbuf = new StringBuffer(getVName());
    RemoteProject rp = getProject();
    RemoteEntry re = this;
    do
    {
      re = rp.getEntry(re.getParentID());
      sbuf.insert(0, "/");
      sbuf.insert(0, re.getVName());
    }
    while (re != rp.getRootEntry());

    return sbuf.toString();
  }

  @Override
  public List<IPVElement> getChildren()
  {
    // Children are returned in ModelLogic order, the same order addVariantModels walks.
    return ModelLogic.getOrderedChildren(this);
  }

}
