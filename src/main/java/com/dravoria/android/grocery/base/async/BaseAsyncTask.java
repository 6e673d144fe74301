package com.dravoria.android.grocery.base.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.google.inject.Injector;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.model.Message;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.exception.SavingsApiErrorException;
import com.dravoria.android.grocery.exception.SavingsConnectionException;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.RoboGuice;

/**
 * Subclasses do their work in exceptionalLabor off the UI thread. A failure is shown as a toast
 * and routed to onPostFailure on the UI thread.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	private Exception exception;
	
	@Override
	public Void doInBackground(Void... params) {
		// Name thread for easier identification in logs
		Thread.currentThread().setName(this.getClass().getSimpleName());

		try {
			// Cleared at the start of each run so onPostExecute reacts only to this run's failure.
			exception = null;
			exceptionalLabor();		
		} catch (Exception e) {
			// Trap exception so that it can be logged in onPostExecute	
			exception = e;		
		}
		
		return null;
	}
	
	@Override
	public final void onPostExecute(Void result) {
		// Don't execute remaining code if activity is destroyed/finishing
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		// The injector comes from the activity's application, which is why a null activity has to
		// return first.
		Injector injector = 
			RoboGuice.getOrCreateBaseApplicationInjector(
				activity.getApplication());
		DataStore datastore = injector.getInstance(DataStore.class);
		Logger log = injector.getInstance(Logger.class);
		// The activity is known to be non-null here. A finishing activity gets no toast and no
		// callbacks.
		if (activity == null || activity.isFinishing()) {
			log.d(this.getClass(), "Not executing on PostExecute, activity null or finishing");
			return;
		}
		
		if (exception != null) {
			String displayMessage = "";
			boolean displayToast = true;
			
			if (exception instanceof SavingsApiErrorException ||
					exception.getCause() instanceof SavingsApiErrorException) {
				
				// The API error may be thrown directly or wrapped one level deep. Deeper nesting
				// falls through to the generic error.
				SavingsApiErrorException e = exception instanceof SavingsApiErrorException
					? (SavingsApiErrorException) exception
					: (SavingsApiErrorException) exception.getCause();
				
				List<Message> messages = 
					e.getErrorStatus().getMessages();

				// With no server messages, the exception's own text is shown instead.
				if (messages.isEmpty()) {
					displayMessage = exception.getMessage();
				} else {
					// Just get the first message for simplicity
					displayMessage = messages.get(0).getText();
				}
				
			} else if (exception instanceof SavingsConnectionException ||
					exception.getCause() instanceof SavingsConnectionException) {
						
				displayMessage = activity.getResources().
					getString(R.string.connectivity_error);
				// A connectivity failure also marks the app as disconnected in the DataStore.
				datastore.setIsConnected(false);
				displayToast = true;
				log.d(getClass(),"The app is in disconnected mode");
			} else {
				displayToast = true;
				displayMessage = activity.getResources().
					getString(R.string.generic_error);
			}		
			
			// Log the exception, but don't rethrow
			ExceptionManager exManager = injector.getInstance(ExceptionManager.class);
			// Recorded with the same text the user sees, before the toast and the failure
			// callback.
			exManager.recordException(this.getClass(), displayMessage, exception);
			if(displayToast) {
				Toast.makeText(activity, displayMessage, Toast.LENGTH_LONG).show();
			}
						
			onPostFailure();
		} else {
			// The success callback runs only when the task was not cancelled.
			if (!isCancelled()) {
				onPostSuccess();
			}
		}
	}
	
	public void executeTask() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A new single-thread executor per call gives each task its own thread instead of the
			// shared serial queue used by execute(). Shut down at once, its thread ends with the task.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executeOnExecutor(executor);
			executor.shutdown();
		}
		else {
			execute();
		}
	}
	
	/**
	 * Method that can throw an exception that will be handled in 
	 * {@link #onPostExecute(Void)} (unless task is cancelled).
	 * @throws Exception in case of a generic error
	 */
	public abstract void exceptionalLabor() throws Exception;

	/**
	 * Method called after {@link #exceptionalLabor()} completes successfully 
	 * and activity has not been cancelled.
	 * Called from UI thread so do not perform any long-running operations here.
	 */
	protected abstract void onPostSuccess();

	/**
	 * Method called after {@link #exceptionalLabor()} encounters an error that
	 * is handled (e.g. exception type is identified).
	 *  
	 */
	protected void onPostFailure() {
		// Default implementation does nothing
	}
	
	/**
	 * Returns the exception that occurred during {@link #exceptionalLabor()} if any.
	 * @return the exception that occurred during {@link #exceptionalLabor()} or 
	 * null if no exception occurred
	 */
	protected Exception getException() {
		return exception;
	}
	
	/**
	 * Returns the activity associated with this task, if any. <br>
	 * This method is for retrieving the activity from onPostExecute in case
	 * the activity needs to be queried in case of an exception or other UI operation.<br> 
	 * For safety reasons, method will not be executed if activity is null. <br>
	 * However, still need to check if it's finishing if it is used.
	 * 
	 * @return activity
	 */
	protected abstract Activity getActivity();
}
