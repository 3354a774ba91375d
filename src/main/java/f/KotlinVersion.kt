/*
 * Holds a three-part version and packs it into one Int, one byte per part, so equality, hashing
 * and ordering all compare that single number. Each part must lie in 0..255, or construction
 * throws IllegalArgumentException.
 */
package f

@Suppress("unused")
class KotlinVersion(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<KotlinVersion> {

    // Packs the three components into one comparable int, one byte each
    private fun versionOf(major: Int, minor: Int, patch: Int): Int {
        if (major < 0 || major > 0xFF || minor < 0 || minor > 0xFF || patch < 0 || patch > 0xFF) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // For 1.3.50: 1 shl 16 = 65536 and 3 shl 8 = 768, and adding 50 gives 66354.
        return major.shl(16) + minor.shl(8) + patch
    }

    private val version: Int = versionOf(major, minor, patch)

    override fun equals(other: Any?): Boolean {
        val otherVersion = (other as? KotlinVersion) ?: return false
        return this.version == otherVersion.version
    }

    override fun hashCode(): Int {
        return version
    }

    override fun toString(): String = buildString {
        append(major).append('.')
        append(minor).append('.')
        append(patch)
    }

    override fun compareTo(other: KotlinVersion): Int {
        // The subtraction cannot overflow, because packed values stay below 2^24.
        return version - other.version
    }

    companion object {
        @JvmField
        val CURRENT: KotlinVersion = KotlinVersion(1, 3, 50)
    }
}
