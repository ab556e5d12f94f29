/*
 * Runs the tasks one after another on the loader thread. It turns their messages, or an error
 * title, into a two-slot result that is also kept for later polling through isFinished and
 * getResult.
 */
package hr.pelsarix.fragment;

import android.content.Context;

import hr.pelsarix.loader.ReloadOnStartLoader;
import hr.pelsarix.utils.ProgressTask;

import java.util.List;

final class WorkingLoader extends ReloadOnStartLoader<String[]> {

	private String[] result = null;
	private boolean finished = false;

	private List<ProgressTask> tasks;

	public WorkingLoader(Context pContext, List<ProgressTask> pTasks) {
		super(pContext);
		this.tasks = pTasks;
	}

	@Override
	public String[] loadInBackground() {
		return runTasks();
	}

	private String[] runTasks() {
		this.finished = false;
		try {
			StringBuilder sb = new StringBuilder();
			if (tasks != null) {
				// A task with its title set stops the run: later tasks are skipped and the result
				// is {null, title}. Otherwise non-null messages are joined with newlines, so tasks
				// giving "A", nothing and "C" yield {"A\nC", null}, and no messages at all yield
				// null.
				for (ProgressTask t : tasks) {
					t.run();
					if (t.isTitleSet()) {
						result = new String[] { null, t.getTitle() };
						return result;
					} else if (t.getMessage() != null) {
						if (sb.length() > 0) {
							sb.append('\n');
						}
						sb.append(t.getMessage());
					}
				}
			}
			if (sb.length() > 0) {
				result = new String[] { sb.toString(), null };
				return result;
			} else {
				return null;
			}
		} finally {
			// Set even when a task throws, so isFinished still reports completion.
			this.finished = true;
		}
	}

	public List<ProgressTask> getTasks() {
		return tasks;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public String[] getResult() {
		return this.result;
	}
}
