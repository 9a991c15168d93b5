/*
 * Generic response envelope of status, message and result, built by BaseResultSerializer together
 * with a presence mask. All three elements are optional and fall back to 0, an empty message, or
 * null.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class BaseResult<T> {
    public static final BaseResultCompanion Companion = new BaseResultCompanion();
    public final int status;
    public final String message;
    /**
     * result is stored as Object. The serializer supplied for T decides what type it holds after
     * decoding.
     */
    public final Object result;

    static {
        PluginGeneratedSerialDescriptor _descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.ad.bean.BaseResult", null, 3);
        _descriptor.addElement("status", true);
        _descriptor.addElement("message", true);
        _descriptor.addElement("result", true);
    }

    /**
     * Bit 0 covers status, bit 1 message and bit 2 result, and a clear bit discards the passed
     * value. For example, mask 5 keeps status and result, and message becomes "".
     */
    public BaseResult(int mask, int status, String message, Object obj) {
        if ((mask & 1) == 0) {
            this.status = 0;
        } else {
            this.status = status;
        }
        if ((mask & 2) == 0) {
            this.message = "";
        } else {
            this.message = message;
        }
        if ((mask & 4) == 0) {
            this.result = null;
        } else {
            this.result = obj;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaseResult)) {
            return false;
        }
        BaseResult baseResult = (BaseResult) obj;
        if (this.status != baseResult.status) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, baseResult.message)) {
            return false;
        }
        return Intrinsics.areEqual(this.result, baseResult.result);
    }

    public final int hashCode() {
        int hash = Integer.hashCode(this.status) * 31;
        // message is hashed directly; it is non-null whenever it came from the default or from
        // decodeStringElement.
        hash = (this.message.hashCode() + hash) * 31;
        Object obj = this.result;
        return hash + (obj == null ? 0 : obj.hashCode());
    }

    public final String toString() {
        return "BaseResult(status=" + this.status + ", message=" + this.message + ", result=" + this.result + ")";
    }
}
