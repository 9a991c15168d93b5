@file:OptIn(InternalCoroutinesApi::class)

package app.tasks

import dispatch.CoroutineUtils
import dispatch.DispatchedContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException
import scheduling.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 被分发任务（dispatched task）的核心实现，是协程调度机器的"执行单元"。
 *
 * 任务在工作线程上由 [run] 执行，恢复被包装的续体。
 *
 * @param resumeMode 恢复模式；为 1 或 2 时，恢复前会检查上下文中的 Job 是否仍然存活
 */
internal abstract class DispatchedTask<T>(
    @JvmField var resumeMode: Int,
) : Task(0L, false) {

    /**
     * 获取被包装的续体。
     *
     * @return 被包装的续体，运行时应为 [DispatchedContinuation]
     */
    internal abstract fun getDelegate(): Continuation<T>

    /**
     * 取出保存的状态，对应协程恢复后的 Result。
     *
     * @return 协程状态对象（正常值或 CompletedExceptionally）
     */
    internal abstract fun takeState(): Any?

    /**
     * 任务"被取消"时调用，用于在恢复续体之前执行清理动作。
     *
     * 默认空实现，子类可覆写。
     *
     * @param cause Job 的取消异常
     */
    open fun onCancellation(cause: CancellationException?) {}

    /**
     * 将 takeState() 返回的状态对象提取为 Throwable（可空）。
     *
     * 若状态是 [CompletedExceptionally]，返回其内部的原始异常；
     * 否则返回 `null`（表示正常完成）。
     *
     * @param state 待检查的状态对象（可能为 [CompletedExceptionally] 或其他值）
     * @return 若为 CompletedExceptionally，返回内部异常；否则返回 `null`，表示无异常
     */
    public open fun extractException(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    /**
     * 将 takeState() 返回的状态对象转换为类型 [T] 的值。
     *
     * 默认实现做 unchecked 转型；若状态是 CompletedExceptionally 则不应调用此方法。
     *
     * @param state takeState() 返回的状态对象
     * @return 类型为 T 的结果值
     */
    @Suppress("UNCHECKED_CAST")
    public open fun extractValue(state: Any?): T = state as T

    /**
     * 处理协程机制内部的致命异常。
     *
     * "致命"表示这不是用户代码的问题，而是协程框架或调度框架自身有 bug。
     * 将异常包装成 FatalCoroutineException 并交给续体上下文的异常处理。
     *
     * @param cause 捕获到的原始异常
     */
    internal fun handleFatalException(cause: Throwable) {
        val fatal = FatalCoroutineException(
            "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause
        )
        // Reporting goes through the delegate's context, the same one the continuation runs in.
        handleCoroutineException(getDelegate().context, fatal)
    }

    /**
     * 任务主执行方法，在工作线程上调用。
     *
     * 流程：
     * 1. 从 getDelegate() 获取续体和其上下文
     * 2. 通过 updateThreadContext() 更新线程上下文
     * 3. takeState() 取出存储的状态
     * 4. extractException() 判断是否持有异常
     * 5. 若无异常且 resumeMode 为 1 或 2，检查上下文中的 Job 是否存活：
     *    - 若 Job 已取消：调用 onCancellation() 后以取消异常恢复续体
     *    - 若 Job 存活：正常恢复（含异常的场景也走此路径）
     * 6. 恢复续体
     * 7. restoreThreadContext() 恢复先前的线程上下文
     */
    override fun run() {
        try {
            // The cast assumes a DispatchedContinuation. A ClassCastException falls to the outer
            // catch and is reported as fatal.
            val delegate = getDelegate() as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val ctx = continuation.context
            val oldValue = CoroutineUtils.updateThreadContext(ctx, delegate.reusableCancellableContinuation)
            // The undispatched completion is updated only when thread elements were installed.
            // Otherwise ctxDelta stays null and restoring is unconditional.
            val ctxDelta = if (oldValue !== CoroutineUtils.NO_THREAD_ELEMENTS) {
                updateUndispatchedCompletion(continuation, ctx, oldValue)
            } else {
                null
            }
            try {
                val state = takeState()
                val exception = extractException(state)
                // The Job is consulted only for a value state in modes 1 and 2. An exceptional
                // state resumes with its own exception even if the Job was cancelled.
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2)) {
                    ctx[Job]
                } else {
                    null
                }
                // onCancellation runs before the continuation sees the cancellation, so cleanup
                // comes first.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(extractValue(state))
                    }
                }
            } catch (throwable: Throwable) {
                // The thread context is restored before rethrowing so the worker thread does not
                // keep this coroutine's thread elements. The rethrow reaches the outer catches.
                if (ctxDelta === null || ctxDelta.shouldRestore()) CoroutineUtils.restoreThreadContext(ctx, oldValue)
                throw throwable
            }
            // When ctxDelta exists, shouldRestore() decides whether restoring happens here.
            if (ctxDelta === null || ctxDelta.shouldRestore()) CoroutineUtils.restoreThreadContext(ctx, oldValue)
        } catch (e: DispatchException) {
            // A DispatchException is reported with its cause, not wrapped as fatal.
            handleCoroutineException(getDelegate().context, e.cause)
        } catch (e: Throwable) {
            // Every other throwable, including one escaping the resume itself, is reported here,
            // so run() never throws.
            handleFatalException(e)
        }
    }
}
