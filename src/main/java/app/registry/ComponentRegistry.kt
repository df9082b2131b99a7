package app.registry

import sound.SoundPlayer
import sound.SoundType
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.local.AppDatabase
import pl.sybebex.sartrack.data.local.MessageEntity
import pl.sybebex.sartrack.data.local.OutboxEntity
import pl.sybebex.sartrack.data.remote.ApiClient
import pl.sybebex.sartrack.data.remote.SarApi
import com.google.gson.Gson
import sync.SyncScheduler

/** The app's repository: the app, its session store, its database and its JSON mapper, set by SarApp. */
class ComponentRegistry {

    lateinit var app: SarApp

    lateinit var session: AppContainer

    lateinit var database: AppDatabase

    lateinit var gson: Gson

    fun getToken(): String? {
        val token = session.token().orEmpty()
        // A blank stored token is treated as no token.
        return if (token.isBlank()) null else token
    }

    suspend fun refreshData() {
        withContext(Dispatchers.IO) {
            SyncScheduler.schedule(app, false)
        }
    }

    fun createSarApi(): SarApi =
        ApiClient.create(session.serverUrl(), { getToken() })

    suspend fun enqueueMessage(text: String) {
        val clientId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val outboxDao = database.outbox()
        val payload = mapOf(
            "client_id" to clientId,
            "body"      to text,
            "sent_at"   to Instant.now().toString(),
        )
        // The outbox row is written before the local copy of the message, and both use the same
        // client id.
        outboxDao.insert(
            OutboxEntity(clientId, OutboxEntity.MESSAGE, gson.toJson(payload), now)
        )
        database.messages().upsert(
            MessageEntity(
                clientId,
                null,
                text,
                "Mój zespół",
                true,
                "normal",
                false,
                now,
                false,
                true,
            )
        )
        SyncScheduler.schedule(app, false)
    }

    suspend fun enqueueReport(
        category: String,
        description: String?,
        lat: Double?,
        lng: Double?,
        accuracy: Float?,
        photoPaths: List<String>,
    ): String {
        val clientId = UUID.randomUUID().toString()
        val payload = mapOf(
            "client_id"   to clientId,
            "category"    to category,
            "description" to description,
            "lat"         to lat,
            "lng"         to lng,
            "accuracy"    to accuracy,
            "reported_at" to Instant.now().toString(),
        )
        val outboxDao = database.outbox()
        outboxDao.insert(
            OutboxEntity(clientId, OutboxEntity.REPORT, gson.toJson(payload), System.currentTimeMillis())
        )
        // An empty list queues only the report.
        for (path in photoPaths) {
            val photoClientId = UUID.randomUUID().toString()
            // Each photo payload points at its report through the report's client id.
            val photoPayload = mapOf("path" to path, "report_client_id" to clientId)
            val photoJson = gson.toJson(photoPayload)
            // Queued just after the report so it is sent after it.
            val queuedAt = System.currentTimeMillis() + 1L
            outboxDao.insert(
                OutboxEntity(photoClientId, OutboxEntity.PHOTO, photoJson, queuedAt)
            )
        }
        SyncScheduler.schedule(app, false)
        return clientId
    }

    suspend fun enqueueStatusUpdate(status: String) {
        val clientId = UUID.randomUUID().toString()
        // Feedback plays before anything is queued, so it happens even if the insert below fails.
        SoundPlayer.play(0L, SoundType.STATUS_CHANGE, app)
        val outboxDao = database.outbox()
        val payload = gson.toJson(
            mapOf(
                "client_id"  to clientId,
                "status"     to status,
                "changed_at" to Instant.now().toString(),
            )
        )
        outboxDao.insert(
            OutboxEntity(clientId, OutboxEntity.STATUS, payload, System.currentTimeMillis())
        )
        val deviceContext = session.deviceContext()
        // The cached context is patched only when one exists, so the new status can be shown
        // before the sync runs.
        if (deviceContext != null) {
            session.saveContext(deviceContext.copy(team = deviceContext.team.copy(status = status)))
        }
        SyncScheduler.schedule(app, false)
    }

    suspend fun markMessagesRead() {
        val ids = database.messages().unreadServerIds()
        // With no unread server ids, nothing is marked and no sync is scheduled.
        if (ids.isEmpty()) return
        database.messages().markAllRead()
        val clientId = UUID.randomUUID().toString()
        val outboxDao = database.outbox()
        val payload = gson.toJson(ids)
        outboxDao.insert(
            OutboxEntity(clientId, OutboxEntity.READ, payload, System.currentTimeMillis())
        )
        SyncScheduler.schedule(app, false)
    }

