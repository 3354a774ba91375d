/*
 * Inline wrapper whose value is either a success value or a Failure holding an exception; Failure
 * equality and hashing follow the wrapped exception.
 */
package f

import java.io.Serializable

@Suppress("unused")
public inline class Result<out T> internal constructor(
    internal val value: Any?
) : Serializable {

    class Failure(
        @JvmField
        public val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object
}
