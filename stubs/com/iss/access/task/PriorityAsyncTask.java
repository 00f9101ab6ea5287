/* Stand-in for PriorityAsyncTask of the renamed xUtils-2 fork (com.iss.access): an AsyncTask over Objects, run with
   execute() or on an executor such as HttpUtils.EXECUTOR. */
package com.iss.access.task;

import android.os.AsyncTask;

public abstract class PriorityAsyncTask extends AsyncTask<Object, Object, Object> {
}
