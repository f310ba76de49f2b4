/*
 * Binary payload attached to a result, read as a stream with its content type.
 */
package com.ps.consul.eclipse.core;

import java.io.IOException;
import java.io.InputStream;

public interface IAttachment {

  InputStream getInputStream() throws IOException;

  String getContentType();
}
