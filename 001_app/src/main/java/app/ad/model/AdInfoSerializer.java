/*
 * Converts AdInfo to and from kotlinx.serialization formats under the element names id, adMode,
 * imageUrls, countdown, delay, inApp, urlViews and deliveryId, so the wire names differ from some
 * Java field names. deserialize loops over element indices, records each one in a seen bitmask and
 * hands it to AdInfo's checking constructor. serialize writes the seven required elements in order
 * and writes deliveryId only when needed. The descriptor is built once in the static block and
 * shared by every call.
 */
package app.ad.model;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer for AdInfo. Field indices 0–7 must line up across the descriptor, the array from childSerializers(),
 * the decode switch and the encode calls.
 */
public final class AdInfoSerializer implements GeneratedSerializer {
    public static final AdInfoSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        INSTANCE = new AdInfoSerializer();
        // The serial name identifies the class to the format. The count 8 must equal the number of
        // addElement calls below.
        PluginGeneratedSerialDescriptor _descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.ad.bean.AdInfo", INSTANCE, 8);
        _descriptor.addElement("id", false);
        _descriptor.addElement("adMode", false);
        _descriptor.addElement("imageUrls", false);
        _descriptor.addElement("countdown", false);
        _descriptor.addElement("delay", false);
        _descriptor.addElement("inApp", false);
        _descriptor.addElement("urlViews", false);
        // Only deliveryId is marked optional, which matches bit 0x80 in AdInfo's constructor; the
        // other seven are required.
        _descriptor.addElement("deliveryId", true);
        descriptor = _descriptor;
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        // Slot 6 holds the list-of-TestUrl serializer for urlViews, created on its first getValue.
        // The other slots are null and are not read here.
        Lazy[] lazyArr = AdInfo.childSerializers;
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        // The nullable String serializer for element 7 lets deliveryId decode from an explicit
        // null.
        return new KSerializer<?>[]{intSerializer, StringSerializer.INSTANCE, StringSerializer.INSTANCE, intSerializer, intSerializer, intSerializer, (KSerializer<?>) lazyArr[6].getValue(), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = AdInfoSerializer.descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        Lazy[] lazyArr = AdInfo.childSerializers;
        // Elements never read keep these defaults of null or 0; AdInfo's constructor uses seen to
        // decide whether that is allowed.
        String mode = null;
        String images = null;
        List testUrl = null;
        String deliveryId = null;
        int seen = 0;
        int id = 0;
        int countdown = 0;
        int delay = 0;
        int inApp = 0;
        boolean decoding = true;
        while (decoding) {
            // decodeElementIndex returns the next element's index in the order the input presents
            // it, or -1 when the structure ends, so keys may arrive in any order.
            int index = compositeDecoder.decodeElementIndex(descriptor);
            switch (index) {
                case -1:
                    decoding = false;
                    break;
                case 0:
                    id = compositeDecoder.decodeIntElement(descriptor, 0);
                    // Each case sets bit 1 << index. For example, input with only id, adMode and
                    // urlViews gives seen = 1|2|64 = 67, which fails the 127 check.
                    seen |= 1;
                    break;
                case 1:
                    mode = compositeDecoder.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    break;
                case 2:
                    images = compositeDecoder.decodeStringElement(descriptor, 2);
                    seen |= 4;
                    break;
                case 3:
                    countdown = compositeDecoder.decodeIntElement(descriptor, 3);
                    seen |= 8;
                    break;
                case 4:
                    delay = compositeDecoder.decodeIntElement(descriptor, 4);
                    seen |= 16;
                    break;
                case 5:
                    inApp = compositeDecoder.decodeIntElement(descriptor, 5);
                    seen |= 32;
                    break;
                case 6:
                    // The current testUrl is passed as the previous value, so the decoder can
                    // merge with or replace it if the key repeats.
                    testUrl = (List) compositeDecoder.decodeSerializableElement(descriptor, 6, (KSerializer) lazyArr[6].getValue(), testUrl);
                    seen |= 64;
                    break;
                case 7:
                    deliveryId = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 7, StringSerializer.INSTANCE, deliveryId);
                    seen |= 128;
                    break;
                default:
                    // Any index other than -1 or 0–7 is rejected.
                    throw new UnknownFieldException(index);
            }
        }
        // endStructure closes the object before the instance is built and validated.
        compositeDecoder.endStructure(descriptor);
        return new AdInfo(seen, id, mode, images, countdown, delay, inApp, testUrl, deliveryId);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        AdInfo adInfo = (AdInfo) obj;
        Intrinsics.checkNotNullParameter(adInfo, "value");
        SerialDescriptor descriptor = AdInfoSerializer.descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        Lazy[] lazyArr = AdInfo.childSerializers;
        int id = adInfo.id;
        String deliveryId = adInfo.deliveryId;
        // Elements 0–6 are always written, in index order.
        compositeEncoder.encodeIntElement(descriptor, 0, id);
        compositeEncoder.encodeStringElement(descriptor, 1, adInfo.mode);
        compositeEncoder.encodeStringElement(descriptor, 2, adInfo.images);
        compositeEncoder.encodeIntElement(descriptor, 3, adInfo.countdown);
        compositeEncoder.encodeIntElement(descriptor, 4, adInfo.delay);
        compositeEncoder.encodeIntElement(descriptor, 5, adInfo.inApp);
        compositeEncoder.encodeSerializableElement(descriptor, 6, (KSerializer) lazyArr[6].getValue(), adInfo.testUrl);
        // deliveryId is skipped when null, unless the format asks for default values to be
        // encoded.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || deliveryId != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 7, StringSerializer.INSTANCE, deliveryId);
        }
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        // AdInfo has no type parameters, so the array is empty.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
