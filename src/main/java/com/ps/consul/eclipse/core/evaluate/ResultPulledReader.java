/*
 * Reads a variant evaluation result from an XML pull stream, either as a whole evaluate document
 * into a VariantResult or as a bare variant element into a VariantResultModel. Each child start
 * tag goes to a reader that consumes up to that child's own end tag, so the enclosing loop's next
 * call reaches the following sibling; unrecognised tags are skipped whole by readUnknownTag. While
 * reading evaluate, the result is moved through its parse states, and m_LastState lets finish emit
 * any states still missing. The parser is dropped after one read.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultPulledReader implements Runnable {
	/**
	 * Set to null by the first read, so later read calls skip parsing; for a VariantResult they
	 * still run finish.
	 */
	private XmlPullParser m_Parser = null;
	private VariantResult m_Result = null;
	/**
	 * Last state passed through setParseState; finish emits only the states after it and does not
	 * update it itself.
	 */
	private int m_LastState =VariantResult.STATE_NOT_PARSED;

	/**
	 * Namespace awareness makes getName return local names and lets attributes be looked up with
	 * the empty namespace; a null encoding leaves encoding detection to the parser.
	 */
	public ResultPulledReader(InputStream stream) throws XmlPullParserException {
		final XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance();
		pFactory.setNamespaceAware(true);
		final XmlPullParser parser = pFactory.newPullParser();
		parser.setInput(stream, null);

		m_Parser = parser;
	}

	public ResultPulledReader(InputStream stream, VariantResult result) throws XmlPullParserException {
		this(stream);
		m_Result = result;
	}

	public ResultPulledReader(XmlPullParser parser) {
		m_Parser = parser;
	}

	public ResultPulledReader(XmlPullParser parser, VariantResult result) {
		this(parser);
		m_Result = result;
	}

	/**
	 * Moving to STATE_PARSING from any other state first emits STATE_PARSED_RESULT through a
	 * recursive call, giving PARSING_RESULT, PARSED_RESULT, PARSING; a repeated STATE_PARSING, as
	 * when frl follows srl, is re-sent without that step. Other jumps, such as PARSING_RESULT
	 * straight to PARSED when evaluate holds no srl, frl or variant, insert nothing.
	 */
	private void setParseState(int state, VariantResult result) {
		//Make sure, that we do not fall back into another parse state:
		//Always create complete parse states or reach the state that was reached without parsing, but not a state < this state!
		if (state != m_LastState) {
			if (state == VariantResult.STATE_PARSING) setParseState(VariantResult.STATE_PARSED_RESULT, result);
		}
		m_LastState = state;
		result.setParseState(state);
	}

	/**
	 * Emits, in order, the states that follow m_LastState up to STATE_PARSED; after a complete
	 * read m_LastState is already STATE_PARSED and nothing is sent. Example: an exception after
	 * fml leaves STATE_PARSING_RESULT, so PARSED_RESULT, PARSING and PARSED follow.
	 */
	private void finish(VariantResult result) {
		//Make sure, that we do not fall below the last parse state:
		//Always create complete parse states!
		if (m_LastState == VariantResult.STATE_NOT_PARSED) {
			result.setParseState(VariantResult.STATE_PARSING_RESULT);
			result.setParseState(VariantResult.STATE_PARSED_RESULT);
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		} else if (m_LastState == VariantResult.STATE_PARSING_RESULT) {
			result.setParseState(VariantResult.STATE_PARSED_RESULT);
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		}
		// m_LastState is not changed in this method, so at most one of these branches fires.
		if (m_LastState == VariantResult.STATE_PARSED_RESULT) {
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		}
		if (m_LastState == VariantResult.STATE_PARSING) {
			result.setParseState(VariantResult.STATE_PARSED);
		}
	}

	/**
	 * Reads into the result given to the constructor; without one it does nothing.
	 */
	public void run() {
		if (m_Result != null) {
			read(m_Result);
		}
	}

	public com.ps.consul.eclipse.core.evaluate.IVariantResult readResult() {
		final VariantResult result = new VariantResult();
		read(result);
		return result;
	}

	public com.ps.consul.eclipse.core.VariantResultModel readModel() {
		final com.ps.consul.eclipse.core.VariantResultModel model = new com.ps.consul.eclipse.core.VariantResultModel();
		read(model);
		return model;
	}

	/**
	 * Only an evaluate root is parsed; any other root is skipped and the result still receives the
	 * full state sequence from finish. Failures are logged, not thrown, and the finally block
	 * releases the parser and completes the states either way.
	 */
	private void read(VariantResult result) {
		try {
			if (m_Parser != null) {
				int event;
				// nextTag skips leading whitespace to the root tag and throws on any other
				// content, which ends in the catch below.
				event = m_Parser.nextTag();
				if (event == XmlPullParser.START_TAG) {
					final String name = m_Parser.getName();
					if (name.equals("evaluate")) {
						read(m_Parser, result);
					} else {
						readUnknownTag(m_Parser);
					}
				}
			}
		} catch (final Exception e) {
			Logger.log(e);
		} finally {
			m_Parser = null;
			finish(result);
		}
	}

	/**
	 * With no VariantResult, the variant's cil sections are skipped and no parse states are
	 * involved; on an error the returned model keeps whatever was read before it.
	 */
	private void read(com.ps.consul.eclipse.core.VariantResultModel model) {
		try {
			if (m_Parser != null) {
				int event;
				event = m_Parser.nextTag();
				if (event == XmlPullParser.START_TAG) {
					final String name = m_Parser.getName();
					if (name.equals("variant")) {
						readVariant(m_Parser,  null, model);  //Do not read concrete element sections!
					} else {
						readUnknownTag(m_Parser);
					}
				}
			}
		} catch (final Exception e) {
			Logger.log(e);
		} finally {
			m_Parser = null;
		}
	}

	/**
	 * Called on the evaluate start tag; attributes are read first because they are only available
	 * there. mid gives the id a later variant child passes to its model, and each child reader
	 * returns on its own end tag, so this loop ends on evaluate's end tag.
	 */
	private void read(XmlPullParser parser, VariantResult result) throws Exception {
		String attribute;
		int event;
		setParseState(VariantResult.STATE_PARSING_RESULT, result);

		attribute = parser.getAttributeValue("", "mid");
		result.setVdmID(new ID(attribute));

		attribute = parser.getAttributeValue("", "result");
		result.setSuccess(attribute);

		// Seek for next start tag
		// evaluate can be empty:
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
			event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				final String name = parser.getName();

				if (name.equals("fml")) {
					final Set<ID> set = new HashSet<ID>();
					readIDList(parser, set);
					result.setFeatureModelIDs(set);
				} else if (name.equals("cml")) {
					final Set<ID> set = new HashSet<ID>();
					readIDList(parser, set);
					result.setFamilyModelIDs(set);
				} else if (name.equals("srl")) {
					// The first restriction list or variant ends the header phase; an fml or cml
					// appearing later is still stored, but the state stays STATE_PARSING.
					setParseState(VariantResult.STATE_PARSING, result);
					final Set<String> set = new HashSet<String>();
					readStringList(parser, set);
					result.setSucceededRestrictionIDs(set);
				} else if (name.equals("frl")) {
					setParseState(VariantResult.STATE_PARSING, result);
					final Set<String> set = new HashSet<String>();
					readStringList(parser, set);
					result.setFailedRestrictionIDs(set);
				} else if (name.equals("variant")) {
					setParseState(VariantResult.STATE_PARSING, result);
					final com.ps.consul.eclipse.core.VariantResultModel model = new com.ps.consul.eclipse.core.VariantResultModel(result.getVdmID());
					result.setResultModel(model);
					readVariant(parser, result, model);
				} else {
					readUnknownTag(parser);
				}
			}
			event = parser.next();
		}
		
		setParseState(VariantResult.STATE_PARSED, result);
	}
	
	/**
	 * Called on the list's start tag and returns on its end tag. Only the first text event is
	 * read; tokens are split on single spaces with empty ones dropped, so "a  b" yields ids a and
	 * b, while newlines stay inside a token. The set removes duplicates.
	 */
	private void readIDList(XmlPullParser parser, Set<ID> set) throws Exception {
		int event;
		// Can be empty
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
			event = parser.next();
		if (event == XmlPullParser.TEXT) {
			final String content = parser.getText();
			if (content != null && !"".equals(content)) {
				final String[] ids = content.split(" ");
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] != null && !"".equals(ids[i])) {
						set.add(new ID(ids[i]));
					}
				}
			}
			// Seek for the specific end tag
			event = parser.next();
			// With text-only content the next end tag is the list's own.
			while (event != XmlPullParser.END_TAG)
				event = parser.next();
		}
	}

	/**
	 * Same scan as readIDList, but each token is mapped through TargetResolver.getElementPart
	 * first, so tokens mapping to the same part collapse into one entry.
	 */
	private void readStringList(XmlPullParser parser, Set<String> set) throws Exception {
		int event;
		// Can be empty
		event = parser.next();
		while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
			event = parser.next();
		if (event == XmlPullParser.TEXT) {
			final String content = parser.getText();
			if (content != null && !"".equals(content)) {
				final String[] ids = content.split(" ");
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] != null && !"".equals(ids[i])) {
						set.add(TargetResolver.getElementPart(ids[i]));
					}
				}
			}
			// Seek for the specific end tag
			event = parser.next();
			while (event != XmlPullParser.END_TAG)
				event = parser.next();
		}
	}
	
	/**
	 * Called on the cil start tag; element and value children are added to the result, anything
	 * else, novalue included, is skipped whole, and it returns on cil's end tag.
	 */
	private void readConcreteIDList(XmlPullParser parser, VariantResult result) throws Exception {
     int event;
	  // seek for first children
	  event = parser.next();
	  while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
	      event = parser.next();
	  while (event != XmlPullParser.END_TAG) {
	      if (event == XmlPullParser.START_TAG) {
     		final String name = parser.getName();
       
             if (name.equals("element")) {
            	readConcreteElement(parser, result);
             } else if (name.equals("value")) {
            	readConcreteValue(parser, result);
             } else if (name.equals("novalue")) {
            	 readUnknownTag(parser);
             } else {
            	 readUnknownTag(parser);
             }
         }
         event = parser.next();
     }
 }

 /**
  * idref must be read on the start tag before advancing; the first end tag found is taken as the
  * element's own, so it is expected to have no child elements.
  */
 private void readConcreteElement(XmlPullParser parser, VariantResult result) throws XmlPullParserException, IOException {
     String attribute;
     int event;
     attribute = parser.getAttributeValue("", "idref");
     //End tag:
     event = parser.next();
     while (event != XmlPullParser.END_TAG)
         event = parser.next();
     
     result.addElement(TargetResolver.getElementPart(attribute));
 }
	
	private void readConcreteValue(XmlPullParser parser, VariantResult result) throws XmlPullParserException, IOException {
    String eid;
    String idref;
       eid = parser.getAttributeValue("", "eid");
       idref= parser.getAttributeValue("", "idref");
       // readContent moves the parser to the end tag, which is why both attributes are fetched
       // first; a value with no text is stored as an empty string.
       final String content = readContent(parser); //can be empty (normal text node)
       
       result.addValue(TargetResolver.getElementPart(eid), TargetResolver.getElementPart(idref), content == null ? "" : content);
	}

	/**
	 * Returns the first text event's content, or null when the end tag comes first; either way the
	 * parser is left on an end tag.
	 */
	private String readContent(XmlPullParser parser) throws XmlPullParserException, IOException {
		String content = null;
		int event;
	   // Can be empty
		event = parser.next();
	    while (event != XmlPullParser.TEXT && event != XmlPullParser.END_TAG)
	        event = parser.next();
	    if (event == XmlPullParser.TEXT) {
	        content = parser.getText();
	        // Seek for final end tag
	        event = parser.next();
	        while (event != XmlPullParser.END_TAG)
	            event = parser.next();
	    }
		  return content;
	}
	
	/**
	 * Dispatches the children of variant and, through the recursive call for locationinfo, that
	 * section's children too, so the same rules hold on both levels, model entries directly under
	 * variant included. cil is read only when a VariantResult is given. Returns on the end tag of
	 * the element it was entered on.
	 */
	private void readVariant(XmlPullParser parser, VariantResult result, com.ps.consul.eclipse.core.VariantResultModel model) throws Exception {
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
			event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				if (name.equals("cil")) {
					if (result != null) {
						readConcreteIDList(parser, result);
					} else {
						readUnknownTag(parser);
					}
				} else if (name.equals("il")) {
					readUnknownTag(parser);
				} else if (name.equals("consulmodels")) {
					readModel(parser, model);
				} else if (name.equals("locationinfo")) {
					//Read the entries nested in the location info section:
					readVariant(parser, result, model);
				} else if (name.equals("model")) {
					//location info entries:
					final String mid = parser.getAttributeValue(null, "mid");
					// readContent consumes the entry to its end tag; its text becomes the location
					// stored for that model id.
					model.addLocation(new ID(mid), readContent(parser));
				} else {
					readUnknownTag(parser);
				}
			}
			event = parser.next();
		}
	}

	/**
	 * Each consulmodel is handed to a PulledReader on the same parser; a null or failed model is
	 * left out, and the loop resumes wherever that reader leaves the parser. The model always
	 * receives an array, empty when nothing was read.
	 */
	private void readModel(XmlPullParser parser, com.ps.consul.eclipse.core.VariantResultModel model) throws Exception {
		final List<IPVModel> models = new ArrayList<IPVModel>();
		int event;
		event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
			event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				if (name.equals("consulmodel")) {
					PulledReader reader = null;
					reader = new PulledReader(parser);
					try {
						final IPVModel m = reader.readOnModel();
						if (m != null)
							models.add(m);
					} catch (final Exception e) {
						Logger.log(e);
					}
				} else {
					readUnknownTag(parser);
				}
			}
			event = parser.next();
		}
		model.setConcreteModels(models.toArray(new IPVModel[models.size()]));
	}

	/**
	 * Should a tag be unknown, the complete tag and its nested structure has to be
	 * ignored.
	 * 
	 * @param parser
	 * @throws Exception
	 */
	protected void readUnknownTag(XmlPullParser parser) throws Exception {

		// Called on a start tag, so depth starts at 1; returns with the parser on the matching end
		// tag. Example for <a><b/></a>: start b gives 2, end b gives 1, end a gives 0 and the loop
		// stops without advancing.
		int depth = 1;
		int event = parser.next();

		do {
			if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.START_TAG) {
				depth++;
			}
			if (depth != 0) {
				event = parser.next();
			}
		} while (depth != 0);
	}


}
