/*
 * Interface constants are implicitly static and final: debugging off, library labelled shipping.
 */
package com.altevel.ouyaydkj;

public interface Debug
{
	boolean ENABLED = false;
	String sLibraryVersion = "shipping";
}
