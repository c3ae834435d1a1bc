/*
 * Base for result models; status stays null until something assigns it.
 */
package model;

public class ResultBase {
	
	public StatusInfo status;
	
	public ResultBase() {
	}

}
