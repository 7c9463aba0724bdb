// Stand-in for Play services' task executors: the main-thread executor for task listeners.
package tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

object TaskExecutorHolder {
    @JvmField
    val mainThread: Executor = Task.MAIN
}
