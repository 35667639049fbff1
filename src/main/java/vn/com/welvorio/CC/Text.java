/*
 * Loads the strings of txt/text.xml into the shared pool array for the current language, in
 * document order. Choosing a different language reloads the array, and the static initializer
 * picks Vietnamese when the class initializes.
 */
package vn.com.welvorio.CC;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import vn.com.welvorio.framework.Game;

public class Text implements Cons {
	public static final String	k_strTEXT_FILE	= "txt/text.xml";
	public static final int		k_iVN_LANGUAGE	= 0;
	public static final int		k_iEN_LANGUAGE	= 1;

	/**
	 * Indexed by the language constants, so 0 reads the VN attribute and 1 the EN attribute.
	 */
	static private final String[] TAG		= new String[] { "VN", "EN" };
	/**
	 * Starting at -1 makes the first SetCurrLanguage call differ and load the text.
	 */
	static private int			s_iCurrLang	= -1;				// Ngon ngu hien tai
	public static String[]		pool		= new String[498];

	static {

		SetCurrLanguage(k_iVN_LANGUAGE);
	}

	public static int GetCurrLanguage() {

		return s_iCurrLang;
	}

	public static void SetCurrLanguage(int iLang) {

		// Repeating the current language skips reloading.
		if (s_iCurrLang != iLang) {

			// Gan ngon ngu
			s_iCurrLang = iLang;

			// Load file text
			LoadText();
		}
	}

	private static void LoadText() {

		// A fresh array replaces pool, and more than 498 str tags overflow it.
		pool = new String[498];
		XmlPullParserFactory m_objXmlPullParserFactory;
		int i = 0;

		try {
			// Load file vao
			InputStream objInStream = Game.s_assets
					.open(Text.k_strTEXT_FILE);

			// Xml factory
			m_objXmlPullParserFactory = XmlPullParserFactory.newInstance();
			m_objXmlPullParserFactory.setNamespaceAware(true);

			// Create the parser.
			XmlPullParser xmlpullparser = m_objXmlPullParserFactory.newPullParser();
			xmlpullparser.setInput(objInStream, "UTF-8");

			// Iterate through all tags
			while (xmlpullparser.getEventType() != XmlPullParser.END_DOCUMENT) {

				// Get to START_TAG
				if (xmlpullparser.getEventType() == XmlPullParser.START_TAG)
					// Matching tag
					if (xmlpullparser.getName().equals("str"))
						pool[i++] = xmlpullparser.getAttributeValue(null, TAG[s_iCurrLang]);

				xmlpullparser.next();
			}
		} catch (Exception e) {

			// Any failure, such as a missing file or bad XML, surfaces as an unchecked exception
			// carrying the cause's text.
			throw new IllegalArgumentException(e.toString());
		}
	}
}
