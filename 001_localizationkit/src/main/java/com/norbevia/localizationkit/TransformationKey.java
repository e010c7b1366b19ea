/*
 * Builds a colon-joined lookup key from a transformation's source, target type, extension and
 * spec.
 */
package com.norbevia.localizationkit;

import org.dom4j.Node;

class  TransformationKey {

	public static String get(String procSrc, String targetType, String targetExt, Node procSpec) {
		String key = new String("");
		// Null parts become empty, e.g. a.xslt, File, .txt, no spec gives a.xslt:File:.txt:.
		key += (procSrc != null) ? procSrc : "";
		key += ":";
		key += (targetType != null) ? targetType : "";
		key += ":";
		key += (targetExt != null) ? targetExt : "";
		key += ":";
		if (procSpec != null) {
			key += procSpec.asXML().hashCode();
		}
		return key;
	}
}
