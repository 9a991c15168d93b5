/*
 * Encodes and decodes TestUrl with two required string elements, targetUrl then testUrl, using a
 * descriptor built once in the static block. AdInfo's lazy list serializer wraps this singleton to
 * handle the urlViews array. deserialize records which elements were read in a bitmask and lets
 * TestUrl's constructor reject incomplete input. serialize always writes both strings.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class TestUrlSerializer implements GeneratedSerializer {
    public static final TestUrlSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        INSTANCE = new TestUrlSerializer();
        // The serial name nests TestUrl under AdInfo. The count 2 must equal the two addElement
        // calls.
        PluginGeneratedSerialDescriptor _descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.ad.bean.AdInfo.TestUrl", INSTANCE, 2);
        _descriptor.addElement("targetUrl", false);
        _descriptor.addElement("testUrl", false);
        descriptor = _descriptor;
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        return new KSerializer<?>[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = TestUrlSerializer.descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        String targetUrl = null;

        String testUrl = null;

        int seen = 0;
        boolean decoding = true;
        while (decoding) {
            // Elements may arrive in either order; -1 ends the loop.
            int index = compositeDecoder.decodeElementIndex(descriptor);
            if (index == -1) {
                decoding = false;
            } else if (index != 0) {
                if (index != 1) {
                    // Any index other than -1, 0 or 1 is rejected.
                    throw new UnknownFieldException(index);
                }
                testUrl = compositeDecoder.decodeStringElement(descriptor, 1);
                seen |= 2;
            } else {
                targetUrl = compositeDecoder.decodeStringElement(descriptor, 0);
                seen |= 1;
            }
        }
        compositeDecoder.endStructure(descriptor);
        // If either bit is missing from seen, the TestUrl constructor throws.
        return new TestUrl(seen, targetUrl, testUrl);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        TestUrl testUrl = (TestUrl) obj;
        Intrinsics.checkNotNullParameter(testUrl, "value");
        SerialDescriptor descriptor = TestUrlSerializer.descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        // Neither element is optional, so both are written every time.
        compositeEncoder.encodeStringElement(descriptor, 0, testUrl.targetUrl);
        compositeEncoder.encodeStringElement(descriptor, 1, testUrl.testUrl);
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        // TestUrl has no type parameters, so the array is empty.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
