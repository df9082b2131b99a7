package app.tasks

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.sybebex.sartrack.ui.MainActivity

internal suspend fun LeaveConfirmTask(activity: MainActivity) {
    val repo = activity.getContainer()
    // The count is taken once, so the warning shows the state when the dialog opened.
    val pending = repo.countPendingGps()
    // Leaving only happens through the positive button; "Anuluj" just dismisses the dialog, and
    // with zero pending only the short notice is shown.
    MaterialAlertDialogBuilder(activity)
        .setTitle("Opuścić akcję?")
        .setMessage(
            if (pending > 0) "UWAGA: $pending rekordów nie zostało jeszcze wysłanych. " +
                "Po opuszczeniu akcji zostaną w telefonie, ale nie trafią na serwer " +
                "bez ponownego dołączenia." else "Rejestracja zostanie zatrzymana.",
        )
        .setPositiveButton("Opuść") { _, _ ->
            activity.execute(ManageSubjectTask(activity))
        }
        .setNegativeButton("Anuluj", null)
        .show()
}
