package com.ps.consul.eclipse.core;

import com.ps.object.URLUtil;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Performs patching of Consul models in older formats.
 */
public class ModelPatcher
{
	/** Contains the relative path to the patching scripts. */
	private static final String SCRIPT_PATH = "share/variants/scripts"; //$NON-NLS-1$

	/** Patch from 1.1 to 1.2. */
	private static final String PATCH_FROM_1_1_TO_1_2 = "modelupd_1.1_1.2.xsl"; //$NON-NLS-1$
	
	/** Patch from 1.2 to 1.3. */
	private static final String PATCH_FROM_1_2_TO_1_3 = "modelupd_1.2_1.3.xsl"; //$NON-NLS-1$
	
	/** Patch from 1.4 to 1.5. */
	private static final String PATCH_FROM_1_4_TO_1_5 = "modelupd_1.4_1.5.xsl"; //$NON-NLS-1$
	
	
	/** Patch from 1.4.1 to 1.4.2. */
	private static final String PATCH_FROM_1_4_1_TO_1_4_2  = "modelupd_1.4.1_1.4.2.xsl"; //$NON-NLS-1$
	
	/** Patch from 1.4.2 to 1.4.3. */
	private static final String PATCH_FROM_1_4_2_TO_1_4_3  = "modelupd_1.4.2_1.4.3.xsl"; //$NON-NLS-1$
	
	/** Patch from 1.4.3 to 1.4.4. */
	private static final String PATCH_FROM_1_4_3_TO_1_4_4  = "modelupd_1.4.3_1.4.4.xsl"; //$NON-NLS-1$
	
	/** Patch from 1.4.4 to 1.5. */
	private static final String PATCH_FROM_1_4_4_TO_1_5  = "modelupd_1.4.4_1.5.xsl"; //$NON-NLS-1$
	
	/** Generic update stylesheet. */
	private static final String PATCH_FROM_x_x_TO_x_x = "cm_update.xsl"; //$NON-NLS-1$
	
	/** Update list for the patch from 1.3 to 1.4. */
	private static final String PATCH_FROM_1_3_TO_1_4 = "modelupd_1.3_1.4.xml"; //$NON-NLS-1$

	/**
	 * Creates an empty document.
	 *
	 * @return relative created document
	 *
	 * @throws ParserConfigurationException Exception on document creation.
	 */
	private static Document getDocument() throws ParserConfigurationException
	{
		// Creates the empty target that each transform writes into.
		DocumentEx doc = new DocumentEx();
		doc.create();
		
		return doc.getDoc();
	}
	
	/**
	 * Gets the document.
	 *
	 * @param stream the stream
	 *
	 * @return the document
	 * @throws ParserConfigurationException the parser configuration exception
	 * @throws SAXException  SAX exception during parsing
	 * @throws IOException  I/O exception during parsing
	 */
	private static Document getDocument(InputStream stream) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentEx doc = new DocumentEx();
		doc.load(stream);

