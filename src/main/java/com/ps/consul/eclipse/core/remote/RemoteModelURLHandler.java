package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelCreator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.CoreException;

/**
 * Stream handler of "pvrm" URLs, {@code pvrm://host:port/PROJECTID/ENTRYID[#revision]}, which
 * name models of remote projects on a core server. Passing it to the URL constructor spares a
 * global registration of the protocol. Reading such a URL exports the model from its core through
 * the model manager and delivers the model XML (UTF-8).
 */
public class RemoteModelURLHandler extends URLStreamHandler
{
  /**
   * The model is fetched when the input stream is asked for.
   */
  private static class RemoteModelConnection extends URLConnection
  {
    RemoteModelConnection(URL url)
    {
      super(url);
    }

    @Override
    public void connect()
    {
      connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
      connect();
      try
      {
        IPVModel model = ConsulCorePlugin.getDefault().getModelManager().exportModel(getURL());
        return new ByteArrayInputStream(ModelCreator.serializeModel(model).getBytes(StandardCharsets.UTF_8));
      }
      catch (CoreException e)
      {
        throw new IOException(e.getMessage(), e);
      }
    }
  }

  @Override
  protected URLConnection openConnection(URL url) throws IOException
  {
    return new RemoteModelConnection(url);
  }
}
