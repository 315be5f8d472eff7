/*
 * Wraps AsyncTask so that subclasses implement preTaskUI, asyncTask and postTaskUI. Two flags
 * track the task's state: inProgress runs from onPreExecute until it finishes or is cancelled, and
 * executed is set only by onPostExecute.
 */
package com.caldato.baseapp.http;

import android.os.AsyncTask;

public abstract class MyAsyncTask<ResponseT> extends
		AsyncTask<Void, Void, ResponseT> {

	private boolean inProgress;
	private boolean executed;

	@Override
	protected final void onPreExecute() {
		executed = false;
		inProgress = true;
		preTaskUI();
	}

	protected abstract void preTaskUI();

	@Override
	protected final ResponseT doInBackground(Void... params) {
		return asyncTask();
	}

	protected abstract ResponseT asyncTask();

	@Override
	protected final void onPostExecute(ResponseT result) {
		executed = true;
		inProgress = false;
		postTaskUI(result);
	};

	protected abstract void postTaskUI(ResponseT result);

	/**
	 * Cancelling clears both flags; AsyncTask then skips onPostExecute, so postTaskUI does not
	 * run.
	 */
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		executed = false;
		inProgress = false;
	};
	
	public final boolean isInProgress(){
		return inProgress;
	}

	public final boolean isExecuted(){
		return executed;
	}

}
