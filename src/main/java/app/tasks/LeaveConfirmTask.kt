/*
 * Counts unsent records and asks for confirmation before leaving the operation, warning with the
 * count when any remain. Confirming is handed to MainDialogListener with code 6.
 */
package app.tasks

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import pl.sybebex.sartrack.ui.MainActivity

class LeaveConfirmTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) {
    // Any positive count picks the warning text, e.g. 3 gives "UWAGA: 3 rekordów…". Zero picks the
    // plain stop message.
    val pending = activity.repo.countPending()
    MaterialAlertDialogBuilder(activity)
        .setTitle("Opuścić akcję?")
        .setMessage(
            if (pending > 0) "UWAGA: $pending rekordów nie zostało jeszcze wysłanych. " +
                "Po opuszczeniu akcji zostaną w telefonie, ale nie trafią na serwer " +
                "bez ponownego dołączenia." else "Rejestracja zostanie zatrzymana.",
        )
        .setPositiveButton("Opuść", MainDialogListener(6, activity))
        .setNegativeButton("Anuluj", null)
        .show()
} }