    suspend fun countPending(): Int {
        val gpsPending = database.gps().pendingCountNow()
        val outboxPending = database.outbox().pendingCountNow()
        // The total counts both pending GPS rows and every pending outbox row.
        return outboxPending + gpsPending
    }

    /* Library code that R8 merged into this class (androidx collections, Tink, emoji2, FragmentStore, OkHttp Dispatcher, WorkManager SystemIdInfo, action-mode wrapper); nothing calls it, kept as text.
import U1.Z_2
import U1.f0_2
import U1.r0_2
import V.v_2
import Z.J
import Z.M_2
import Z.S_2
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.room.A_2
import androidx.work.impl.WorkDatabase_Impl
import java.io.InterruptedIOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import v0.F_2

    // The mode selects which set of containers is created.
    constructor(mode: Int) {
        when (mode) {
            4 -> {
                state = HashMap<Any?, Any?>()
                table = HashMap<Any?, Any?>()
                queue = HashMap<Any?, Any?>()
                mapper = HashMap<Any?, Any?>()
            }
            9 -> {
                state = ArrayList<Any?>()
                table = HashMap<Any?, Any?>()
                queue = HashMap<Any?, Any?>()
            }
            11 -> {
                table = ArrayDeque<Any?>()
                queue = ArrayDeque<Any?>()
                mapper = ArrayDeque<Any?>()
            }
            12 -> {
                state = q.e_2(0)
                table = SparseArray<Any?>()
                queue = q.g_2()
                mapper = q.e_2(0)
            }
            else -> {
                state = N.b_2(10)
                table = q.i(0)
                queue = ArrayList<Any?>()
                mapper = HashSet<Any?>()
            }
        }
    }

    constructor(registry: P1.t_2) {
        state = HashMap<Any?, Any?>(registry.a)
        table = HashMap<Any?, Any?>(registry.b)
        queue = HashMap<Any?, Any?>(registry.c)
        mapper = HashMap<Any?, Any?>(registry.d)
    }

    // Reads the codepoint list from the metadata buffer and indexes every entry.
    constructor(typeface: Typeface, metadataList: W.b_2) {
        mapper = typeface
        state = metadataList
        queue = V.s_2(1024)
        // Field 6 is absent when its offset is 0, and that reads as an empty list. Otherwise the
        // int at the field holds a relative offset to the vector, and the vector's first int is
        // its length.
        val listOffset = metadataList.a(6)
        val listLength = if (listOffset != 0) {
            val position = listOffset + metadataList.g
            val vectorStart = (metadataList.j as ByteBuffer).getInt(position) + position
            (metadataList.j as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        table = CharArray(listLength * 2)
        val itemsOffset = metadataList.a(6)
        val itemCount = if (itemsOffset != 0) {
            val position = itemsOffset + metadataList.g
            val vectorStart = (metadataList.j as ByteBuffer).getInt(position) + position
            (metadataList.j as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        for (index in 0 until itemCount) {
            val rasterizer = v_2(this, index)
            val item = rasterizer.c()
            val codepointOffset = item.a(4)
            val codepoint = if (codepointOffset != 0) (item.j as ByteBuffer).getInt(codepointOffset + item.g) else 0
            Character.toChars(codepoint, table as CharArray, index * 2)
            // The length must be positive before the range 0..length-1 is added; a zero length
            // would give an end index of -1.
            F3.a_2.g("invalid metadata codepoint length", rasterizer.b() > 0)
            (queue as V.s_2).a(rasterizer, 0, rasterizer.b() - 1)
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveConstructor(su: P1.a_2) {
        val key = P1.r_2(P1.p_2::class.java, su.a)
        val parsers = table as HashMap<Any?, Any?>
        if (parsers.containsKey(key)) {
            val old = parsers[key] as P1.a_2
            // Registering an equal object again is a no-op. Equality is checked in both directions
            // so an asymmetric equals() cannot let a different object through.
            if (old != su || su != old) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
            }
        } else {
            parsers[key] = su
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveWrapper(m: P1.b_2) {
        val key = P1.s_2(m.a, P1.p_2::class.java)
        val serializers = state as HashMap<Any?, Any?>
        if (serializers.containsKey(key)) {
            val old = serializers[key] as P1.b_2
            if (old != m || m != old) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
        } else {
            serializers[key] = m
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(su: P1.k_2) {
        val key = P1.r_2(P1.q_2::class.java, su.a)
        val parsers = mapper as HashMap<Any?, Any?>
        if (parsers.containsKey(key)) {
            val old = parsers[key] as P1.k_2
            if (old != su || su != old) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
            }
        } else {
            parsers[key] = su
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(m: P1.l_2) {
        val key = P1.s_2(m.a, P1.q_2::class.java)
        val serializers = queue as HashMap<Any?, Any?>
        if (serializers.containsKey(key)) {
            val old = serializers[key] as P1.l_2
            if (old != m || m != old) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
        } else {
            serializers[key] = m
        }
    }

    fun addFragment(fragment: Z.p_2) {
        val added = state as ArrayList<Any?>
        // The duplicate check runs outside the lock; only the list mutation is synchronized.
        if (added.contains(fragment)) {
            throw IllegalStateException("Fragment already added: $fragment")
        }
        synchronized(added) {
            added.add(fragment)
        }
        fragment.q = true
    }

    @Throws(GeneralSecurityException::class)
    fun addPrimitive(
        primitivePluginIndependent: Any?,
        primitive: Any?,
        _key: f0_2,
        isPrimary: Boolean
    ) {
        // The map being null is taken to mean the set has already been built.
        if ((table as ConcurrentHashMap<*, *>?) == null) {
            throw IllegalStateException("addPrimitive cannot be called after build")
        }
        if (primitivePluginIndependent == null && primitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        if (_key.F() != Z_2.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val primitives = table as ConcurrentHashMap<Any, Any>
        // RAW keys carry no id in the key data.
        val keyId = if (_key.E() == r0_2.RAW) null else _key.D()
        val keyData = P1.j.b.a(
            P1.p_2.b(
                _key.C().D(),
                _key.C().E(),
                _key.C().C(),
                _key.E(),
                keyId
            )
        )
        // The prefix is 5 bytes: one marker byte followed by the key id as a big-endian int. Id
        // 0x01020304 with ordinal 1 gives 01 01 02 03 04, and with ordinal 2 or 4 it gives 00 01
        // 02 03 04.
        val outputPrefix = when (_key.E().ordinal) {
            1 -> ByteBuffer.allocate(5).put(1.toByte()).putInt(_key.D()).array()
            2 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(_key.D()).array()
            3 -> I1.b_2.a
            4 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(_key.D()).array()
            else -> throw GeneralSecurityException("unknown output prefix type")
        }
        val entry =
            I1.k_2(primitivePluginIndependent, primitive, outputPrefix, _key.F(), _key.E(), _key.D(), _key.C().D(), keyData)
        val entries = ArrayList<Any?>()
        entries.add(entry)
        val identifier = entry.c?.copyOf()
        val keyIdentifier = I1.l_2(identifier)
        // Entries are grouped by output prefix, so keys sharing a prefix end up in one list. The
        // stored lists are unmodifiable, which is why a collision builds a new list from the old
        // entries plus this one.
        val existing = primitives.put(keyIdentifier, Collections.unmodifiableList(entries)) as List<*>?
        if (existing != null) {
            val buildingNew = ArrayList<Any?>()
            buildingNew.addAll(existing)
            buildingNew.add(entry)
            primitives[keyIdentifier] = Collections.unmodifiableList(buildingNew)
        }
        // Only one entry may be primary. A second attempt throws, and this entry stays in the map.
        if (isPrimary) {
            if ((queue as I1.k_2?) != null) {
                throw IllegalStateException("you cannot set two primary primitives")
            }
            queue = entry
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildConfig(): Q1.k_2 {
        val keySize = state as Int?
        if (keySize == null) {
            throw GeneralSecurityException("key size is not set")
        }
        if ((table as Int?) == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if ((queue as Q1.d_2?) == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if ((mapper as Q1.d_2?) == null) {
            throw GeneralSecurityException("variant is not set")
        }
        // All four values must be present before any range is checked. The key must be at least 16
        // bytes and the tag at least 10.
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size in bytes %d; must be at least 16 bytes", state as Int?)
            )
        }
        val tagSize = table as Int
        val hashType = queue as Q1.d_2
        if (tagSize < 10) {
            throw GeneralSecurityException(
                String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize)
            )
        }
        // Each tag upper bound is the digest length of its hash: 20 for SHA1, 28 for SHA224, 32
        // for SHA256, 48 for SHA384 and 64 for SHA512.
        if (hashType === Q1.d_2.g) {
            if (tagSize > 20) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize)
                )
            }
        } else if (hashType === Q1.d_2.h) {
            if (tagSize > 28) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize)
                )
            }
        } else if (hashType === Q1.d_2.i) {
            if (tagSize > 32) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize)
                )
            }
        } else if (hashType === Q1.d_2.j) {
            if (tagSize > 48) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize)
                )
            }
        } else {
            if (hashType !== Q1.d_2.k) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize)
                )
            }
        }
        return Q1.k_2(state as Int, table as Int, mapper as Q1.d_2, queue as Q1.d_2)
    }

    /**
     * Depth-first visit. tmp holds the nodes on the current path, so meeting one again means a
     * cycle. A node is appended only after all its edges, so dependencies come before the nodes
     * that use them.
     */
    fun topologicalVisit(activity: Any?, output: ArrayList<Any?>, tmp: HashSet<Any?>) {
        // Already emitted nodes return at once, so shared dependencies appear once in the output.
        if (output.contains(activity)) return

        if (tmp.contains(activity)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }

        tmp.add(activity)

        val edges = (table as q.i).get(activity) as ArrayList<*>?
        if (edges != null) {
            val size = edges.size
            for (index in 0 until size) {
                topologicalVisit(edges[index], output, tmp)
            }
        }

        tmp.remove(activity)
        output.add(activity)
    }

