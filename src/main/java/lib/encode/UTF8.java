/*
 * Turns HTML entity names in a string into their characters using two parallel arrays, where
 * pattern i is replaced by code i. The two arrays must stay the same length and in step.
 */
package lib.encode;

public class UTF8 {
	public static String Replace(String item) {

		String[] patternsUTF = { "&sect;", "&oelig;", "&rsquo;", "&ndash;",
				"&szlig;", "&ntilde;", "&deg;", "&Eacute;", "&Aacute;",
				"&Iacute;", "&Oacute;", "&Uacute;", "&Yacute;", "&Agrave;",
				"&Egrave;", "&Igrave;", "&Ograve;", "&Ugrave;", "&Acirc;",
				"&Ecirc;", "&Icirc;", "&Ocirc;", "&Ucirc;", "&Auml;",
				"&Euml;", "&Iuml;", "&Ouml;", "&Uuml;", "&Ccedil;", "&#198;",
				"&#140;", "&sect;", "&eacute;", "&acirc;", "&ecirc;",
				"&icirc;", "&ocirc;", "&ucirc;", "&ccedil;", "&egrave;",
				"&igrave;", "&ograve;", "&ugrave;", "&auml;", "&ouml;",
				"&iuml;", "&euml;", "&uuml;", "&euro;", "&agrave;", "&lt;",
				"&gt;", "&" };

		String[] dtdcodes = { "§", "\u0153", "\u2019", "\u2013", "ß", "ñ", "°", "É", "Á",
				"Í", "Ó", "Ú", "Ý", "À", "È", "Ì", "Ò", "Ù", "Â", "Ê", "Î",
				"Ô", "Û", "Ä", "Ë", "Ï", "Ö", "Ü", "Ç", "Æ", "\u0152", "§", "é",
				"â", "ê", "î", "ô", "û", "ç", "è", "ì", "ò", "ù", "ä", "ö",
				"ï", "ë", "ü", "\u20ac", "à", "<", ">", "#amp#" };

		String TmpItem = item;
		// Replacements run in array order with the bare & last, so known entities are converted
		// first and any leftover & becomes #amp#. For example, a&eacute;&b gives aé#amp#b, and the
		// unlisted &amp; gives #amp#amp;. Each pattern is read as a regular expression, and these
		// entries match as plain text.
		for (int i = 0; i < patternsUTF.length; i++) {
			TmpItem = TmpItem.replaceAll(patternsUTF[i], dtdcodes[i]);
		}
		return TmpItem;
	}
}
