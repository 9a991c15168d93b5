/*
 * Packs many unrelated one-argument functions into a single Function1 and picks one by the kind
 * fixed at construction. The functions are character tests, a coroutine-dispatcher filter, a JSON
 * element descriptor builder, and entry formatters for JSON text and URL query pairs. Others
 * upload trace events and read the server's reply, or test the age of timestamped entries. invoke
 * casts its input to whatever the chosen kind expects, so the wrong input type fails with
 * ClassCastException. Kinds 1 to 6 and the default set a boolean that is boxed and returned at the
 * end; the other kinds return directly.
 */
package app.sequences;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.internal.StringOpsKt;

import kotlin.Unit;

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

public final class FunctionTransformer implements Function1 {

  // Selects which function invoke() applies.
  public final int kind;

  public FunctionTransformer(final int kind) {
    this.kind = kind;
  }

  public FunctionTransformer(final HealthEventQueue queue, final int kind) {
    this(kind);
  }

  @Override
  public final Object invoke(final Object input) {
    boolean value;
    Object dispatcher;

    switch (this.kind) {
      case 0:
        // nextPositiveInt draws from 0 up to but excluding 0x7FFF0000, so adding 65536 yields
        // 65536 through Integer.MAX_VALUE (2147418111 + 65536 = 2147483647) and never overflows.
        return RandomSource.defaultInt.nextPositiveInt() + 65536;

      case 1:
        // Tests for the hyphen-minus, char 45; kind 2 performs the same test.
        value = ((char) input == 45) ? true : false;
        break;

      case 2:
        value = ((char) input == 45) ? true : false;
        break;

      case 3:
        char T_Brand = (char) input;
        // Case-insensitive test for the letter T; every other char gives false.
        if (T_Brand == 'T' || T_Brand == 't')
          value = true;
        else
          value = false;
        break;

      case 4:
        // Tests for the colon, char 58; kind 5 performs the same test.
        value = ((char) input == 58) ? true : false;
        break;

      case 5:
        value = ((char) input == 58) ? true : false;
        break;

      case 6:
        char zero = '0';
        char nine = ':';

        char digit = (char)input;
        // ':' is the code point right after '9', so this half-open range accepts exactly the ten
        // ASCII digits; '9' passes and ':' fails.
        value = (zero <= digit && digit < nine) ? true : false;
        break;

      case 7:
        CoroutineContext.Element element = (CoroutineContext.Element) input;
        // A CoroutineDispatcher element comes back unchanged, and any other context element gives
        // null.
        if (element instanceof CoroutineDispatcher)
          dispatcher = element;
        else
          dispatcher = null;

        return dispatcher;

      case 8:
        ClassSerialDescriptorBuilder builder = (ClassSerialDescriptorBuilder) input;

        Intrinsics.checkNotNullParameter(builder, "$this$buildSerialDescriptor");
        // Registers the five JSON element kinds in this order, none optional and without
        // annotations, so their positions become the descriptor's element indices; JsonLiteral
        // gets a string-kind primitive descriptor built here.
        builder.element("JsonPrimitive", JsonPrimitive.Companion.serializer().getDescriptor(), CollectionsKt.emptyList(), false);
        builder.element("JsonNull", JsonNull.INSTANCE.serializer().getDescriptor(), CollectionsKt.emptyList(), false);
        builder.element("JsonLiteral", SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING.INSTANCE), CollectionsKt.emptyList(), false);
        builder.element("JsonObject", JsonObject.Companion.serializer().getDescriptor(), CollectionsKt.emptyList(), false);
        builder.element("JsonArray", JsonArray.Companion.serializer().getDescriptor(), CollectionsKt.emptyList(), false);

        // Returns Unit because this function only fills in the builder it is given.
        return Unit.INSTANCE;

      case 9:
        // Destructuring a Map's key-value pairs.
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) input;
        // The key must be a String and the value a JsonElement, or these casts throw.
        final String key = (String) entry.getKey();
        final JsonElement value1 = (JsonElement) entry.getValue();

        StringBuilder strBuilder = new StringBuilder();

        // Writes the key as a quoted JSON string; the value is then appended through its toString,
        // giving one key:value fragment of an object body.
        StringOpsKt.printQuoted(strBuilder, key);

        strBuilder.append(':');
        strBuilder.append(value1);

        String keyRow = strBuilder.toString();

        return keyRow;

      case 10:
        Intrinsics.checkNotNullParameter(input, "entry");
        // A merged library lambda over an entry whose classes match no served API; no caller uses
        // this kind.
        throw new UnsupportedOperationException("FunctionTransformer kind 10");

      case 11:
        // Every non-null input yields true; a null input fails the parameter check first.
        Intrinsics.checkNotNullParameter(input, "it");

        return true;

      case 12:
        Intrinsics.checkNotNullParameter(input, "<destruct>");
        final Map.Entry<?, ?> entry2 = (Map.Entry<?, ?>) input;
        final String encodeKey = (String) entry2.getKey();
        final Object encodeValue = entry2.getValue();

