package app.tasks

import pl.sybebex.sartrack.ui.MainActivity

suspend fun FieldStatusSaver(activity: MainActivity) {
    // Queues the status through the container instead of sending it here.
    activity.getContainer().enqueueStatusUpdate("in_field")
}
