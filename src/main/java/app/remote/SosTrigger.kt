package app.remote

import android.content.Context
import android.os.BatteryManager
import app.registry.ComponentRegistry
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.data.local.OutboxEntity

/**
 * Alert SOS. Składa zdarzenie, utrwala je w kolejce i od razu próbuje je wysłać.
 *
 * Zwraca client_id alertu.
 */
class SosTrigger(
    private val lat: Double?,
    private val lng: Double?,
    private val accuracy: Float?,
    private val locationAgeSeconds: Long?,
    private val services: ComponentRegistry,
) {
    suspend operator fun invoke(): String {
        // A fresh id per alert; it is the outbox key and the value SosSend expects echoed back.
        val clientId = UUID.randomUUID().toString()
        val app = services.app
        // poziom baterii (0–100); brak odczytu nie blokuje alertu
        val battery = app.getSystemService(Context.BATTERY_SERVICE)
            .let { it as? BatteryManager }
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }
        // Missing values such as no fix or no battery reading stay in the map as null.
        val payload = mapOf(
            "client_id" to clientId,
            "type" to "sos",
            "lat" to lat,
            "lng" to lng,
            "accuracy" to accuracy,
            "location_age_s" to locationAgeSeconds,
            "battery" to battery,
            "occurred_at" to Instant.now().toString(),
        )

        // Stored before sending, so a failed send still leaves the alert queued for OutboxSync.
        val dao = services.database.outbox()
        dao.insert(
            OutboxEntity(
                clientId,
                OutboxEntity.SOS,
                services.gson.toJson(payload),
                System.currentTimeMillis(),
            ),
        )

        // Próba wysyłki od razu; przy niepowodzeniu alert czeka w kolejce.
        withContext(Dispatchers.IO) {
            // The send result is ignored; the client id is returned whether or not delivery
            // succeeded.
            SosSend(services, clientId, payload)()
        }
        return clientId
    }
}
