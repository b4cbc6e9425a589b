/*
 * When this object is garbage-collected, passes the task's error to Task's global
 * unobserved-exception handler, unless release() has cleared the task first. The finally block
 * runs the superclass finalizer even if the handler throws.
 */
package app.clean;

import bolts.Task;
import bolts.UnobservedTaskException;

class TaskFinalizer {
    private Task<?> task;

    public TaskFinalizer(Task<?> task) {
        this.task = task;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.task != null) {
                Task.UnobservedExceptionHandler unobservedErrorHandler = Task.getUnobservedExceptionHandler();
                if (unobservedErrorHandler != null) {
                    unobservedErrorHandler.unobservedException(task, new UnobservedTaskException(task.getError()));
                }
            }
        } finally {
            super.finalize();
        }
    }

    public void release() {
        task = null;
    }
}
