package com.norbevia.localizationkit;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.dom4j.Node;

class Transformation {
	public String m_procType = null;			// processing type
	public String m_procSrc = null;			// path to the source or reference to external resolver
	public Node  m_procSpec = null;			// processing spec, if present
	public String m_targetType = null;		// target type
	public String m_targetExt = null;		// extention to append to source name (if target is File)
											// or, if symbolic name of target is not "File",
											// then this is used as a tag name, to use when this
											// transformation is executed as part of intermediate result handling
	public TreeMap m_targetDirs;			// list of directories to copy result to 
											// (target of this transformation). values are not used.

	Transformation (String iProcType, String iProcSrc, String iTargetType, String iTargetExt) {
		// A TreeMap keeps target directories unique and sorted.
		m_targetDirs = new TreeMap();
		m_procType = iProcType;
		m_procSrc = iProcSrc;
		m_targetType = iTargetType;
		m_targetExt = iTargetExt;
	}
	public void addDir(String targetDir) {
		// Adding a directory that is already present has no effect.
		if ( !m_targetDirs.containsKey(targetDir) )
			m_targetDirs.put(targetDir, null);
	}

	/**
	 * m_procType is not part of the key, so transformations that differ only in type share a key.
	 */
	public String key() {
		return TransformationKey.get(m_procSrc, m_targetType, m_targetExt, m_procSpec);
	}

	public List getDirs() {
		// Returns a new sorted list; changing it leaves m_targetDirs unchanged.
		LinkedList l = new LinkedList();
		l.addAll(m_targetDirs.keySet());
		return l;
	}
}
