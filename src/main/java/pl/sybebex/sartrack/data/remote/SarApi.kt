package pl.sybebex.sartrack.data.remote

import com.google.gson.JsonElement as e_2

import retrofit2.Response as P_2

import retrofit2.http.Body as a_2
import retrofit2.http.GET as f
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.Streaming as w_2
import retrofit2.http.Url as y_2

import okhttp3.ResponseBody as B_2
import okhttp3.MultipartBody.Part as q_2
import okhttp3.RequestBody
import retrofit2.http.Part

/**
 * Every call wraps its payload in Envelope inside P_2. Calls with no useful payload declare e_2?
 * as the payload type.
 */
interface SarApi {
    /**
     * This call and spontaneousJoin both return JoinResponse, so either join path can be handled
     * by the same code.
     */
    @o_2("api/v1/auth/join")
    suspend fun join(@a_2 body: JoinRequest): P_2<Envelope<JoinResponse>>

    @o_2("api/v1/spontaneous/join")
    suspend fun spontaneousJoin(@a_2 body: SpontaneousJoinRequest): P_2<Envelope<JoinResponse>>

    @f("api/v1/device/context")
    suspend fun context(): P_2<Envelope<DeviceContext>>

    @o_2("api/v1/device/team-proposal")
    suspend fun teamProposal(@a_2 body: Map<String, @JvmSuppressWildcards Any?>): P_2<Envelope<DeviceContext>>

    @o_2("api/v1/sync")
    suspend fun sync(@a_2 body: SyncRequest): P_2<Envelope<SyncResponse>>

    /**
     * The sinceId value is sent under the name since_id.
     */
    @f("api/v1/messages")
    suspend fun messages(@t_2("since_id") sinceId: Long): P_2<Envelope<List<MessageDto>>>

    @o_2("api/v1/alerts/sos")
    suspend fun sos(@a_2 body: Map<String, @JvmSuppressWildcards Any?>): P_2<Envelope<SosResponse>>

    @o_2("api/v1/device/heartbeat")
    suspend fun heartbeat(@a_2 body: Map<String, @JvmSuppressWildcards Any?>): P_2<Envelope<e_2?>>

    /**
     * Neither refresh nor logout sends a body.
     */
    @o_2("api/v1/auth/refresh")
    suspend fun refresh(): P_2<Envelope<TokenResponse>>

    @o_2("api/v1/auth/logout")
    suspend fun logout(): P_2<Envelope<e_2?>>

    /** Mapa operacji: zespoły i sektory. */
    @f("api/v1/operations/{id}/map")
    suspend fun operationMap(@s_2("id") id: Long): P_2<Envelope<OperationMapDto>>

    /** Alerty operacji, domyślnie typu SOS. */
    @f("api/v1/operations/{id}/alerts")
    suspend fun myAlerts(
        @s_2("id") id: Long,
        @t_2("type") type: String = "sos",
    ): P_2<Envelope<e_2?>>

    /** Załączniki: multipart. */
    @l_2
    @o_2("api/v1/attachments")
    suspend fun upload(
        @Part file: q_2,
        @Part("client_id") clientId: RequestBody,
        @Part("report_client_id") reportClientId: RequestBody,
        @Part("checksum") checksum: RequestBody,
    ): P_2<Envelope<e_2?>>

    /** Historia operacji jednostki. */
    @f("api/v1/device/history")
    suspend fun history(): P_2<Envelope<List<HistorySessionDto>>>

    /** Ślad jednej operacji z historii. */
    @f("api/v1/device/history/{id}/track")
    suspend fun historyTrack(@s_2("id") id: Long): P_2<Envelope<HistoryTrackDto>>

    /**
     * Takes the same untyped map body as sos and heartbeat.
     */
    @o_2("api/v1/device/spontaneous/dispute")
    suspend fun spontaneousDispute(@a_2 body: Map<String, @JvmSuppressWildcards Any?>): P_2<Envelope<e_2?>>

    /** Pakiety map offline. */
    @f("api/v1/map-packages")
    suspend fun mapPackages(): P_2<Envelope<List<MapPackageDto>>>

    /** Pobieranie pliku spod podanego adresu (streaming). */
    @w_2
    @f
    suspend fun download(@y_2 url: String): P_2<B_2>
}
