package ad.validation

import app.ad.model.TestUrl

/** The test URLs that answered "ok", and the reason of the first one that did not (null when all did). */
class UrlValidationResult(val availableUrls: List<TestUrl>, val failureReason: String?)
