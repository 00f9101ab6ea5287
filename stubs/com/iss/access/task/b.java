/* Stand-in for PriorityAsyncTask of the renamed xUtils-2 fork (com.iss.access): an AsyncTask over Objects, run with
   execute() or on an executor such as com.iss.access.d.b. */
package com.iss.access.task;

import android.os.AsyncTask;

public abstract class b extends AsyncTask<Object, Object, Object> {
}
