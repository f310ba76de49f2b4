/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.PulledWriter;
import com.ps.consul.eclipse.core.model.pv.PVModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * The models the server holds open: one copy per model ID, read from the file behind its URL, with
 * its change ticket, its undo steps and the sessions that opened it. All access goes through the
 * store's monitor; other command groups that read a model synchronize on the store, too.
 */
public class ModelStore
{
	private static final ModelStore s_Store = new ModelStore();

	/**
	 * One open model.
	 */
	static class Entry
	{
		final String m_Mid;
		final URL m_URL;
		final File m_File;
		PVModel m_Model;
		int m_Ticket = 1;
		/** Undo steps, newest first; a step is the list of updates that reverts one change list. */
		final LinkedList<List<Element>> m_Undo = new LinkedList<List<Element>>();
		int m_Redo = 0;
		/** Open count per session. */
		final Map<Session, Integer> m_Sessions = new HashMap<Session, Integer>();

		Entry(URL url, File file, PVModel model)
		{
			m_Mid = model.getID().toString();
			m_URL = url;
			m_File = file;
			m_Model = model;
		}
	}

	private final Map<String, Entry> m_Models = new HashMap<String, Entry>();

	public static ModelStore get()
	{
		return s_Store;
	}

	/**
	 * The server's copy of the open model, {@code null} if no model with this ID is open.
	 */
	public synchronized IPVModel getModel(String mid)
	{
		Entry entry = m_Models.get(mid);
		return (entry != null) ? entry.m_Model : null;
	}

	/**
	 * The file behind a model URL: the path of a file or http URL, or the model file of a remote
	 * project that a pvrm URL names.
	 */
	synchronized File toFile(URL url) throws StandInFault
	{
		File file = ProjectCommands.resolveModelFile(url);
		if (file != null) {
			return file;
		}
		if (url.getPath() == null || url.getPath().length() == 0) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "invalid model URL " + url); //$NON-NLS-1$
		}
		// the client sends some URLs encoded and others decoded (openmodel): only %XX escapes are
		// decoded, a path that has none stays as it is
		String path = url.getPath();
		try {
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// a plain '%' in a decoded path
		}
		return new File(path).getAbsoluteFile();
	}

	synchronized Entry open(URL url, Session session) throws StandInFault
	{
		File file = toFile(url);
		Entry entry = find(file);
		if (entry == null) {
			PVModel model = read(file);
			entry = m_Models.get(model.getID().toString());
			if (entry != null) {
				throw new StandInFault(IServerErrorTypes.FOUND_MODEL_TWICE, "model " + model.getID() //$NON-NLS-1$
					+ " is already open from " + entry.m_File); //$NON-NLS-1$
			}
			entry = new Entry(url, file, model);
			m_Models.put(entry.m_Mid, entry);
		}
		Integer count = entry.m_Sessions.get(session);
		entry.m_Sessions.put(session, (count != null) ? count + 1 : 1);
		return entry;
	}

	/**
	 * The open model with that ID; fault NO_MODEL if none is open.
	 */
	synchronized Entry entry(String mid) throws StandInFault
	{
		Entry entry = m_Models.get(mid);
		if (entry == null) {
			throw new StandInFault(IServerErrorTypes.NO_MODEL, "model " + mid + " is not open"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return entry;
	}

	/**
	 * The open model read from that file, {@code null} if none.
	 */
	synchronized Entry find(File file)
	{
		for (Entry entry : m_Models.values()) {
			if (entry.m_File.equals(file)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * One close of the session; the model is dropped (unsaved changes lost) after its last close.
	 */
	synchronized void close(Entry entry, Session session)
	{
		Integer count = entry.m_Sessions.get(session);
		if (count == null || count <= 1) {
			entry.m_Sessions.remove(session);
		} else {
			entry.m_Sessions.put(session, count - 1);
		}
		if (entry.m_Sessions.isEmpty()) {
			m_Models.remove(entry.m_Mid);
		}
	}

	/**
	 * Drops the model regardless of its opens (its file was deleted).
	 */
	synchronized void drop(Entry entry)
	{
		m_Models.remove(entry.m_Mid);
	}

	/**
	 * The sessions other than this one that have the model open.
	 */
	synchronized List<Session> otherSessions(Entry entry, Session session)
	{
		List<Session> res = new ArrayList<Session>();
		for (Session s : entry.m_Sessions.keySet()) {
			if (s != session) {
				res.add(s);
			}
		}
		return res;
	}

	/**
	 * Reads a model file with the project's reader (gzip and older formats included).
	 */
	static PVModel read(File file) throws StandInFault
	{
		if (!file.isFile()) {
			throw new StandInFault(IServerErrorTypes.NO_FILE, "no model file " + file); //$NON-NLS-1$
		}
		try (InputStream in = new FileInputStream(file)) {
			PVModel model = read(in, file);
			model.refresh();
			return model;
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.FAILED_OPEN_FILE, file + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Reads a model text with the project's reader; source names the text in faults.
	 */
	static PVModel read(InputStream in, Object source) throws StandInFault
	{
		try {
			PVModel model = ModelLogic.createLocalModel(in);
			if (model == null) {
				throw new StandInFault(IServerErrorTypes.INVALID_MODEL_TYPE, "unknown model type in " + source); //$NON-NLS-1$
			}
			return model;
		} catch (CoreException e) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL, source + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the model file: formatted (indented) with the pulled writer, else as the plain XML
	 * stream; compressed when the model asks for it.
	 */
	static void write(IPVModel model, File file, boolean formated) throws StandInFault
	{
		try {
			OutputStream out = ModelLogic.prepareOutputStream(new BufferedOutputStream(new FileOutputStream(file)), model, 0);
			if (formated) {
				new PulledWriter(out).write(model);
			} else {
				try {
					model.toXMLStream(out, "utf-8"); //$NON-NLS-1$
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			throw new StandInFault(IServerErrorTypes.FAILED_CREATE_FILE, file + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
