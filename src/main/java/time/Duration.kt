/*
 * Packs a duration into a single Long: the lowest bit selects the unit, 0 for nanoseconds and 1
 * for milliseconds, and the bits above it hold the signed amount. Every operation splits a raw
 * value with shr 1 and and 1 and handles the two infinite values first. addRaw and addMixed build
 * results through DurationFactory, keeping nanoseconds while a sum fits and falling back to
 * milliseconds beyond. toString splits the absolute value into day, hour, minute and second parts
 * through convertTo and nanosecondsPart, then formats them with appendFraction.
 */
package time

import durations.DurationFactory

/**
 * As an inline value class it wraps the raw Long, and ordering goes through compareRaw rather than
 * plain Long comparison, because the two units are not on one scale.
 */
@JvmInline
public value class Duration internal constructor(internal val rawValue: Long) : Comparable<Duration> {

    public override operator fun compareTo(other: Duration): Int = compareRaw(rawValue, other.rawValue)

    public override fun toString(): String {
        val rawValue = rawValue
        if (rawValue == 0L) return "0s"
        if (rawValue == INFINITE.rawValue) return "Infinity"
        if (rawValue == NEG_INFINITE.rawValue) return "-Infinity"
        val negative = rawValue < 0

        return buildString {
            if (negative) append('-')

            // Negates the value part and keeps the unit bit
            val absRawValue = if (negative) (rawValue and 1) + ((-(rawValue shr 1)) shl 1) else rawValue

            val days: Long = absRawValue.convertTo(DurationUnit.DAYS)
            // Each part is the total in its unit modulo the next larger unit, so 90 minutes gives
            // hours 1 and minutes 30.
            val hours: Int = if (isInfiniteRaw(absRawValue)) 0 else (absRawValue.convertTo(DurationUnit.HOURS) % 24).toInt()
            val minutes: Int = if (isInfiniteRaw(absRawValue)) 0 else (absRawValue.convertTo(DurationUnit.MINUTES) % 60).toInt()
            val seconds: Int = if (isInfiniteRaw(absRawValue)) 0 else (absRawValue.convertTo(DurationUnit.SECONDS) % 60).toInt()
            val nanoseconds: Int = nanosecondsPart(absRawValue)

            val hasDays = days != 0L
            val hasHours = hours != 0
            val hasMinutes = minutes != 0
            val hasSeconds = seconds != 0 || nanoseconds != 0
            var components = 0
            if (hasDays) {
                append(days).append('d')
                components++
            }
            // Inner zero parts are written when a larger and a smaller part are both present: one
            // day and five seconds prints as 1d 0h 0m 5s.
            if (hasHours || hasDays && (hasMinutes || hasSeconds)) {
                if (components > 0) append(' ')
                append(hours).append('h')
                components++
            }
            if (hasMinutes || hasSeconds && (hasHours || hasDays)) {
                if (components > 0) append(' ')
                append(minutes).append('m')
                components++
            }
            if (hasSeconds) {
                if (components > 0) append(' ')
                // Below one second with no larger part the text switches to a smaller unit:
                // 1_500_000 nanoseconds go to appendFraction(1, 500000, 6, "ms") and print as
                // 1.5ms.
                if (seconds != 0 || (hasDays || hasHours || hasMinutes)) {
                    appendFraction(seconds, nanoseconds, 9, "s")
                } else if (nanoseconds >= 1_000_000) {
                    appendFraction(nanoseconds / 1_000_000, nanoseconds % 1_000_000, 6, "ms")
                } else if (nanoseconds >= 1000) {
                    appendFraction(nanoseconds / 1000, nanoseconds % 1000, 3, "us")
                } else {
                    append(nanoseconds).append("ns")
                }

                components++
            }
            // Only negatives with several parts get parentheses after the sign, as in -(1h 30m); a
            // single part stays as -5s.
            if (negative && components > 1) {
                insert(1, '(').append(')')
            }
        }
    }

    companion object {
        const val ZERO_INT = 0

        private const val MAX_MILLIS = 4611686018427387903L

        private const val MAX_NANOS = 4611686018426999999L

        private const val MAX_MILLIS_IN_NANOS = 4611686018426L

        private const val NANOS_IN_MILLIS = 1_000_000L

        /**
         * The positive infinite [Duration].
         */
        public val INFINITE: Duration = DurationFactory.ofMillis(MAX_MILLIS)

        /**
         * The negative infinite [Duration].
         */
        public val NEG_INFINITE: Duration = DurationFactory.ofMillis(-MAX_MILLIS)

        /**
         * Returns true if the raw [value] is one of the infinite durations.
         */
        public fun isInfiniteRaw(value: Long): Boolean =
            value == INFINITE.rawValue || value == NEG_INFINITE.rawValue

        /**
         * Compares two durations represented in the internal encoding.
         */
        fun compareRaw(one: Long, another: Long): Int {
            // The xor is non-negative exactly when both signs agree, and its low bit is set
            // exactly when the units differ.
            val unitDiffers = one xor another
            return if (unitDiffers >= 0 && (unitDiffers and 1) != 0L) {
                // Same sign but different units: the millisecond-encoded value has the larger magnitude
                val diff = (one and 1).toInt() - (another and 1).toInt()
                if (one < 0) -diff else diff
            } else {
                // With equal units, shifting and adding the same low bit keeps order, and with
                // opposite signs the sign decides, so the raw values compare directly.
                if (one < another) -1 else if(one == another) 0 else 1
            }
        }

        /**
         * Returns the nanoseconds part of the seconds component of a raw duration.
         */
        fun nanosecondsPart(value: Long): Int {
            val isInfinite = isInfiniteRaw(value)
            if (isInfinite)
                return ZERO_INT

            // A millisecond value contributes only its part below one second, scaled to
            // nanoseconds: 1500 ms gives 500_000_000, and 2_000_000_123 ns gives 123.
            return if ((value and 1) == 1L)
                ((value shr 1) % 1000 * 1_000_000).toInt()
            else
                ((value shr 1) % 1_000_000_000).toInt()
        }

        /**
         * Returns the sum of two durations represented in the internal encoding.
         */
        fun addRaw(one: Long, another: Long): Duration = when {
            isInfiniteRaw(one) -> {
                // Opposite-sign infinities show as a negative xor; one infinity with any finite
                // value just returns that infinity.
                if (isInfiniteRaw(another) && (one xor another) < 0)
                    throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
                Duration(one)
            }
            isInfiniteRaw(another) -> Duration(another)
            (one and 1) == (another and 1) -> {
                val result = (one shr 1) + (another shr 1)
                when(one and 1) {
                    0L -> {
                        // A nanosecond sum beyond plus or minus MAX_NANOS is divided down to
                        // milliseconds, which drops its sub-millisecond rest.
                        when(result) {
                            in -MAX_NANOS..MAX_NANOS -> DurationFactory.ofNanos(result)
                            else -> DurationFactory.ofMillis(result / NANOS_IN_MILLIS)
                        }
                    }

                    else -> {
                        DurationFactory.ofMillisNormalized(result)
                    }
                }
            }

            (one and 1) == 1L -> addMixed(one shr 1, another shr 1)
            else -> addMixed(another shr 1, one shr 1)
        }

        /**
         * Returns the sum of a millisecond value [storedRest] and a nanosecond value [storedUnit].
         */
        private fun addMixed(storedRest: Long, storedUnit: Long): Duration {
            // Example: 2 ms plus 1_500_000 ns gives 3 whole milliseconds and a 500_000 ns rest,
            // built as ofNanos(3_500_000). Beyond MAX_MILLIS_IN_NANOS the rest is dropped and the
            // milliseconds are clamped to plus or minus MAX_MILLIS.
            val resultUnit = storedRest + storedUnit / NANOS_IN_MILLIS
            return if (resultUnit in -MAX_MILLIS_IN_NANOS..MAX_MILLIS_IN_NANOS) {
                val resultUnitNanos = resultUnit * NANOS_IN_MILLIS
                val resultRestNanos = storedUnit - (storedUnit / NANOS_IN_MILLIS) * NANOS_IN_MILLIS
                DurationFactory.ofNanos(resultUnitNanos + resultRestNanos)
            } else {
                DurationFactory.ofMillis(resultUnit.coerceIn(-MAX_MILLIS, MAX_MILLIS))
            }
        }

        /**
         * Appends [whole], a fraction of [fractionalSize] digits without trailing zeros and [unitSuffix].
         */
        fun StringBuilder.appendFraction(whole: Int, fractional: Int, fractionalSize: Int, unitSuffix: String, padToThreeDigits: Boolean = false) {
            append(whole)
            if (fractional != 0) {
                append('.')
                // Padding to fractionalSize restores leading zeros, then trailing zeros are cut.
                // Up to two significant digits print as they are, and longer runs extend to a
                // multiple of three, so 123_400_000 over 9 digits prints 123400.
                val fracString = fractional.toString().padStart(fractionalSize, '0')
                val nonZeroDigits = run {
                    var i = fracString.length - 1
                    while (i >= 0 && fracString[i] == '0') i--
                    i + 1
                }
                if (!padToThreeDigits && nonZeroDigits < 3) {
                    append(fracString, 0, nonZeroDigits)
                } else {
                    append(fracString, 0, (nonZeroDigits + 2) / 3 * 3)
                }
            }
            append(unitSuffix)
        }

        /**
         * Converts this raw duration to an [Int] number of the specified [unit], clamped to the [Int] range.
         */
        fun Long.toIntSaturated(unit: DurationUnit): Int {
            // Infinite values arrive here as the Long bounds and so clamp to Int.MAX_VALUE or
            // Int.MIN_VALUE.
            return convertTo(unit).coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
        }

        /**
         * Converts this raw duration to a [Long] number of [targetUnit]; infinite durations give the [Long] bounds.
         */
        fun Long.convertTo(targetUnit: DurationUnit): Long {
            return when {
                isInfiniteRaw(this) -> if (this == INFINITE.rawValue) Long.MAX_VALUE else Long.MIN_VALUE
                else -> {
                    val sourceUnit = if ((this and 1) == 0L) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS
                    // Example: raw 7 holds 3 in milliseconds, so converting it to nanoseconds
                    // gives 3_000_000.
                    targetUnit.timeUnit.convert(this shr 1, sourceUnit.timeUnit) // the lowest bit holds the unit
                }
            }
        }
    }
}
