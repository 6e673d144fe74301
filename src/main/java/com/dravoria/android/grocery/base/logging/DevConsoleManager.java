/*
 * Contract for recording, reading back and clearing developer-console messages as text.
 */
package com.dravoria.android.grocery.base.logging;

public interface DevConsoleManager {
	
	public void logToDevConsole(String message);
	
	public String getDevConsoleMessages();
	
	public void clearDevConsole();

}
