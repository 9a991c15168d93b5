/*
 * Checks the ad model's serialization and transport through JsonCodec and the platform Parcel. A
 * BaseResult answer decodes to an AdInfo, which converts to an AdConfig. The tests cover default
 * values, omitted optional fields, required fields that must fail when missing, and an AdConfig
 * surviving a Bundle parcel round trip under the "data" key. The ad text is an AdInfo body left
 * unclosed, so each use appends the remaining fields and closing braces.
 */
package app.ad.model

import android.os.Bundle
import android.os.Parcel
import app.util.JsonCodec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdModelTest {
    @Suppress("UNCHECKED_CAST")
    private val adSerializer = AdInfo.Companion.serializer() as KSerializer<AdInfo>
    private val answer = BaseResult.Companion.serializer<AdInfo>(adSerializer)
    /**
     * No closing brace: callers add deliveryId or close it with "}}".
     */
    private val ad = """{"id":3,"adMode":"image","imageUrls":"a.png","countdown":5,"delay":300,"inApp":1,
        "urlViews":[{"targetUrl":"http://t/3","testUrl":"http://c/3"}]"""

    @Test
    fun answerDecodesToAdInfoAndAdConfig() {
        // deliveryId sits inside result, and the unknown "extra" key does not stop decoding.
        val traced = JsonCodec.decode(answer, """{"status":1,"message":"ok","result":$ad,"deliveryId":"d-1","extra":0}}""") as BaseResult<*>
        val info = traced.result as AdInfo
        assertEquals(1, traced.status)
        assertEquals("d-1", info.deliveryId)
        assertEquals(listOf(TestUrl(3, "http://t/3", "http://c/3")), info.testUrl)
        // inApp 1 becomes true, the url comes from the first TestUrl's target, and the trace is
        // null.
        assertEquals(AdConfig(3, "image", "a.png", 5, 300, true, "http://t/3", null), info.toAdConfig())
        assertEquals(info, JsonCodec.decode(adSerializer, JsonCodec.json.encodeToString(adSerializer, info)))
        // Without a deliveryId in the answer the decoded AdInfo has a null deliveryId.
        assertNull((JsonCodec.decode(answer, """{"status":1,"result":$ad}}""") as BaseResult<*>).result.let { (it as AdInfo).deliveryId })
    }

    @Test
    fun defaultsAndMasks() {
        // BaseResult: every field optional, defaults 0 / "" / null, and defaults are not written back.
        assertEquals(BaseResult<Any>(0, 9, "x", "y"), JsonCodec.decode(answer, "{}"))
        // A result holding only default values encodes to an empty object.
        assertEquals("{}", JsonCodec.json.encodeToString(answer, BaseResult<Any>(0, 0, "", null)))
        // A clear mask bit drops the value the decoder passed.
        assertNull(AdInfo(0x7f, 1, "m", "i", 0, 0, 0, emptyList<TestUrl>(), "kept?").deliveryId)
        val noDelivery = AdInfo(1, "m", "i", 0, 0, 2, emptyList<TestUrl>(), null)
        // With deliveryId null the encoded AdInfo has no deliveryId key.
        assertFalse(JsonCodec.json.encodeToString(adSerializer, noDelivery).contains("deliveryId"))
        // inApp is true only for 1; no test URL gives an empty url.
        assertFalse(noDelivery.toAdConfig().inApp)
        assertEquals("", noDelivery.toAdConfig().url)
    }

    @Test
    fun missingRequiredFieldFails() {
        // One case drops adMode from the ad, the other drops testUrl from its url view; each must
        // throw MissingFieldException naming that one field.
        for (text in listOf(
            """{"result":${ad.replace("\"adMode\":\"image\",", "")}}}""",
            """{"result":${ad.replace(",\"testUrl\":\"http://c/3\"", "")}}}""",
        )) {
            try {
                JsonCodec.decode(answer, text)
                fail(text)
            } catch (e: MissingFieldException) {
                assertTrue(e.missingFields.single() in listOf("adMode", "testUrl"))
            }
        }
    }

    @Test
    fun adConfigTravelsInBundleUnderData() {
        val trace = AdTracePayload("d-1", 3, "app", null, "1.0", null, "2")
        for (config in listOf(AdConfig(3, "text", "a.png,b.png", 5, 300, false, "http://t/3", trace),
            AdConfig(4, "image", "c.png", 0, 0, true, "", null))) {
            // One config carries a trace payload, the other is null-trace with an empty url; both
            // must come back equal.
            val parcel = Parcel.obtain()
            parcel.writeBundle(Bundle().apply { putParcelable("data", config) })
            // The parcel is rewound to 0 before reading, or readBundle would start after the
            // written data.
            parcel.setDataPosition(0)
            // AdConfig's class loader is passed so the Bundle can recreate the Parcelable.
            val back = parcel.readBundle(AdConfig::class.java.classLoader)!!
            parcel.recycle()
            assertEquals(config, back.getParcelable("data", AdConfig::class.java))
        }
    }
}
