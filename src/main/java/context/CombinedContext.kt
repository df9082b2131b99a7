/*
 * Stores an immutable coroutine context as a left-leaning chain, where each node holds one element
 * and the context to its left, and the chain ends in a plain Element. get walks left until a key
 * matches. plus folds the added context in, removing any element with the same key before putting
 * the new one at the head. minusKey rebuilds only the nodes that lie in front of the removed
 * element.
 */
package context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val element: Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When the counts are equal and every element of this is found in other, the two are equal
        // regardless of order.
        if (other !is CombinedContext || other.count() != count()) return false
        var cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The chain ends in a single Element, and it is checked the same way.
                return other[(next as Element).key] == next
            }
        }
    }

    private fun count(): Int {
        // The count starts at 1 for the trailing Element, so two nodes over one Element give 3.
        var n = 1
        var cur: CoroutineContext = this
        while (cur is CombinedContext) {
            n++
            cur = cur.left
        }
        return n
    }

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            val e = cur.element[key]
            if (e != null) return e
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun hashCode(): Int {
        // The result is the sum of the element hashes, which does not depend on order and so
        // agrees with equals.
        return left.hashCode() + element.hashCode()
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyCoroutineContext) this
        else context.fold<CoroutineContext>(this) { acc, next ->
            val removed = acc.minusKey(next.key)
            // An element that is added replaces any element with the same key, and if nothing else
            // remains it stands alone instead of wrapping an empty context.
            if (removed === EmptyCoroutineContext) next
            else CombinedContext(next, removed)
        }
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        if (element[key] != null) return left
        val newLeft = left.minusKey(key)
        return when {
            // The node is reused when the key was not found further left.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        // The left side is folded first, so elements are visited from the oldest to the newest.
        return operation(left.fold(initial, operation), element)
    }

    override fun toString(): String {
        return "[" + fold("") { acc, next ->
            if (acc.isEmpty()) next.toString() else "$acc, $next"
        } + "]"
    }
}
