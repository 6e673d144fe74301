/*
 * Keeps an in-memory list of timestamped developer-console messages, capped at 200, and renders
 * them as text. One lock guards the list while adding, reading and clearing, so calls from
 * different threads don't interleave. When the list is full, adding a message drops the oldest one
 * first. In development mode each message is also written to the info log.
 */
package com.dravoria.android.grocery.base.logging;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Singleton
public class DefaultDevConsoleManager implements DevConsoleManager {

	@Inject
	private Logger log;

	@Inject
	private Config config;
	
	private final int MAX_QUEUE_SIZE = 200;
	
	private List<DevConsoleItem> messageList;

	private Lock devConsoleLock;

	public DefaultDevConsoleManager() {
		messageList = new ArrayList<DefaultDevConsoleManager.DevConsoleItem>();
		devConsoleLock = new ReentrantLock();
	}

	@Override
	public void logToDevConsole(String message) {
		// If the queue gets full, remove an item
		devConsoleLock.lock();
		try {
			// The size never exceeds 200 because each add at the cap first removes index 0, so the
			// 201st message evicts the first.
			if (messageList.size() == MAX_QUEUE_SIZE) {
				messageList.remove(0);
			}
	
			messageList.add(new DevConsoleItem(message)); 
		} finally {
			devConsoleLock.unlock();
		}

		// The log call runs after the unlock, so it doesn't hold the console lock.
		if (config.isDevelopment()) {
			log.i(DefaultDevConsoleManager.class, message);
		}
	}

	@Override
	public String getDevConsoleMessages() {
		devConsoleLock.lock();
		try {
			StringBuffer buffer = new StringBuffer();
			for (DevConsoleItem item : messageList) {
				SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z", Locale.US);
				buffer.append(sdf.format(item.getTimeStamp()));
				buffer.append(": ");
				buffer.append(item.getItemText());
				buffer.append("\n");
			}

			// Each line is the timestamp with its zone, a colon, the text and a newline. An empty
			// list yields an empty string.
			return buffer.toString();
		} finally {
			devConsoleLock.unlock();
		}
	}
	
	@Override
	public void clearDevConsole() {
		devConsoleLock.lock();
		try {
			messageList.clear();
		} finally {
			devConsoleLock.unlock();
		}
	}


	public class DevConsoleItem {

		private String itemText;

		private Date timeStamp;

		public DevConsoleItem(String itemText) {
			this.itemText = itemText;
			// The timestamp is taken when the item is built, which is when the message is logged.
			this.timeStamp = new Date();
		}

		public String getItemText() {
			return itemText;
		}

		public void setItemText(String itemText) {
			this.itemText = itemText;
		}

		public Date getTimeStamp() {
			return timeStamp;
		}

		public void setTimeStamp(Date timeStamp) {
			this.timeStamp = timeStamp;
		}



	}
}
