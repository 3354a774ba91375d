@file:JvmName("ResultKt")

package f

/**
 * This builds the failure form of Result's value from the given exception.
 */
@PublishedApi
internal fun createFailure(exception: Throwable): Any {
    return Result.Failure(exception)
}
