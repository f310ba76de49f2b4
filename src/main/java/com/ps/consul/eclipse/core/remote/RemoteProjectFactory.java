package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

/**
 * The factory for the objects of remote projects (models of type "ps:project"): the model is a
 * RemoteProject and its elements are RemoteEntry objects.
 */
public class RemoteProjectFactory extends ModelFactory
{
  /**
   * Separate from the field of ModelFactory; only this class's getInstance fills it.
   */
  private static ModelFactory m_Factory = null;

  /**
   * Protected constructor to prohibit creation outside the factory.
   */
  protected RemoteProjectFactory()
  {
  }

  /**
   * Get the static instance of the factory.
   * @return the <code>ModelFactory</code> instance
   */
  public static ModelFactory getInstance()
  {
    if (m_Factory == null)
    {
      m_Factory = new RemoteProjectFactory();
    }
    return m_Factory;
  }

  @Override
  public RemoteProject newConsulModel()
  {
    return new RemoteProject();
  }

  @Override
  public RemoteProject newConsulModel(IPVModel copy)
  {
    return new RemoteProject(copy);
  }

  /**
   * Null and empty version or type keep the project's own values.
   */
  @Override
  public RemoteProject newConsulModel(ID id, String version, String sourcetype)
  {
    RemoteProject project = new RemoteProject(id);
    if (version != null && !version.equals(""))
      project.setVersion(version);
    if (sourcetype != null && !sourcetype.equals(""))
      project.setType(sourcetype);
    return project;
  }

  @Override
  public RemoteEntry newElement()
  {
    return new RemoteEntry();
  }

  /**
   * A null or empty ID leaves the fresh ID the entry gets on creation.
   */
  @Override
  public RemoteEntry newElement(ID id)
  {
    RemoteEntry entry = new RemoteEntry();
    if (id != null && !id.equals(ID.EMPTY))
      entry.setID(id);
    return entry;
  }

  @Override
  public RemoteEntry newElement(IPVElement copy)
  {
    return new RemoteEntry(copy);
  }

  /**
   * Null and empty arguments are skipped, as in the Element constructor with the same arguments.
   */
  @Override
  public RemoteEntry newElement(ID id, ID restrictionid, String name, String type, String klass, String def, ID constraintid)
  {
    RemoteEntry entry = newElement(id);
    if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
      entry.setRestrictionID(restrictionid);
    if (name != null && !name.equals(""))
      entry.setName(name);
    if (type != null && !type.equals(""))
      entry.setType(type);
    if (klass != null && !klass.equals(""))
      entry.setKlass(klass);
    if (def != null && !def.equals(""))
      entry.setDefault(def);
    if (constraintid != null && !constraintid.equals(ID.EMPTY))
      entry.setConstraintID(constraintid);
    return entry;
  }
}
