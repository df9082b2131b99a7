/*
 * Drives ApiClient against StubServer. It joins an operation, then calls the context endpoint with
 * the token from the join. It then reads back the requests the server stored to check the headers
 * sent with each one.
 */
package pl.sybebex.sartrack.data.remote

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import testsupport.StubServer

class ApiClientTest {
    @Test fun joinsThenSendsHeadersAndBearerTokenPerRequest() = runBlocking {
        var token: String? = null
        // The extra slashes on the base URL still give the route /api/v1/auth/join checked below.
        // The lambda is read per request, so setting token later changes only later calls.
        val api = ApiClient.create(StubServer.url() + "//") { token }
        val joined = api.join(JoinRequest(operation = StubServer.operationNumber(), team = StubServer.teamCode(),
            pin = StubServer.pin(), deviceId = "api-client-test", deviceModel = "test", appVersion = "1.2.2"))
        val data = joined.body()!!.data!!
        assertEquals(StubServer.operationId(), data.context.operation.id)
        assertEquals(StubServer.teamId(), data.context.team.id)

        token = data.token
        assertEquals(200, api.context().code())
        // The join and the context call are the last two requests StubServer stored.
        val (join, context) = StubServer.get().stored("requests").takeLast(2)
        assertEquals("POST /api/v1/auth/join", join["route"].asString)
        // The join goes out with no token, as the variable is still null at that point.
        assertNull(join["token"].takeUnless { it.isJsonNull })
        assertEquals(data.token, context["token"].asString)
        for (r in listOf(join, context)) {
            assertEquals("application/json", r["accept"].asString)
            assertEquals("SarTrack-Android/1.2.2", r["user_agent"].asString)
            assertEquals("1.2.2", r["app_version"].asString)
            assertEquals("9", r["app_version_code"].asString)
        }
    }
}
