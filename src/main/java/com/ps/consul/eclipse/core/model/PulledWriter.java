/*
 * Serializes an IPVModel tree into namespaced XML through an XmlPull serializer, using one private
 * write overload per model type. Each overload opens its tag, writes its attributes, recurses into
 * its children and closes the tag. The public write(IPVModel) starts the document and binds the cm
 * prefix. It then descends from the model root through head, restrictions and elements, ends the
 * document, and releases the serializer and the stream. A writer is built from a file, a stream or
 * a ready serializer; only the first two give write() a stream to close.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.internal.CoreManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * IPVModel to XML writer based on an XmlPull serializer.
 */
public class PulledWriter {
	
	/**
	 * Every tag and attribute is written in this one namespace; write() binds it to the cm prefix,
	 * so output reads like cm:consulmodel with cm:id attributes.
	 */
	private static final String MODEL_NAMESPACE = ModelConstants.MODEL_NAMESPACE;

	/**
	 * Set by the constructors and cleared in write()'s finally block; a null here is what makes a
	 * second write() fail with INVALID_MODEL.
	 */
	private XmlSerializer	m_Serializer	= null;

	/**
	 * Stays null when the writer wraps a caller's serializer, so write() then closes nothing and
	 * the caller keeps ownership of its output.
	 */
	private OutputStream	m_Stream		= null;

	/**
	 * The file is opened before any serializer is created, so an unwritable path fails with
	 * FileNotFoundException before the factory is consulted.
	 */
	public PulledWriter(File out) throws IllegalArgumentException, IllegalStateException,
			FileNotFoundException,
			IOException, XmlPullParserException {

		// The stream opened here is closed by write(), whether or not it succeeds.
		this(new FileOutputStream(out));
	}

	public PulledWriter(OutputStream out) throws IllegalArgumentException, IllegalStateException, IOException,
			XmlPullParserException {

		XmlPullParserFactory factory;
		XmlSerializer serializer;

		// newInstance() looks up an XmlPull implementation at runtime; when none is found it
		// throws XmlPullParserException, which leaves this constructor unchanged.
		factory = XmlPullParserFactory.newInstance();
		serializer = factory.newSerializer();

		// Requests two spaces of indentation per nesting level; this is an optional XmlPull
		// property, so a serializer that lacks it may reject the call.
		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");

		// The encoding named here must agree with the one passed to startDocument() in write(),
		// because that call only declares UTF-8 while this one decides the bytes the stream
		// receives.
		serializer.setOutput(out, "UTF-8");
		
		this.m_Serializer = serializer;
		this.m_Stream = out;
	}

	/**
	 * The caller must already have set this serializer's output; indentation is forced here as
	 * well, but no stream is recorded.
	 */
	public PulledWriter(XmlSerializer serializer) {

		serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");

		this.m_Serializer = serializer;
	}
	
	/**
	 * Writes the model as a document; the writer cannot be reused afterwards.
	 */
	public boolean write(IPVModel model) throws CoreException {
		boolean res;
		
		// res becomes true only after endDocument and the close succeed; every failure path throws
		// instead, so a normal return always yields true.
		res = false;

		try {
			// The constructors dereference their serializer before storing it, so this field is
			// null only after an earlier write() has run.
			if (this.m_Serializer == null) {
				throw CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL, "No model serializer found.");
			}

			// Passing null for standalone leaves that pseudo-attribute out of the XML declaration.
			this.m_Serializer.startDocument("UTF-8", null);
			// XmlPull applies setPrefix to the next startTag, so the binding must come before the
			// root tag opens; declared on consulmodel, it covers the whole tree.
			this.m_Serializer.setPrefix("cm", MODEL_NAMESPACE);

			write(this.m_Serializer, model);

			this.m_Serializer.endDocument();
			
			// Closing before res is set means a failure while flushing the last bytes is reported
			// as an exception, not as success.
			if (this.m_Stream != null) this.m_Stream.close();
			res = true;
		}
		catch (CoreException e) {
			// Rethrown unchanged so the specific status from the null-serializer check is not
			// replaced by the generic wrapper below.
			throw e;
		}
		catch (Exception e) {
			// Wraps everything else under INVALID_MODEL, including IOException, XmlPull errors and
			// runtime errors from model getters; the message is null for exceptions created
			// without one.
			throw CoreManager.makeCoreException(IServerErrorTypes.INVALID_MODEL, e.getMessage());
		}
		finally {
			// Runs on every path, so the stream is released even when serialization throws before
			// reaching the close above.
			if (this.m_Stream != null) {
				try {
					this.m_Stream.close();
				}
				catch (IOException e) {
					// Ignored so the original outcome of write() is kept.
				}
			}
			// Clearing both fields makes the writer single-use whether write succeeded or failed.
			this.m_Serializer = null;
			this.m_Stream = null;
		}
		
