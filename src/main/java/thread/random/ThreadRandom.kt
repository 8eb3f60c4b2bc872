/*
 * Adapts ThreadLocalRandom to Kotlin's Random API, with the file-level suppression allowing an
 * internal base class. Each call fetches the calling thread's own generator rather than keeping
 * state in the instance. The overrides delegate bounded draws directly to that generator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package thread.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

// Random backed by the current thread's ThreadLocalRandom; AbstractPlatformRandom is internal to the standard library.
class ThreadRandom : AbstractPlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
