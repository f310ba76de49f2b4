package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.model.IPVMimeDesc;

import java.util.List;
import java.util.Locale;

/**
 * Chooses among MIME-typed descriptions (descriptions or visible names) by MIME type and
 * language. Nothing is kept: the container works on the list it was built over. The results are
 * never null; "" stands for "not found".
 */
public class MimeDescContainer
{
	private static final String TEXT_PLAIN = "text/plain"; //$NON-NLS-1$

	private final List<? extends IPVMimeDesc> m_List;

	public MimeDescContainer(List<? extends IPVMimeDesc> list)
	{
		m_List = list;
	}

	/**
	 * The plain text without a language, else the one in the default language, else any plain
	 * text, else the content of the first entry.
	 */
	public String getText()
	{
		IPVMimeDesc desc = find(TEXT_PLAIN, null);
		if (desc == null) {
			desc = find(TEXT_PLAIN, Locale.getDefault().getLanguage());
		}
		if (desc == null) {
			desc = findAny(TEXT_PLAIN);
		}
		if (desc == null && m_List != null && !m_List.isEmpty()) {
			desc = m_List.get(0);
		}
		return content(desc);
	}

	/**
	 * The plain text in the given language, else getText().
	 */
	public String getText(String lang)
	{
		IPVMimeDesc desc = find(TEXT_PLAIN, lang);
		return desc != null ? content(desc) : getText();
	}

	/**
	 * The content for the MIME type: the entry without a language first, else any entry of that
	 * type.
	 */
	public String get(String mimetype)
	{
		IPVMimeDesc desc = find(mimetype, null);
		if (desc == null) {
			desc = findAny(mimetype);
		}
		return content(desc);
	}

	/**
	 * The content for the MIME type in the given language, else get(mimetype).
	 */
	public String get(String lang, String mimetype)
	{
		IPVMimeDesc desc = find(mimetype, lang);
		return desc != null ? content(desc) : get(mimetype);
	}

	/**
	 * The entry of the MIME type with the given language; a null or empty lang matches entries
	 * without a language.
	 */
	private IPVMimeDesc find(String mimetype, String lang)
	{
		if (m_List != null) {
			boolean nolang = (lang == null || lang.length() == 0);
			for (IPVMimeDesc desc : m_List) {
				if (desc != null && sameMimeType(desc, mimetype)) {
					if (nolang ? !desc.hasLang() : lang.equals(desc.getLang())) {
						return desc;
					}
				}
			}
		}
		return null;
	}

	private IPVMimeDesc findAny(String mimetype)
	{
		if (m_List != null) {
			for (IPVMimeDesc desc : m_List) {
				if (desc != null && sameMimeType(desc, mimetype)) {
					return desc;
				}
			}
		}
		return null;
	}

	private static boolean sameMimeType(IPVMimeDesc desc, String mimetype)
	{
		return mimetype != null && mimetype.equalsIgnoreCase(desc.getMimeType());
	}

	private static String content(IPVMimeDesc desc)
	{
		String res = (desc != null) ? desc.getContent() : null;
		return res != null ? res : ""; //$NON-NLS-1$
	}
}
