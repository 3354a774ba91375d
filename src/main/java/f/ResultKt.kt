@file:JvmName("e_2")

package f

/**
 * This builds the failure form of d_2's value from the given exception.
 */
@PublishedApi
internal fun a(exception: Throwable): Any {
    return d_2.b_2(exception)
}
