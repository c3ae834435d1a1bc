/*
 * A result that carries its own VersionData, created with each instance.
 */
package model;

import app.map.tiledata.VersionData;

public class ExtendedResult extends ResultBase {

	public final VersionData extra = new VersionData();
	
}
