/*
 * Receives edited text; showInputText passes null as key.
 */
package com.zq.core.utils;

public interface EditSaveListener {
	void save(String key, String text);
}
