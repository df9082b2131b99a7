/*
 * Declares the server's REST endpoints as Retrofit suspend functions whose paths are relative to
 * the client's base URL. Each call returns a Response, so callers can check the HTTP status before
 * reading the Envelope. The exception is download, which streams a raw body from a caller-given
 * URL; with @Url, that URL takes the place of a fixed path. Several endpoints take loosely typed
 * Map bodies instead of request classes.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.JsonElement

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

import okhttp3.ResponseBody
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Part

/**
 * Every call wraps its payload in Envelope inside Response. Calls with no useful payload declare JsonElement?
 * as the payload type.
 */
interface SarApi {
    /**
     * Returns the same JoinResponse type as spontaneousJoin, so both join flows can share result
     * handling.
     */
    @POST("api/v1/auth/join")
    suspend fun join(@Body body: JoinRequest): Response<Envelope<JoinResponse>>

    @POST("api/v1/spontaneous/join")
    suspend fun spontaneousJoin(@Body body: SpontaneousJoinRequest): Response<Envelope<JoinResponse>>

    /**
     * Takes no parameters and replies with DeviceContext, the same type that teamProposal returns.
     */
    @GET("api/v1/device/context")
    suspend fun context(): Response<Envelope<DeviceContext>>

    @POST("api/v1/device/team-proposal")
    suspend fun teamProposal(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Envelope<DeviceContext>>

    @POST("api/v1/sync")
    suspend fun sync(@Body body: SyncRequest): Response<Envelope<SyncResponse>>

    /**
     * For example, sinceId 42 requests api/v1/messages?since_id=42.
     */
    @GET("api/v1/messages")
    suspend fun messages(@Query("since_id") sinceId: Long): Response<Envelope<List<MessageDto>>>

    /**
     * The reply's acknowledged flag reports whether a coordinator has acknowledged the alert.
     */
    @POST("api/v1/alerts/sos")
    suspend fun sos(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Envelope<SosResponse>>

    @POST("api/v1/device/heartbeat")
    suspend fun heartbeat(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Envelope<JsonElement?>>

    /**
     * Sends no body or parameters, and the reply carries a TokenResponse.
     */
    @POST("api/v1/auth/refresh")
    suspend fun refresh(): Response<Envelope<TokenResponse>>

    @POST("api/v1/auth/logout")
    suspend fun logout(): Response<Envelope<JsonElement?>>

    /** Mapa operacji: zespoły i sektory. */
    @GET("api/v1/operations/{id}/map")
    suspend fun operationMap(@Path("id") id: Long): Response<Envelope<OperationMapDto>>

    /** Alerty operacji, domyślnie typu SOS. */
    @GET("api/v1/operations/{id}/alerts")
    suspend fun myAlerts(
        @Path("id") id: Long,
        @Query("type") type: String = "sos",
    ): Response<Envelope<JsonElement?>>

    /** Załączniki: multipart. */
    @Multipart
    @POST("api/v1/attachments")
    suspend fun upload(
        @Part file: MultipartBody.Part,
        @Part("client_id") clientId: RequestBody,
        @Part("report_client_id") reportClientId: RequestBody,
        @Part("checksum") checksum: RequestBody,
    ): Response<Envelope<JsonElement?>>

    /** Historia operacji jednostki. */
    @GET("api/v1/device/history")
    suspend fun history(): Response<Envelope<List<HistorySessionDto>>>

    /** Ślad jednej operacji z historii. */
    @GET("api/v1/device/history/{id}/track")
    suspend fun historyTrack(@Path("id") id: Long): Response<Envelope<HistoryTrackDto>>

    /**
     * Sends an untyped map body, and the payload of its reply is not modelled.
     */
    @POST("api/v1/device/spontaneous/dispute")
    suspend fun spontaneousDispute(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Envelope<JsonElement?>>

    /** Pakiety map offline. */
    @GET("api/v1/map-packages")
    suspend fun mapPackages(): Response<Envelope<List<MapPackageDto>>>

    /** Pobieranie pliku spod podanego adresu (streaming). */
    @Streaming
    @GET
    suspend fun download(@Url url: String): Response<ResponseBody>
}
