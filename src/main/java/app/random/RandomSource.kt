/*
 * Takes randomness from the calling thread's ThreadLocalRandom; nextPercent returns a value from 0
 * to 99 inclusive.
 */
package app.random

import platform.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomSource : BaseRandom() {

    override fun nextPercent(): Int = ThreadLocalRandom.current().nextInt(0, 100)

    override fun getRandom(): Random = ThreadLocalRandom.current()
}
