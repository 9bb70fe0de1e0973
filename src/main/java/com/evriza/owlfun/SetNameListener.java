/*
 * Callback that receives a nickname once it has been accepted.
 */
package com.evriza.owlfun;

public interface SetNameListener {
	public void displayName(String name);
}
