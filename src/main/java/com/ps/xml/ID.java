package com.ps.xml;

import java.nio.ByteBuffer;
import java.util.UUID;

import com.ps.object.SHA1_IDGen;

/**
 * Identity of a model object, compared by its text. A new ID is "_" followed by 26 characters of
 * [0-9a-v], so it is safe in XML attributes and free of the separators "/", ":", "#" and "@".
 */
public class ID {

	/** The empty ID, used for "not set". */
	public static final ID EMPTY = new ID(""); //$NON-NLS-1$

	private final String m_ID;

	/**
	 * Creates a new unique ID from 128 random bits.
	 */
	public ID() {
		UUID uuid = UUID.randomUUID();
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.putLong(uuid.getMostSignificantBits());
		buf.putLong(uuid.getLeastSignificantBits());
		m_ID = SHA1_IDGen.encode2(buf.array(), "_"); //$NON-NLS-1$
	}

	/**
	 * Wraps the given text; null gives the empty ID.
	 */
	public ID(String id) {
		m_ID = (id != null) ? id : ""; //$NON-NLS-1$
	}

	public int length() {
		return m_ID.length();
	}

	/**
	 * Equal to another ID or to a String with the same text.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ID)
			return m_ID.equals(((ID)obj).m_ID);
		if (obj instanceof String)
			return m_ID.equals(obj);
		return false;
	}

	@Override
	public int hashCode() {
		return m_ID.hashCode();
	}

	@Override
	public String toString() {
		return m_ID;
	}
}
