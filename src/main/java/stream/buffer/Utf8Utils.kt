package stream.buffer

/**
 * Returns the size in bytes in UTF-8 of this string.
 *
 * @param beginIndex the beginning index of the substring of this string, inclusive.
 * @param endIndex the ending index of the substring of this string, exclusive.
 * @throws IllegalArgumentException if [beginIndex] is negative.
 * @throws IllegalArgumentException if [endIndex] is greater than the string length.
 * @throws IllegalArgumentException if [beginIndex] is greater than [endIndex].
 */
fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
    // Long because a surrogate-free string can need 3 bytes per char, which overflows Int for long
    // strings. Example: "aé€" counts 1 + 2 + 3 = 6.
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var result = 0L

    var i = beginIndex
    while (i < endIndex) {
        when (val c = this[i]) {
            in '\u0000'..'\u007f' -> {
                // 1 byte character.
                result++
                i++
            }
            in '\u0080'..'\u07ff' -> {
                // 2 byte character.
                result += 2
                i++
            }
            in '\ud800'..'\udfff' -> {
                // Character is a surrogate.
                val low = if (i + 1 < endIndex) this[i + 1] else '\u0000'
                when {
                    c > '\udbff' || low < '\udc00' || low > '\udfff' -> {
                        // Surrogate is not followed by a low surrogate.
                        result++
                        i++
                    }
                    else -> {
                        // Surrogate is followed by a low surrogate, emit 4 bytes.
                        result += 4
                        // Both chars are one 4-byte code point; skipping two keeps the low
                        // surrogate from being counted again.
                        i += 2
                    }
                }
            }
            else -> {
                // 3 byte character
                result += 3
                i++
            }
        }
    }

    return result
}