		return res;
	}
	
	/**
	 * Emits the root element: the id, version and type attributes, then an always-present head,
	 * then the optional restrictions and elements containers. All attribute calls must come before
	 * any child tag, because XmlPull accepts attribute() only directly after startTag().
	 */
	private void write(XmlSerializer serializer, IPVModel object) throws Exception {
		
		serializer.startTag(MODEL_NAMESPACE, "consulmodel");

		if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
		if (object.getVersion() != null) serializer.attribute(MODEL_NAMESPACE, "version", object.getVersion().toString());
		if (object.getType() != null) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());

		// head is written even when it ends up with no children, so a model without properties or
		// descriptions still gets an empty head element.
		serializer.startTag(MODEL_NAMESPACE, "head");
		{
			boolean createPropertiesContainer = false;
			
			// The flag reduces to hasPropertyList(); when that is false no properties wrapper is
			// written at all, rather than an empty one.
			createPropertiesContainer = createPropertiesContainer || object.hasPropertyList();

			if (createPropertiesContainer) {
				serializer.startTag(MODEL_NAMESPACE, "properties");
				{
					Iterator<IPVProperty> iter = object.getPropertyList().iterator();

					while (iter.hasNext()) {
						IPVProperty item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "properties");
			}

			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			// The same rule applies here: the desc wrapper appears only when hasDescList() reports
			// true.
			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "head");


		boolean createRestrictionsContainer = false;
		
		createRestrictionsContainer = createRestrictionsContainer || object.hasRestSetList();

		if (createRestrictionsContainer) {
			serializer.startTag(MODEL_NAMESPACE, "restrictions");
			{
				Iterator<IPVRestSet> iter = object.getRestSetList().iterator();

				while (iter.hasNext()) {
					IPVRestSet item = iter.next();

					write(serializer, item);
				}
			}
			serializer.endTag(MODEL_NAMESPACE, "restrictions");
		}

		boolean createElementsContainer = false;
		
		createElementsContainer = createElementsContainer || object.hasElementList();

		if (createElementsContainer) {
			serializer.startTag(MODEL_NAMESPACE, "elements");
			{
				// rootid sits on the elements container rather than on the root tag, so it is
				// written only when an element list exists; a root ID without one is dropped.
				if (object.hasElementsRootID()) serializer.attribute(MODEL_NAMESPACE, "rootid",
						object.getElementsRootID().toString());

				// Elements are written as siblings in list order; the element overload writes no
				// child elements, so no element tag ever nests another.
				Iterator<IPVElement> iter = object.getElementList().iterator();

				while (iter.hasNext()) {
					IPVElement item = iter.next();

					write(serializer, item);
				}
			}
			serializer.endTag(MODEL_NAMESPACE, "elements");
		}

		serializer.endTag(MODEL_NAMESPACE, "consulmodel");
	}

	/**
	 * Writes a restriction set with its restrictions directly inside it, with no wrapper container
	 * between them.
	 */
	private void write(XmlSerializer serializer, IPVRestSet object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "restset");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			// Boolean flags are written only when true, so the attribute reads constraint="true"
			// when present and false is expressed by its absence.
			if (object.isConstraint()) serializer.attribute(MODEL_NAMESPACE, "constraint", Boolean.toString(object
					.isConstraint()));

			Iterator<IPVRestriction> iter = object.getRestrictionList().iterator();

			while (iter.hasNext()) {
				IPVRestriction item = iter.next();

				write(serializer, item);
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "restset");
	}

	/**
	 * Scripts come first as bare children, followed by the optional properties and desc
	 * containers; this child order is fixed by the sequence of calls.
	 */
	private void write(XmlSerializer serializer, IPVRestriction object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "restriction");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction", object
					.getRestrictionID().toString());
			if (object.hasName()) serializer.attribute(MODEL_NAMESPACE, "name", object.getName());

			{
				Iterator<IPVScript> iter = object.getScriptList().iterator();

				while (iter.hasNext()) {
					IPVScript item = iter.next();

					write(serializer, item);
				}
			}

			boolean createPropertiesContainer = false;
			
			createPropertiesContainer = createPropertiesContainer || object.hasPropertyList();

			if (createPropertiesContainer) {
				serializer.startTag(MODEL_NAMESPACE, "properties");
				{
					Iterator<IPVProperty> iter = object.getPropertyList().iterator();

					while (iter.hasNext()) {
						IPVProperty item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "properties");
			}

			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "restriction");
	}

	/**
	 * Writes attributes first, then the relations groups unwrapped, then the properties, vname and
	 * desc containers in that order.
	 */
	private void write(XmlSerializer serializer, IPVElement object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "element");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.hasName()) serializer.attribute(MODEL_NAMESPACE, "name", object.getName());
			if (object.hasType()) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());
			// This attribute is tested with a null check on getKlass(), while most of its
			// neighbours use a has-method.
			if (object.getKlass() != null) serializer.attribute(MODEL_NAMESPACE, "class", object.getKlass().toString());
			if (object.hasDefault()) serializer.attribute(MODEL_NAMESPACE, "default", object.getDefault().toString());
			if (object.hasConstraintID()) serializer.attribute(MODEL_NAMESPACE, "constraint", object
					.getConstraintID().toString());
			
			{
				Iterator<IPVRelations> iter = object.getRelationsList().iterator();

				while (iter.hasNext()) {
					IPVRelations item = iter.next();

					write(serializer, item);
				}
			}
			
			boolean createPropertiesContainer = false;
			
			createPropertiesContainer = createPropertiesContainer || object.hasPropertyList();

			if (createPropertiesContainer) {
				serializer.startTag(MODEL_NAMESPACE, "properties");
				{
					Iterator<IPVProperty> iter = object.getPropertyList().iterator();

					while (iter.hasNext()) {
						IPVProperty item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "properties");
			}

			boolean createVNamesContainer = false;
			
			createVNamesContainer = createVNamesContainer || object.hasVNameList();

			if (createVNamesContainer) {
				// Each IPVVName is written by its own overload, whose tag is mimedesc, so the
				// vname wrapper holds mimedesc children just as the desc wrapper does.
				serializer.startTag(MODEL_NAMESPACE, "vname");
				{
					Iterator<IPVVName> iter = object.getVNameList().iterator();

					while (iter.hasNext()) {
						IPVVName item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "vname");
			}
			
			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "element");
	}

	/**
	 * Produces the same mimedesc shape as the IPVDesc overload, so a reader can tell vnames from
	 * descriptions only by the surrounding vname or desc container.
	 */
	private void write(XmlSerializer serializer, IPVVName object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "mimedesc");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.getMimeType() != null) serializer
				.attribute(MODEL_NAMESPACE, "mimetype", object.getMimeType().toString());
			if (object.hasLang()) serializer.attribute(MODEL_NAMESPACE, "lang", object.getLang().toString());
			if (object.hasEncoding()) serializer.attribute(MODEL_NAMESPACE, "encoding", object.getEncoding()
					.toString());

			// text() escapes markup characters such as < and &, so the content is emitted as
			// character data and not as nested XML.
			if (object.hasContent()) serializer.text(object.getContent());
		}
		serializer.endTag(MODEL_NAMESPACE, "mimedesc");
	}

	/**
	 * Writes a relations group with its relation children directly inside, with no wrapper
	 * container.
	 */
	private void write(XmlSerializer serializer, IPVRelations object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "relations");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.getKlass() != null) serializer.attribute(MODEL_NAMESPACE, "class", object.getKlass().toString());

			Iterator<IPVRelation> iter = object.getRelationList().iterator();

			while (iter.hasNext()) {
				IPVRelation item = iter.next();

				write(serializer, item);
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "relations");
	}

	/**
	 * Targets are written unwrapped, before the optional properties and desc containers.
	 */
	private void write(XmlSerializer serializer, IPVRelation object) throws Exception {
		
		serializer.startTag(MODEL_NAMESPACE, "relation");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.hasName()) serializer.attribute(MODEL_NAMESPACE, "name", object.getName());
			if (object.hasType()) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());
			if (object.hasRange()) serializer.attribute(MODEL_NAMESPACE, "range", object.getRange().toString());

			Iterator<IPVTarget> targetIter = object.getTargetList().iterator();

			while (targetIter.hasNext()) {
				IPVTarget item = targetIter.next();

				write(serializer, item);
			}

			boolean createPropertiesContainer = false;
			
			createPropertiesContainer = createPropertiesContainer || object.hasPropertyList();

			if (createPropertiesContainer) {
				serializer.startTag(MODEL_NAMESPACE, "properties");
				{
					Iterator<IPVProperty> iter = object.getPropertyList().iterator();

					while (iter.hasNext()) {
						IPVProperty item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "properties");
			}

			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "relation");
	}

	private void write(XmlSerializer serializer, IPVTarget object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "target");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());

			// A null content leaves the target tag without text.
			if (object.getContent() != null) serializer.text(object.getContent());
		}
		serializer.endTag(MODEL_NAMESPACE, "target");
	}

	/**
	 * Writes the property's attributes, then each value, then the optional desc container. Flags
	 * follow the only-when-true rule: an invisible, fixed property gets invisible="true" and
	 * fixed="true" but no inheritable or readonly attribute.
	 */
	private void write(XmlSerializer serializer, IPVProperty object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "property");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());

			if (object.getType() != null) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());
			if (object.isInvisible()) serializer.attribute(MODEL_NAMESPACE, "invisible", Boolean.toString(object
					.isInvisible()));
			if (object.isInheritable()) serializer.attribute(MODEL_NAMESPACE, "inheritable", Boolean.toString(object
					.isInheritable()));
			if (object.isFixed()) serializer.attribute(MODEL_NAMESPACE, "fixed", Boolean.toString(object.isFixed()));
			if (object.isReadonly()) serializer.attribute(MODEL_NAMESPACE, "readonly", Boolean.toString(object
					.isReadonly()));
			if (object.hasContainer()) serializer
				.attribute(MODEL_NAMESPACE, "container", object.getContainer().toString());
			if (object.hasName()) serializer.attribute(MODEL_NAMESPACE, "name", object.getName().toString());
			if (object.hasRange()) serializer.attribute(MODEL_NAMESPACE, "range", object.getRange().toString());

			{
				Iterator<IPVValue> iter = object.getValueList().iterator();

				while (iter.hasNext()) {
					IPVValue item = iter.next();

					// Each value is tested against both types independently. A value implementing
					// neither produces no output, and one implementing both is written twice,
					// first as constant and then as calculate.
					if (item instanceof IPVConstant) write(serializer, (IPVConstant) item);

					if (item instanceof IPVCalculate) write(serializer, (IPVCalculate) item);
				}
			}

			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "property");
	}

	/**
	 * A constant carries its attributes and its content as text, and has no child elements.
	 */
	private void write(XmlSerializer serializer, IPVConstant object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "constant");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());

			if (object.hasType()) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());

			if (object.getContent() != null) serializer.text(object.getContent());
		}
		serializer.endTag(MODEL_NAMESPACE, "constant");
	}

	/**
	 * Scripts are written unwrapped before the optional desc container, matching the layout used
	 * for restrictions.
	 */
	private void write(XmlSerializer serializer, IPVCalculate object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "calculate");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.hasType()) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());

			{
				Iterator<IPVScript> iter = object.getScriptList().iterator();

				while (iter.hasNext()) {
					IPVScript item = iter.next();

					write(serializer, item);
				}
			}

			boolean createDescsContainer = false;
			
			createDescsContainer = createDescsContainer || object.hasDescList();

			if (createDescsContainer) {
				serializer.startTag(MODEL_NAMESPACE, "desc");
				{
					Iterator<IPVDesc> iter = object.getDescList().iterator();

					while (iter.hasNext()) {
						IPVDesc item = iter.next();

						write(serializer, item);
					}
				}
				serializer.endTag(MODEL_NAMESPACE, "desc");
			}
		}
		serializer.endTag(MODEL_NAMESPACE, "calculate");
	}

	private void write(XmlSerializer serializer, IPVScript object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "script");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.getLanguage() != null) serializer.attribute(MODEL_NAMESPACE, "language",
					object.getLanguage().toString());
			if (object.hasType()) serializer.attribute(MODEL_NAMESPACE, "type", object.getType().toString());

			// Content passes through toString() before text(); a null content leaves the script
			// tag empty.
			if (object.getContent() != null) serializer.text(object.getContent().toString());
		}
		serializer.endTag(MODEL_NAMESPACE, "script");
	}

	/**
	 * Writes the same mimedesc layout as the IPVVName overload: identifying and format attributes
	 * first, then the content as escaped text.
	 */
	private void write(XmlSerializer serializer, IPVDesc object) throws Exception {
		serializer.startTag(MODEL_NAMESPACE, "mimedesc");
		{
			if (object.getID() != null) serializer.attribute(MODEL_NAMESPACE, "id", object.getID().toString());
			if (object.hasRestrictionID()) serializer.attribute(MODEL_NAMESPACE, "restriction",
					object.getRestrictionID().toString());
			if (object.getMimeType() != null) serializer
				.attribute(MODEL_NAMESPACE, "mimetype", object.getMimeType().toString());
			if (object.hasLang()) serializer.attribute(MODEL_NAMESPACE, "lang", object.getLang().toString());
			if (object.hasEncoding()) serializer.attribute(MODEL_NAMESPACE, "encoding", object.getEncoding()
					.toString());

			if (object.hasContent()) serializer.text(object.getContent());
		}
		serializer.endTag(MODEL_NAMESPACE, "mimedesc");
	}
}
