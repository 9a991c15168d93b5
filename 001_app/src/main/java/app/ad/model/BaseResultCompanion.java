/*
 * Builds a BaseResult serializer around the serializer for the result type; a null argument throws
 * at the check.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

public final class BaseResultCompanion {
    public final <T> kotlinx.serialization.KSerializer serializer(kotlinx.serialization.KSerializer typeSerial0) {
        Intrinsics.checkNotNullParameter(typeSerial0, "typeSerial0");
        return new BaseResultSerializer(typeSerial0);
    }
}
