package f

import java.io.Serializable

@Suppress("unused")
public inline class d_2<out T> internal constructor(
    internal val value: Any?
) : Serializable {

    /**
     * This wraps a throwable for storage in value. Equality and hash defer to the throwable
     * itself.
     */
    class b_2(
        @JvmField
        public val b: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is b_2 && b == other.b
        override fun hashCode(): Int = b.hashCode()
        override fun toString(): String = "Failure($b)"
    }

    companion object a_2
}
