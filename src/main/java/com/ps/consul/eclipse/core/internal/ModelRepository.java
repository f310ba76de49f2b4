package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remembers where models were opened from: model ID to model URL. The URLs are kept as strings,
 * {@code pvrm:} URLs are rebuilt with the {@link RemoteModelURLHandler}.
 */
public class ModelRepository {

    private final Map<ID, String> m_Locations = new HashMap<ID, String>();

    public synchronized void storeLocation(ID mid, URL url) {
        if (mid != null && url != null) {
            m_Locations.put(mid, url.toString());
        }
    }

    /**
     * Returns the URL the model was opened from, or {@code null}.
     */
    public synchronized URL getLocation(ID mid) {
        URL url = null;
        String urlstring = m_Locations.get(mid);
        try {
            if (urlstring != null && urlstring.length() > 0) {
                if (urlstring.startsWith("pvrm")) { //$NON-NLS-1$
                    URI uri = new URI(urlstring);
                    if ("pvrm".equals(uri.getScheme())) { //$NON-NLS-1$
                        String file = uri.getPath();
                        if (uri.getFragment() != null) {
                            file = file + "#" + uri.getFragment(); //$NON-NLS-1$
                        }
                        url = new URL("pvrm", uri.getHost(), uri.getPort(), file, //$NON-NLS-1$
                                new RemoteModelURLHandler());
                    }
                } else {
                    url = new URL(urlstring);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return url;
    }

    /**
     * Removes every entry with this URL.
     */
    public synchronized void removeLocation(URL url) {
        if (url != null) {
            String s = url.toString();
            for (Iterator<String> it = m_Locations.values().iterator(); it.hasNext();) {
                if (s.equals(it.next())) {
                    it.remove();
                }
            }
        }
    }

    public synchronized void dispose() {
        m_Locations.clear();
    }
}
