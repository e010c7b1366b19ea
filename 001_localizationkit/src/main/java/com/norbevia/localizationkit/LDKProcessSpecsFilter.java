/*
 * Accepts file names equal to LocalizationSpec.xml or ending in _ldkspec.xml; both checks are
 * case-sensitive.
 */
package com.norbevia.localizationkit;

import java.io.File;
import java.io.FilenameFilter;

class LDKProcessSpecsFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
		return (name.compareTo("LocalizationSpec.xml") == 0)
			|| (name.endsWith("_ldkspec.xml"));
    }
}
