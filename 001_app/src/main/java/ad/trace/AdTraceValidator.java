/*
 * Holds two fixed sets of allowed strings, one of event names and one of failure reasons, built
 * once in the static initializer. It also provides a canonical-UUID check that
 * AdTraceContext.isValid uses for the delivery and attempt ids.
 */
package ad.trace;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;
import java.util.UUID;

public final class AdTraceValidator {
    public static final Set<String> adEventNames;
    public static final AdTraceValidator INSTANCE = new AdTraceValidator();
    public static final Set<String> failureReasons;

    static {
        // setOf returns a read-only set that iterates in the listed order. Membership is exact,
        // case-sensitive string equality.
        adEventNames = SetsKt.setOf(new String[]{"ad_delivery_received", "ad_config_saved", "ad_waiting_tasks", "ad_attempt_queued", "ad_bootstrap_result", "ad_attempt_started", "ad_preload_result", "ad_launch_result", "ad_ui_created", "ad_render_result", "ad_visible", "ad_click", "ad_open_result", "ad_attempt_finished", "ad_trace_health", "ad_runtime_ready", "ad_consume_result", "ad_delay_started", "ad_delay_finished", "ad_resource_result", "ad_visibility_state", "ad_ui_lifecycle", "ad_landing_result"});
        failureReasons = SetsKt.setOf(new String[]{"config_save_failed", "waiting_tasks", "task_flow_failed", "bootstrap_rejected", "bootstrap_exception", "config_missing", "decrypt_failed", "decode_failed", "delivery_mismatch", "image_unavailable", "url_unavailable", "url_timeout", "url_unexpected_response", "launch_rejected", "launch_exception", "image_render_failed", "user_close", "user_click", "unsupported_mode", "process_restored", "queue_capacity", "persistence", "retention", "invalid_snapshot", "invalid_event", "preload_exception", "config_superseded", "session_changed", "attempt_already_consumed", "attempt_already_finished", "activity_destroyed", "app_backgrounded", "external_unobservable", "page_load_failed"});
    }

    public static boolean isUuid(String value) {
        // A null value throws NullPointerException here, before any parsing takes place.
        Intrinsics.checkNotNullParameter(value, "value");
        Object result;
        try {
            // The parsed UUID is formatted back and compared with the input, so only the
            // lowercase, zero-padded 8-4-4-4-12 form passes. An uppercase UUID parses but formats
            // in lowercase, so it fails. "1-2-3-4-5" is accepted by UUID.fromString but formats
            // with padding, so it also fails.
            result = Intrinsics.areEqual(UUID.fromString(value).toString(), value);
        } catch (Throwable error) {
            // Any Throwable from parsing, such as IllegalArgumentException for malformed input, is
            // wrapped as a failure result rather than rethrown.
            result = ResultKt.createFailure(error);
        }
        // A failed parse counts as not a UUID.
        return (Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result);
    }
}
