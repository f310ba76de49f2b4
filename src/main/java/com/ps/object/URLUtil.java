package com.ps.object;

import com.ps.jsClass;
import com.ps.jsMethod;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * <b><font color=red>Advanced API</font></b> - Provides ability to work with URI and URL data.
 * 
 *
 */
@jsClass
public class URLUtil {

	/**
	 * Decodes passed URL's escaped characters.
	 * 
	 * @param url URL to decode
	 * @return decoded result or original value if invalid input was passed.
	 */
	@jsMethod
	public static URL decodeURL(URL url) {
		// Only URLs containing "%" are decoded. On any failure the original URL is kept.
		if (url != null && url.toString().contains("%")) { //$NON-NLS-1$
			try {
				url = new URL(URLDecoder.decode(url.toURI().toURL().toExternalForm().replace("+", "%2B"), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (Throwable t) {
				// URL cannot be decoded - use original one
			}
		}
		return url;
	}
	
	/**
	 * Url encodes passed data.<br>
	 * This is a wrapper around java.net.URLEncoder.encode(String, String).
	 * 
	 * @param uri Text to encode
	 * @return Encoded text
	 */
	@jsMethod
	public static String encodeURI(String uri) {
		try {
			// Form encoding in the default charset. For example, a space becomes "+".
			return URLEncoder.encode(uri, Charset.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
			Logger.log(e);
		}
		return uri;
	}
	
	/**
	 * This is a URL converter that converts file path to correct file URL.
	 * 
	 * @param path File path to convert
	 * @return Converted URL
	 * @throws URISyntaxException Exception
	 * @throws MalformedURLException Exception
	 */
	@jsMethod
	public static URL toFileURL(String path) throws URISyntaxException, MalformedURLException {
		// Decoded so that characters the URI constructor escaped appear literally again.
		return decodeURL(toFileURI(path).toURL());
	}

	/**
	 * This is a URI converter that converts file path to correct file URI.
	 * 
	 * @param path File path to convert
	 * @return Converted URI
	 * @throws URISyntaxException Exception
	 */
	@jsMethod
	public static URI toFileURI(String path) throws URISyntaxException {
		String authority = null;
		// Backslashes become slashes so Windows paths are parsed like others.
		if (path.indexOf('\\') != -1) {
			path = path.replace('\\', '/');
		}
		// "//host/share/x" splits into authority "host" and path "/share/x". A slash must follow
		// the host name.
		if (path.startsWith("//")) { //$NON-NLS-1$
			int idx = path.indexOf('/', 2);
			authority = path.substring(2, idx);
			path = path.substring(idx);
		} else if (path.length() > 1 && path.charAt(1) == ':') {
			path = new StringBuilder("/").append(path).toString(); //$NON-NLS-1$
		}
		URI uri = new URI("file", authority, path, null, null); //$NON-NLS-1$
		if (authority != null && !uri.toString().startsWith("file:////")) { //$NON-NLS-1$
			uri = new URI(uri.toString().replace("file://", "file:////")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return uri;
	}
}
