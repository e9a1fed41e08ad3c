package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** @suppress */
@InternalCoroutinesApi
public abstract class ChannelFlowOperator<S, T>(
    @JvmField public val upstream: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    // Changes collecting context upstream to the specified newContext, while collecting in the original context
    override suspend fun collect(collector: FlowCollector<T>) {
        // The shortcuts only apply when no buffer was requested, because with OPTIONAL_CHANNEL no
        // channel is needed.
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // Fast-path — we know exactly what is going on and whether we can dispatch up-stream or not
            val collectContext = coroutineContext + context
            // Merging changed nothing, so the operator collects straight into the collector.
            if (collectContext == coroutineContext) return flowCollect(collector)
            // Only the non-dispatcher elements differ here, so the context can be switched without
            // a dispatch. Emitted values are passed back to the collector in the original context.
            if (collectContext[ContinuationInterceptor] == coroutineContext[ContinuationInterceptor]) {
                return collectWithContextUndispatched(collector, collectContext)
            }
        }
        // A buffer was requested or the dispatcher differs, so values travel through a channel.
        return super.collect(collector)
    }

    // Slow path, uses default implementation that creates a channel
    protected override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    /**
     * This function is to be overridden by operator implementations to collect the upstream into the given [collector].
     */
    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    // Collects in newContext without dispatching, while values are still emitted in the original context
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, newContext: CoroutineContext) {
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = { flowCollect(it) })
    }

    public override fun toString(): String = "$upstream -> ${super.toString()}"
}