		return doc.getDoc();
	}
	
	/**
	 * Gets the file path of the named script in the core plugin's bundle, or null when there is none.
	 *
	 * @param name the name
	 *
	 * @return the file path
	 */
	private static String getFilePath(String name)
	{
		String file = null;
		URL url = ConsulCorePlugin.getDefault().getBundle().getEntry(SCRIPT_PATH + "/" + name); //$NON-NLS-1$
		if (url != null)
		{
			file = URLUtil.decodeURL(url).getFile();
		}
		return file;
	}
	
	/**
	 * Gets the source.
	 *
	 * @param name the name
	 *
	 * @return the source
	 */
	private static Source getSource(String name)
	{
		Source source = null;

		// A null path gives no Source, and getTransformer then throws a
		// TransformerConfigurationException.
		String path = getFilePath(name);
		if (path != null)
		{
			File file = new File(path);

			// A path to a file that does not exist also yields null rather than an exception.
			if (file.exists())
			{
				source = new StreamSource(file);
			}
		}

		return source;
	}

	/**
	 * Gets the source.
	 *
	 * @param doc the doc
	 *
	 * @return the source
	 */
	private static Source getSource(Document doc)
	{
		return new DOMSource(doc);
	}

	/**
	 * Gets the result.
	 *
	 * @param doc the doc
	 *
	 * @return the result
	 */
	private static Result getResult(Document doc)
	{
		return new DOMResult(doc);
	}
	
	/**
	 * Gets the transformer.
	 *
	 * @param xsl the xsl
	 *
	 * @return the transformer
	 * @throws TransformerConfigurationException the transformer configuration exception
	 * @throws TransformerFactoryConfigurationError the transformer factory configuration error
	 */
	private static Transformer getTransformer(String xsl) throws TransformerConfigurationException, TransformerFactoryConfigurationError
	{
		Transformer transformer = null;
		
		Source source = getSource(xsl);
		if (source != null)
		{
			// A new factory and transformer per call, so no parameters or state carry over from
			// one patch step to the next.
			transformer = TransformerFactory.newInstance().newTransformer(source);
		}
		else
		{
			throw new TransformerConfigurationException(xsl);
		}
		
		return transformer;
	}
	
	/**
	 * Patch from_1_1_ to_1_2.
	 *
	 * @param doc the doc
	 *
	 * @return relative document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_1_To_1_2(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		// Writing into a new document keeps the caller's document unchanged; the input is only
		// read as a DOMSource.
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_1_TO_1_2);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		transformer.clearParameters();
		
		return document;
	}

	/**
	 * Patch from_1_2_ to_1_3.
	 *
	 * @param doc the doc
	 *
	 * @return relative document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_2_To_1_3(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_2_TO_1_3);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}
	
	/**
	 * Patch from_1_3_ to_1_4.
	 *
	 * @param doc the doc
	 *
	 * @return relative document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_3_To_1_4(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		// The 1.3 to 1.4 step uses the generic stylesheet driven by an update list file instead of
		// a dedicated stylesheet.
		String updates = getFilePath(PATCH_FROM_1_3_TO_1_4);

		// Without the list no transform runs and the empty document comes back. patch then finds
		// no "1.4" version and raises its mismatch error.
		if (updates != null)
		{
			Transformer transformer = getTransformer(PATCH_FROM_x_x_TO_x_x);
			// The list is passed as a file path string in the stylesheet parameter "updates".
			transformer.setParameter("updates", updates); //$NON-NLS-1$
			Source source = getSource(doc);
			Result result = getResult(document);
		
			transformer.transform(source, result);
		}
		
		return document;
	}

	/**
	 * Patch from_1_4_ to_1_5.
	 *
	 * @param doc the doc
	 *
	 * @return relative document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_4_To_1_5(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_4_TO_1_5);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}

	/**
	 * Patch from_1_4_1_ to_1_4_2.
	 *
	 * @param doc the doc
	 *
	 * @return Document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_4_1_To_1_4_2(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_4_1_TO_1_4_2);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}

	/**
	 * Patch from_1_4_2_ to_1_4_3.
	 *
	 * @param doc the doc
	 *
	 * @return Document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_4_2_To_1_4_3(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_4_2_TO_1_4_3);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}

	/**
	 * Patch from_1_4_3_ to_1_4_4.
	 *
	 * @param doc the doc
	 *
	 * @return Document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_4_3_To_1_4_4(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_4_3_TO_1_4_4);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}

	/**
	 * Patch from_1_4_4_ to_1_5.
	 *
	 * @param doc the doc
	 *
	 * @return Document
	 *
	 * @throws TransformerFactoryConfigurationError Transformer factory error.
	 * @throws ParserConfigurationException XML Parser exception on loading.
	 * @throws TransformerException Transformer exception.
	 */
	private static Document patchFrom_1_4_4_To_1_5(Document doc) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException
	{
		Document document = getDocument();
		Transformer transformer = getTransformer(PATCH_FROM_1_4_4_TO_1_5);
		Source source = getSource(doc);
		Result result = getResult(document);
		
		transformer.transform(source, result);
		
		return document;
	}

	/**
	 * Gets the version.
	 *
	 * @param doc the doc
	 *
	 * @return the version
	 */
	private static String getVersion(Document doc)
	{
		// Returned unchanged when the document is invalid, has no root, or contains no consulmodel
		// element.
		String version = ""; //$NON-NLS-1$
		DocumentEx docEx = new DocumentEx(doc);

		if (docEx.isValid() && docEx.getRootNode() != null)
		{
			//
			// Get the consulmodel element and it's version attribute.
			// Check if the current document is a consulmodel element or a
			// consulmodels element.
			//
			Node consulmodel = null;
			// The root may be the consulmodel itself. Otherwise a consulmodels element is taken as
			// the root or searched at any depth, and the consulmodel is looked up under it.
			if ("consulmodel".equals(new NodeEx(docEx.getRootNode()).getName())) //$NON-NLS-1$
			{
				consulmodel = docEx.getRootNode();
			}
			else
			{
				Node consulmodels = null;
				if ("consulmodels".equals(NodeEx.getName(docEx.getRootNode()))) //$NON-NLS-1$
				{
					consulmodels = docEx.getRootNode();
				}
				else
				{
					consulmodels = NodeEx.find(docEx.getRootNode(), "consulmodels", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$
				}

				if (consulmodels != null)
				{
					consulmodel = new NodeEx(consulmodels).find("consulmodel"); //$NON-NLS-1$
				}
			}
			
			//
			// Get the version attribute value.
			//
			if (consulmodel != null)
			{
				version = new NodeEx(consulmodel).getAttribute("version"); //$NON-NLS-1$
			}
		}
		
		return version;
	}

	/**
	 * Patch. The original document will not be changed.
	 *
	 * @param document the document
	 *
	 * @return Created document.
	 *
	 * @throws CoreException Exception on model patching.
	 */
	public static Document patch(Document document) throws CoreException
	{
		// doc is replaced by each step's output; the argument itself is never a transform target.
		Document doc = document;
		DocumentEx docEx = new DocumentEx(doc);
		String vold = getVersion(doc);

		//
		// Start patching the document as long as the version attribute
		// of the consulmodel element has not reached 1.5.
		//
		while (docEx.isValid() && docEx.getRootNode() != null && !"1.5".equals(vold)) //$NON-NLS-1$
		{
			String vnew = ""; //$NON-NLS-1$

			try
			{
				// Comparisons are exact string matches, one branch per known version, with no
				// numeric ordering.
				if (vold.equals("1.1")) //$NON-NLS-1$
				{
					doc = patchFrom_1_1_To_1_2(doc);
					vnew = "1.2"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.2")) //$NON-NLS-1$
				{
					doc = patchFrom_1_2_To_1_3(doc);
					vnew = "1.3"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.3")) //$NON-NLS-1$
				{
					doc = patchFrom_1_3_To_1_4(doc);
					vnew = "1.4"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.4")) //$NON-NLS-1$
				{
					// "1.4" jumps straight to 1.5, while "1.4.1" to "1.4.4" follow their own
					// chain. The exact match keeps "1.4.1" out of this branch.
					doc = patchFrom_1_4_To_1_5(doc);
					vnew = "1.5"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.4.1")) //$NON-NLS-1$
				{
					doc = patchFrom_1_4_1_To_1_4_2(doc);
					vnew = "1.4.2"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.4.2")) //$NON-NLS-1$
				{
					doc = patchFrom_1_4_2_To_1_4_3(doc);
					vnew = "1.4.3"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.4.3")) //$NON-NLS-1$
				{
					doc = patchFrom_1_4_3_To_1_4_4(doc);
					vnew = "1.4.4"; //$NON-NLS-1$
				}
				else
				if (vold.equals("1.4.4")) //$NON-NLS-1$
				{
					doc = patchFrom_1_4_4_To_1_5(doc);
					vnew = "1.5"; //$NON-NLS-1$
				}
				else
				{
					// Any other version stops patching with an error naming the found version and
					// the target 1.5. This includes a version above 1.5 such as 1.6, or an absent
					// version.
					String msg = MessageFormat.format(Messages.ModelPatcher_34, vold, "1.5"); //$NON-NLS-1$
					String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
					// Every failure in this class uses the same status code 69921, so callers can
					// only tell them apart by message.
					IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);

					throw new CoreException(status);
				}
			}
			catch (TransformerFactoryConfigurationError e)
			{
				String msg = Messages.ModelPatcher_35;
				msg += e.getMessage();
				String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
				IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
				
				throw new CoreException(status);
			}
			catch (ParserConfigurationException e)
			{
				String msg = Messages.ModelPatcher_36;
				msg += e.getMessage();
				String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
				IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
				
				throw new CoreException(status);
			}
			catch (TransformerException e)
			{
				String msg = Messages.ModelPatcher_37;
				msg += e.getMessage();
				String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
				IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
				
				throw new CoreException(status);
			}

			//
			// Get a new version of the document ...
			//
			String version = getVersion(doc);
			docEx = new DocumentEx(doc);

			//
			// Throw an exception if the new version attribute
			// does not match the expected version.
			//
			if (!docEx.isValid() || docEx.getRootNode() == null || !vnew.equals(version))
			{
				String msg = MessageFormat.format(Messages.ModelPatcher_38, vold, vnew);
				String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
				IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);

				throw new CoreException(status);
			}

			// vnew and version are equal here, so the next pass starts from the confirmed version.
			vold = version;
		}
		
		return doc;
	}
	
	/**
	 * Patch.
	 *
	 * @param stream Model input stream.
	 *
	 * @return Created document.
	 *
	 * @throws CoreException Exception on model patching.
	 */
	public static Document patch(InputStream stream) throws CoreException
	{
		Document doc = null;
		
		try
		{
			// Parse failures of all three kinds become a CoreException with the same code, so the
			// caller sees no checked parser exception.
			doc = getDocument(stream);
		}
		catch (ParserConfigurationException e)
		{
			String msg = Messages.ModelPatcher_39;
			msg += e.getMessage();
			String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
			
			throw new CoreException(status);
		}
		catch (SAXException e)
		{
			String msg = Messages.ModelPatcher_40;
			msg += e.getMessage();
			String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
			
			throw new CoreException(status);
		}
		catch (IOException e)
		{
			String msg = Messages.ModelPatcher_41;
			msg += e.getMessage();
			String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IStatus status = new Status(IStatus.ERROR, id, IServerErrorTypes.INVALID_MODEL, msg, null);
			
			throw new CoreException(status);
		}
		
		//
		// Apply patching of the model document ...
		//
		Document result = doc;
		// A null parse result is returned as null without patching.
		if (doc != null)
		{
			// A 1.5 document comes back as the same parsed document; older ones come back as a new
			// patched document.
			result = patch(doc);
		}
		
		//
		// Return the resulting document.
		//
		return result;
	}
}