    fun execute(runnable: Runnable) {
        (state as F0.m_2).execute(runnable)
    }

    fun findActiveFragment(who: String): Z.p_2? {
        val stateManager = (table as HashMap<*, *>)[who] as M_2?
        if (stateManager != null) {
            return stateManager.c
        }
        return null
    }

    override fun k() {
        val view = state as View
        view.clearAnimation()
        (table as ViewGroup).endViewTransition(view)
        (queue as Z.f).d()
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v("FragmentManager", "Animation from operation " + (mapper as S_2?) + " has been cancelled.")
        }
    }

    fun findFragmentByWho(who: String): Z.p_2? {
        for (value in (table as HashMap<*, *>).values) {
            val stateManager = value as M_2?
            if (stateManager != null) {
                var fragment: Z.p_2? = stateManager.c
                if (who != fragment!!.k) {
                    // When the manager's own fragment does not match, the search continues through
                    // that fragment's child store.
                    fragment = fragment.z.c.findFragmentByWho(who)
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    fun finished(call: s3.g_2) {
        // Reverses the increment made when the call was promoted. A call that is not in the
        // running set means the bookkeeping is out of step, so that case throws instead of being
        // ignored.
        call.h.decrementAndGet()
        val running = queue as ArrayDeque<Any?>
        synchronized(this) {
            if (!running.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        // Finishing frees a slot, so calls waiting in the ready deque get a chance to start.
        promoteAndExecute()
    }

    fun getActionModeWrapper(mode: l.a_2): l.e_2 {
        val wrappers = queue as ArrayList<Any?>
        val size = wrappers.size
        for (index in 0 until size) {
            val wrapper = wrappers[index] as l.e_2?
            if (wrapper != null && wrapper.b === mode) {
                return wrapper
            }
        }
        val wrapper = l.e_2(table as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    fun getActiveFragmentStateManagers(): ArrayList<Any?> {
        val stateManagers = ArrayList<Any?>()
        for (value in (table as HashMap<*, *>).values) {
            val stateManager = value as M_2?
            if (stateManager != null) {
                stateManagers.add(stateManager)
            }
        }
        return stateManagers
    }

    fun getActiveFragments(): ArrayList<Any?> {
        val fragments = ArrayList<Any?>()
        for (value in (table as HashMap<*, *>).values) {
            val stateManager = value as M_2?
            if (stateManager != null) {
                fragments.add(stateManager.c)
                continue
            }
            // Null slots are kept so the list has one element per key in the active map.
            fragments.add(null)
        }
        return fragments
    }

    fun getFragments(): List<Any?> {
        val added = state as ArrayList<Any?>
        // A non-empty list is returned as a copy taken under the lock, so callers can iterate
        // while fragments are added.
        if (added.isEmpty()) {
            return Collections.emptyList()
        }
        synchronized(added) {
            return ArrayList(added)
        }
    }

    fun getSystemIdInfo(id: E0.j): E0.g_2? {
        val query = A_2.a("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        // Query arguments are 1-based: the first is the work spec id and the second is the
        // generation.
        query.A(id.a, 1)
        query.o(2, id.b.toLong())
        val database: androidx.room.x_2 = state as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = w3.d_2.D(database, query)
        try {
            val workSpecIdColumn = F_2.t(cursor, "work_spec_id")
            val generationColumn = F_2.t(cursor, "generation")
            val systemIdColumn = F_2.t(cursor, "system_id")
            // Only the first matching row is read.
            return if (cursor.moveToFirst()) {
                val workSpecId = cursor.getString(workSpecIdColumn)
                val generation = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                E0.g_2(generation, systemId, workSpecId)
            } else {
                null
            }
        } finally {
            cursor.close()
            query.b()
        }
    }

    fun insertSystemIdInfo(info: E0.g_2) {
        val database: androidx.room.x_2 = state as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (table as E0.b_2).insert(info)
            database.setTransactionSuccessful()
        } finally {
            // Unless setTransactionSuccessful() ran, ending the transaction rolls the insert back.
            database.endTransaction()
        }
    }

    fun makeActive(stateManager: M_2) {
        val fragment = stateManager.c
        val active = table as HashMap<Any?, Any?>
        // Only a non-null entry blocks activation, which lets a key emptied by makeInactive be
        // reused.
        if (active[fragment.k] != null) {
            return
        }
        active[fragment.k] = stateManager
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun makeInactive(stateManager: M_2) {
        val fragment = stateManager.c
        if (fragment.G_3) {
            (mapper as J).e(fragment)
        }
        // The entry is set to null instead of removed, so its key stays in the map. makeActive
        // later treats a null value as free, and getActiveFragments reports it as a null slot.
        if (((table as HashMap<Any?, Any?>).put(fragment.k, null) as M_2?) == null) {
            return
        }
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    fun onActionItemClicked(mode: l.a_2, item: MenuItem): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val itemWrapper = m.t_2(table as Context, item as H.a_2)
        return (state as ActionMode.Callback).onActionItemClicked(wrapper, itemWrapper)
    }

    fun onCreateActionMode(mode: l.a_2, menu: m.m_2): Boolean {
        val wrapper = getActionModeWrapper(mode)
        val menus = mapper as q.i
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = m.B_2(table as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (state as ActionMode.Callback).onCreateActionMode(wrapper, wrappedMenu)
    }

    // Moves ready calls into the running set while the limits allow it, then starts them.
    fun promoteAndExecute() {
        val executableCalls = ArrayList<s3.g_2>()
        synchronized(this) {
            val iterator = (table as ArrayDeque<*>).iterator()
            while (iterator.hasNext()) {
                val call = iterator.next() as s3.g_2
                // Caps the running set at 64 calls. Reaching the cap stops the scan, and every
                // remaining call stays in the ready deque for a later pass.
                if ((queue as ArrayDeque<*>).size >= 64) {
                    break
                }
                // A call whose counter is already 5 or more is skipped but left in the ready
                // deque. The counter is raised here and lowered in finished(), so each start is
                // matched by one finish.
                if (call.h.get() < 5) {
                    iterator.remove()
                    call.h.incrementAndGet()
                    executableCalls.add(call)
                    (queue as ArrayDeque<Any?>).add(call)
                }
            }
            synchronized(this) {
                (queue as ArrayDeque<*>).size
                (mapper as ArrayDeque<*>).size
            }
        }
        val size = executableCalls.size
        for (index in 0 until size) {
            val call = executableCalls[index]
            val executor = synchronized(this) {
                if ((state as ThreadPoolExecutor?) == null) {
                    val name = p3.b_2.g + " Dispatcher"
                    // Created lazily on first use. Core size 0 with a SynchronousQueue means no
                    // task waits in a queue: each one is handed to an idle thread or to a new one,
                    // and idle threads end after 60 seconds.
                    state = ThreadPoolExecutor(
                        0,
                        Int.MAX_VALUE,
                        60L,
                        TimeUnit.SECONDS,
                        SynchronousQueue<Runnable>(),
                        p3.a_2(name, false)
                    )
                }
                state as ThreadPoolExecutor
            }
            val realCall = call.i
            try {
                try {
                    executor.execute(call)
                    continue
                } catch (e: RejectedExecutionException) {
                    val ioException = InterruptedIOException("executor rejected")
                    ioException.initCause(e)
                    realCall.i(ioException)
                    call.g.h(ioException)
                }
            } catch (t: Throwable) {
                realCall.g.g.finished(call)
                throw t
            }
            realCall.g.g.finished(call)
        }
    }
    */
}
