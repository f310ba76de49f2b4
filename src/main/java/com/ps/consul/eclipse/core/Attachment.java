package com.ps.consul.eclipse.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import javax.activation.DataHandler;

/**
 * Wraps an attachment given as a data handler
 */
public class Attachment implements IAttachment {

    /**
     * Must be non-null; every method dereferences it without a check.
     */
    private DataHandler m_Handler = null;
    
    public Attachment ( DataHandler dh ) {
        m_Handler = dh;
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.IAttachment#getContentType()
     */
    public String getContentType() {
        return m_Handler.getContentType();
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.IAttachment#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        InputStream is = m_Handler.getInputStream();
        // The pushback buffer of 10 bytes is larger than the 2 signature bytes, so unread always
        // fits.
        PushbackInputStream pis = new PushbackInputStream( is, 10 );
        byte[] signature = new byte[2];
        // peek at the first bytes to detect the gzip magic number
        int count = pis.read( signature );
        // read returns -1 on an empty stream; nothing is unread then, and the empty stream is
        // returned as is.
        if ( count > 0 ) {
            pis.unread( signature, 0, count );
        }
        // The stream is decompressed only when both gzip bytes 0x1f 0x8b arrive in this first
        // read. Otherwise the bytes are passed through unchanged.
        if ( count == 2 && signature[ 0 ] == (byte) 0x1f && signature[ 1 ] == (byte) 0x8b ) {
            is = new GZIPInputStream( pis );
        } else {
            is = pis;
        }
        // The caller closes the result; closing a GZIPInputStream also closes the streams below
        // it.
        return is;
    }

}
