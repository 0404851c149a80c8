/*
 * Declares a single close() operation for implementing classes to provide.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

public interface ArchiveActivity {
	void close();
}
