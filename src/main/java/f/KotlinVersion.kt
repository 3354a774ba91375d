package f

@Suppress("unused")
class c_2(
    private val c: Int,
    private val d: Int,
    private val e: Int
) : Comparable<c_2> {

    // Packs the three components into one comparable int, one byte each
    private fun a(major: Int, minor: Int, patch: Int): Int {
        if (major < 0 || major > 0xFF || minor < 0 || minor > 0xFF || patch < 0 || patch > 0xFF) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // Each component is limited to 0..255 so the bytes never overlap, and order by packed
        // value matches component order. For example, 1.3.50 packs to 65536 + 768 + 50 = 66354.
        return major.shl(16) + minor.shl(8) + patch
    }

    private val b: Int = a(c, d, e)

    override fun equals(other: Any?): Boolean {
        val version = other as? c_2 ?: return false
        return b == version.b
    }

    override fun hashCode(): Int {
        return b
    }

    override fun toString(): String = buildString {
        append(c).append('.')
        append(d).append('.')
        append(e)
    }

    override fun compareTo(other: c_2): Int {
        // Packed values are at most 0xFFFFFF, so this subtraction cannot overflow.
        return b - other.b
    }

    companion object a_2 {
        @JvmField
        val f_4: c_2 = c_2(1, 3, 50)
    }
}
