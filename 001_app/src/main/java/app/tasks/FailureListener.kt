package app.tasks

/** Receives the failure that EventValidationTask function 0 hands on. */
fun interface FailureListener {
    fun onFailure(error: Throwable)
}