        String encodedKey;
        String encodedValue;
        try {
          // URLEncoder applies form encoding, so key "a b" with value 5 becomes "a+b=5"; the value
          // is read through toString, so it must be non-null.
          encodedKey = URLEncoder.encode(encodeKey, "UTF-8");
          encodedValue = URLEncoder.encode(encodeValue.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // sneakyThrow never returns; writing throw here tells the compiler the branch ends, so
          // encodedKey and encodedValue count as assigned afterwards.
          throw sneakyThrow(e);
        }
        String equals = "=";
        String encoded4 = encodedKey + equals + encodedValue;

        return encoded4;

      case 13:
        Intrinsics.checkNotNullParameter(input, "it");
        List<?> lys = (List<?>) input;

        // A non-list input fails the cast above; every list, empty or not, yields false.
        return false;

      case 14:
        List<AdTraceEvent> events = (List<AdTraceEvent>) input;
        Intrinsics.checkNotNullParameter(events, "events");

        kotlinx.serialization.json.Json jsonLib = JsonCodec.json;
        kotlinx.serialization.KSerializer strategy = EventsRequest.Companion.serializer();

        EventsRequest eventsRequest = new EventsRequest(events);
        Intrinsics.checkNotNullParameter(strategy, "serializer");

        // Serialises all events wrapped in one EventsRequest with the shared JsonCodec instance.
        String requestBody = JsonCodec.json.encodeToString(strategy, eventsRequest);

        kotlinx.serialization.KSerializer eventsResponseStrategy = EventsResponse.Companion.serializer();

        // The app_id header comes from the first event alone; an empty list makes first throw
        // NoSuchElementException before any request is sent.
        Map headersMap = Collections.singletonMap("app_id", ((AdTraceEvent) CollectionsKt.first(events)).appId);
        Intrinsics.checkNotNullExpressionValue(headersMap, "singletonMap(...)");

        // A null reply passes none of the checks below and ends in a plain failure.
        EventsResponse parsedResponse = (EventsResponse) HttpUtilKt.post("/ad/trace/events", requestBody, eventsResponseStrategy, headersMap);

        ResponseError error = null;
        String reason = null;

        // Status 1 means the whole batch was accepted.
        if (parsedResponse != null && parsedResponse.status == 1) {
          return new ReliableDeliveryResult(true);
        }

        if (parsedResponse != null) {
          error = parsedResponse.error;
        }

        // A reason is read only for status 0; any other status leaves reason null and leads to a
        // plain failure.
        if (parsedResponse != null && parsedResponse.status == 0) {
          if (error != null) {
            reason = error.reason;
          }
        }

        String deliveryUnavailable;
        deliveryUnavailable = "delivery_unavailable";

        // reason is non-null only when error was, so error is set inside this branch. Only this
        // reason produces a per-event failure set.
        if (Intrinsics.areEqual(reason, deliveryUnavailable)) {
          final List<String> failedEvents;
          failedEvents = error.eventIds;

          // An empty id list skips the checks and ends in a plain failure.
          if (!failedEvents.isEmpty()) {
            final ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(events, 10));

            for (AdTraceEvent evt : events) {
              mapped.add(evt.eventId);
            }

            // Ids of the events actually sent, for the membership test below.
            Set eventIds0 = CollectionsKt.toSet(mapped);

            // Every reported id must be a valid UUID of one of the sent events.
            for (String failedId : failedEvents) {
              AdTraceValidator validator = AdTraceValidator.INSTANCE;
              if (AdTraceValidator.isUuid(failedId) && eventIds0.contains(failedId)) {
                continue;
              }
              // A single malformed or unknown id discards the whole report, returning failure
              // without ids.
              return new ReliableDeliveryResult(false);
            }

            Set failedIds = CollectionsKt.toSet(failedEvents);
            final ArrayList values = new ArrayList();

            // Reports the matching events' ids, following the order of events.
            for (AdTraceEvent evt : events) {
              if (failedIds.contains(evt.eventId)) {
                values.add(evt);
              }
            }

            final ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(values, 10));
            for (Object row : values) {
              ids.add(((AdTraceEvent) row).eventId);
            }

            // toSet keeps first-seen order, so ids follow the order of events and events sharing
            // an id collapse into one entry. Example: sent e1, e2, e3 with reported [e3, e1] gives
            // {e1, e3}.
            return new ReliableDeliveryResult(false, CollectionsKt.toSet(ids));
          }
        }

        // Plain failure with no id set, used for every reply not handled above.
        return new ReliableDeliveryResult(false);

      case 15:
        Map.Entry<?, ?> lnkPair = (Map.Entry<?, ?>) input;
        Intrinsics.checkNotNullParameter(lnkPair, "it");

        // Both the current time and the entry's value are millisecond timestamps held as Numbers.
        long current = ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue();

        Object timestamp = lnkPair.getValue();
        Intrinsics.checkNotNullExpressionValue(timestamp, "<get-value>(...)");

        // Example: now 1,000,000,000 and stored 300,000,000 give 700,000,000, which exceeds the
        // limit, so the entry is expired; a difference of exactly 604,800,000 is not.
        long time = current - ((Number) timestamp).longValue();

        // Older than 7 days (in milliseconds)
        Boolean expired = Boolean.valueOf(time > 604800000L);

        return expired;

      default:
        Map.Entry<?, ?> healthEvent = (Map.Entry<?, ?>) input;
        Intrinsics.checkNotNullParameter(healthEvent, "it");

        long curr = ((Number) CurrentTimeMillisFunction.INSTANCE.invoke()).longValue();

        timestamp = healthEvent.getValue();
        Intrinsics.checkNotNullExpressionValue(timestamp, "<get-value>(...)");

        long epoch = curr - ((Number) timestamp).longValue();

        // Applies the same seven-day test as kind 15 for every kind value not listed above.
        value = (epoch > 604800000L) ? true : false;
    }

    return value;

  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the exception passes through unwrapped.
    throw (T) thrown;
  }

}
