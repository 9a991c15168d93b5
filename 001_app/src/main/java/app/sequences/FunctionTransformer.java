package app.sequences;

import N0.l_2;

import O0.i_2;

import Z0.r_2;

import e0.k_2;

import m1.o_2;

import y0.t_2;

import random.core.RandomSource;

import app.util.HttpUtilKt;
import app.util.JsonCodec;

import ad.trace.AdTraceEvent;
import ad.trace.AdTraceValidator;
import ad.trace.CurrentTimeMillisFunction;
import ad.trace.EventsRequest;
import ad.trace.EventsResponse;
import ad.trace.HealthEventQueue;
import ad.trace.ReliableDeliveryResult;
import ad.trace.ResponseError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FunctionTransformer implements l_2 {

  // Selects which function h() applies.
  public final int kind;

  public FunctionTransformer(final int kind) {
    this.kind = kind;
  }

  public FunctionTransformer(final HealthEventQueue nake, final int kind) {
    this(kind);
  }

  @Override
  public final Object h(final Object input) {
    boolean value;
    Object ball;

    switch (this.kind) {
      case 0:
        // Gives 65536 to 0x7FFFFFFF: the largest draw, 0x7FFEFFFF, plus 65536 is exactly
        // Integer.MAX_VALUE, so no overflow.
        return RandomSource.defaultInt.nextPositiveInt() + 65536;

      case 1:
        // Char 45 is '-'; kinds 1 and 2 give the same result.
        value = ((char) input == 45) ? true : false;
        break;

      case 2:
        value = ((char) input == 45) ? true : false;
        break;

      case 3:
        char T_Brand = (char) input;
        if (T_Brand == 'T' || T_Brand == 't')
          value = true;
        else
          value = false;
        break;

      case 4:
        // Char 58 is ':'; kinds 4 and 5 give the same result.
        value = ((char) input == 58) ? true : false;
        break;

      case 5:
        value = ((char) input == 58) ? true : false;
        break;

      case 6:
        char zero = '0';
        // ':' comes right after '9', so the exclusive upper bound admits exactly '0' through '9'.
        char nine = ':';

        char digit = (char)input;
        value = (zero <= digit && digit < nine) ? true : false;
        break;

      case 7:
        C0.g_2 element = (C0.g_2) input;
        if (element instanceof r_2)
          ball = element;
        else
          ball = null;

        return ball;

      case 8:
        j1.a_2 rebel = (j1.a_2) input;

        i_2.e(rebel, "$this$buildSerialDescriptor");
        j1.a_2.a(rebel, "JsonPrimitive", new o_2(new k_2(3)));
        j1.a_2.a(rebel, "JsonNull", new o_2(new k_2(4)));
        j1.a_2.a(rebel, "JsonLiteral", new o_2(new k_2(5)));
        j1.a_2.a(rebel, "JsonObject", new o_2(new k_2(6)));
        j1.a_2.a(rebel, "JsonArray", new o_2(new k_2(7)));

        return t_2.a;

      case 9:
        // Destructuring a Map's key-value pairs.
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) input;
        final String key = (String) entry.getKey();
        final m1.l_2 value1 = (m1.l_2) entry.getValue();

        StringBuilder strBuilder = new StringBuilder();

        n1.t_2.a(strBuilder, key);

        strBuilder.append(':');
        strBuilder.append(value1);

        String keyRow = strBuilder.toString();

        return keyRow;

      case 10:
        i_2.e(input, "entry");
        q1.g_2 valueEntry = (q1.g_2) input;

        return M.c_2.b(valueEntry.a);

      case 11:
        i_2.e(input, "it");

        // Every input is accepted.
        return true;

      case 12:
        i_2.e(input, "<destruct>");
        final Map.Entry<?, ?> entry2 = (Map.Entry<?, ?>) input;
        final String encodeKey = (String) entry2.getKey();
        final Object encodeValue = entry2.getValue();

        String encodedKey;
        String encodedValue;
        try {
          // Key and value are both URL-encoded as UTF-8, so an '=' or '&' inside them cannot split
          // the pair.
          encodedKey = URLEncoder.encode(encodeKey, "UTF-8");
          encodedValue = URLEncoder.encode(encodeValue.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // UTF-8 support is guaranteed by the platform; the checked exception is rethrown
          // undeclared.
          throw sneakyThrow(e);
        }
        String equals = "=";
        String encoded4 = encodedKey + equals + encodedValue;

        return encoded4;

      case 13:
        i_2.e(input, "it");
        List<?> lys = (List<?>) input;

        // Every list is rejected, whatever it holds.
        return false;

      case 14:
        List<AdTraceEvent> events = (List<AdTraceEvent>) input;
        i_2.e(events, "events");

        m1.q_2 jsonLib = JsonCodec.json;
        h1.a_2 strategy = EventsRequest.Companion.serializer();

        EventsRequest eventsRequest = new EventsRequest(events);
        i_2.e(strategy, "serializer");

        String requestBody = JsonCodec.json.a(strategy, eventsRequest);

        h1.a_2 eventsResponseStrategy = EventsResponse.Companion.serializer();

        Map headersMap = Collections.singletonMap("app_id", ((AdTraceEvent) z0.g_2.V(events)).appId);
        i_2.d(headersMap, "singletonMap(...)");

        EventsResponse parsedResponse = (EventsResponse) HttpUtilKt.post("/ad/trace/events", requestBody, eventsResponseStrategy, headersMap, 16);

        ResponseError error = null;
        String reason = null;

        // Only status 1 counts as success; no response or any other status is a failure.
        if (parsedResponse != null && parsedResponse.status == 1) {
          return new ReliableDeliveryResult(true);
        }

        if (parsedResponse != null) {
          error = parsedResponse.error;
        }

        // A reason is read only for status 0 with an error attached.
        if (parsedResponse != null && parsedResponse.status == 0) {
          if (error != null) {
            reason = error.reason;
          }
        }

        String deliveryUnavailable;
        deliveryUnavailable = "delivery_unavailable";

        // The reason is non-null only when error is set, so error is safe to use here.
        if (i_2.a(reason, deliveryUnavailable)) {
          final List<String> failedEvents;
          failedEvents = error.eventIds;

          // An empty id list falls through to a plain failure.
          if (!failedEvents.isEmpty()) {
            final ArrayList mapped = new ArrayList(z0.i_2.P(events, 10));

            for (AdTraceEvent evt : events) {
              mapped.add(evt.uuid);
            }

            Set eventIds0 = z0.g_2.h0(mapped);

            // Every reported id must be a valid UUID of one of the sent events.
            for (String failedId : failedEvents) {
              AdTraceValidator validator = AdTraceValidator.INSTANCE;
              if (AdTraceValidator.isUuid(failedId) && eventIds0.contains(failedId)) {
                continue;
              }
              // One malformed or unknown id throws away the whole list and gives a plain failure.
              return new ReliableDeliveryResult(false);
            }

            Set failedIds = z0.g_2.h0(failedEvents);
            final ArrayList values = new ArrayList();

            // Matches on uuid but reports each event's id field, following the order of events.
            for (AdTraceEvent evt : events) {
              if (failedIds.contains(evt.uuid)) {
                values.add(evt);
              }
            }

            final ArrayList ids = new ArrayList(z0.i_2.P(values, 10));
            for (Object row : values) {
              ids.add(((AdTraceEvent) row).id);
            }

            return new ReliableDeliveryResult(false, z0.g_2.h0(ids));
          }
        }

        return new ReliableDeliveryResult(false);

      case 15:
        Map.Entry<?, ?> lnkPair = (Map.Entry<?, ?>) input;
        i_2.e(lnkPair, "it");

        long current = ((Number) CurrentTimeMillisFunction.INSTANCE.a()).longValue();

        Object horse = lnkPair.getValue();
        i_2.d(horse, "<get-value>(...)");

        // 604800000 ms is 7 × 24 × 3600 × 1000, one week.
        long time = current - ((Number) horse).longValue();

        // Older than 7 days (in milliseconds)
        Boolean infinite = Boolean.valueOf(time > 604800000L);

        return infinite;

      default:
        Map.Entry<?, ?> healthEvent = (Map.Entry<?, ?>) input;
        i_2.e(healthEvent, "it");

        long curr = ((Number) CurrentTimeMillisFunction.INSTANCE.a()).longValue();

        ball = healthEvent.getValue();
        i_2.d(ball, "<get-value>(...)");

        long epoch = curr - ((Number) ball).longValue();

        // Same one-week cutoff as kind 15; an age of exactly 604800000 ms does not count as
        // expired.
        value = (epoch > 604800000L) ? true : false;
    }

    // Results of the char tests and the default case end up here.
    return value;

  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
