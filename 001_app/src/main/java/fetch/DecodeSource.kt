package fetch

import imaging.DecodeResult

/** Fetches the bytes of the data a request names. */
fun interface DecodeSource {
    suspend fun fetch(data: Any): DecodeResult
}
