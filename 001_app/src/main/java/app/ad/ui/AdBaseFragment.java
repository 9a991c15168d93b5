/*
 * Opens an ad link for the ad fragments, either inside the app through a web activity or as a
 * system view intent, and traces how the launch went. A failure while building the intent is
 * traced and rethrown. Once startActivity is reached, a missing target or a security refusal is
 * traced and shown to the user as a toast, while other exceptions are traced and rethrown to the
 * caller.
 */
package app.ad.ui;

import kotlin.jvm.internal.Intrinsics;

import fragment.JobKey;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import com.fenmero.injector.ad.WebActivity;
import com.fenmero.shadow.core.runtime.UriConverter;

import util.ScopeImage;

import ad.preload.AdTracer;

import app.ad.model.AdTracePayload;

import ad.trace.AdTraceContext;
import ad.trace.AdTraceMeta;

public class AdBaseFragment extends JobKey {
    /**
     * open_web selects the in-app web activity. The trace may be null, in which case no attempt id
     * is appended and the web activity receives a null trace extra.
     */
    public final void openUrl(String url, boolean open_web, AdTraceContext adTrace) {
        AdTracer tracker = AdTracer.INSTANCE;
        Intrinsics.checkNotNullParameter(url, "url");
        // Taken before the URL is resolved, so the duration traced after a successful launch
        // covers resolving, parsing and startActivity together.
        long startTime = SystemClock.elapsedRealtime();
        Intent intent;

        try {
            Uri uri = UriConverter.parse(ScopeImage.resolveUrl(url));

            Uri targetUri = uri;
            // The attempt id is appended only on an exact path match. A path of /ad/bridge gains
            // the query parameter ad_attempt_id set to the trace's attempt id, while /ad/bridge/
            // or any other path passes through unchanged.
            if (adTrace != null
                    && adTrace.attemptId != null
                    && Intrinsics.areEqual(uri.getPath(), "/ad/bridge")) {
                targetUri = UriConverter.build(
                        uri.buildUpon()
                                .appendQueryParameter(
                                        "ad_attempt_id",
                                        adTrace.attemptId
                                )
                );
            }

            intent = new Intent();

            if (open_web) {
                intent.setComponent(new ComponentName(requireContext(), WebActivity.class));

                intent.putExtra("extra_url", targetUri.toString());

                AdTraceMeta meta;
                // The trace is flattened into a payload of delivery and material ids, app id,
                // attempt id and the three version fields so it can travel as an intent extra.
                intent.putExtra("extra_ad_trace", adTrace != null ? new AdTracePayload(
                        (meta = adTrace.meta).deliveryId,
                        meta.materialId,
                        adTrace.appId,
                        adTrace.attemptId,
                        adTrace.hostVersion,
                        adTrace.mainPluginVersion,
                        adTrace.adPluginVersion
                ) : null);
            } else {
                intent.setAction("android.intent.action.VIEW");
                intent.setData(targetUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } catch (Exception e) {
            AdTracer.traceEvent(tracker, adTrace,
                    "ad_open_result",
                    "failure",
                    "launch_exception", null,
                    null, null, null, null, null, null, null, 8176
            );
            throw e;
        }

        try {
            startActivity(intent);
            // 只能证明系统接受了跳转请求，不能证明目标页面已经可见。
            AdTracer.traceEvent(tracker, adTrace,
                    "ad_open_result", null, null,
                    SystemClock.elapsedRealtime() - startTime, null, null,
                    null, null, null, null, null, 8172
            );

            // A launch into another app can only be observed as accepted, so the landing result is
            // recorded as unknown; the in-app path records nothing here.
            if (!open_web) {
                AdTracer.traceEvent(tracker, adTrace,
                        "ad_landing_result",
                        "unknown",
                        "external_unobservable",
                        null, null, null, null, null, null, null, null, 4080
                );
            }
        } catch (android.content.ActivityNotFoundException e) {
            AdTracer.traceEvent(tracker, adTrace,
                    "ad_open_result",
                    "failure",
                    "launch_rejected", null,
                    null, null, null, null, null, null, null, 8176
            );
            // Rejected launches are not rethrown, so the calling listener goes on to finish the
            // activity and trace a success result.
            Toast.makeText(
                    requireContext(), 1141637156, Toast.LENGTH_SHORT
            ).show();
        } catch (SecurityException e) {
            AdTracer.traceEvent(tracker, adTrace,
                    "ad_open_result",
                    "failure",
                    "launch_rejected", null,
                    null, null, null, null, null, null, null, 8176
            );
            Toast.makeText(
                    requireContext(), 1141637156, Toast.LENGTH_SHORT
            ).show();
        } catch (Exception e) {
            AdTracer.traceEvent(tracker, adTrace,
                    "ad_open_result",
                    "failure",
                    "launch_exception", null,
                    null, null, null, null, null, null, null, 8176
            );
            throw e;
        }
    }
}
