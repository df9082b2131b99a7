/*
 * Keeps up to maxSize released instances in an array that works as a stack. acquire pops the most
 * recently released instance, or returns null when the pool is empty, and release pushes.
 * tryRelease also throws on duplicates and reports when the pool is full.
 */
package pool

open class ObjectPool<T : Any> {
    var size: Int
    val pool: Array<Any?>

    @JvmOverloads
    constructor(maxSize: Int = 256) {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        size = 0
        pool = arrayOfNulls(maxSize)
    }

    fun acquire(): T? {
        return if (size > 0) {
            val index = --size
            val instance = pool[index]
            // The slot is cleared so the pool keeps no reference to an instance it has handed out.
            pool[index] = null
            @Suppress("UNCHECKED_CAST")
            instance as T
        } else null
    }

    // Stores the instance without checking whether it is already pooled.
    fun release(instance: T) {
        // When the pool is full, the instance is dropped without any signal.
        if (size < pool.size) {
            pool[size] = instance
            size++
        }
    }

    fun tryRelease(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        // The function returns false when the pool is full.
        return if (size < pool.size) {
            pool[size] = instance
            size++
            true
        } else false
    }
}
