// Stand-in for the Mapbox Maps SDK (not served by any registry here; nothing is drawn):
// replaces com.mapbox.maps.extension.style.expressions.generated.Expression and its builders.
// An expression is a literal value or an operator with argument expressions; toJson prints it
// in the style-spec form, e.g. ["*",["get","labelSize"],2].
package com.mapbox.maps.extension.style.expressions.generated

import com.google.gson.JsonPrimitive

class Expression private constructor(
    private val operator: String?,
    private val arguments: List<Expression>,
    private val value: Any?
) {
    fun toJson(): String = when {
        operator != null -> (listOf(JsonPrimitive(operator).toString()) + arguments.map { it.toJson() })
            .joinToString(",", "[", "]")
        value is String -> JsonPrimitive(value).toString()
        else -> value.toString()
    }

    /** Collects the arguments of one [operator] expression, in the order they are added. */
    open class ExpressionBuilder(private val operator: String) {
        private val arguments = mutableListOf<Expression>()

        fun literal(value: String) = add(Expression(null, emptyList(), value))
        fun literal(value: Long) = add(Expression(null, emptyList(), value))
        fun literal(value: Double) = add(Expression(null, emptyList(), value))
        fun literal(value: Boolean) = add(Expression(null, emptyList(), value))

        fun get(block: ExpressionBuilder.() -> Unit) = add(ExpressionBuilder("get").apply(block).build())
        fun eq(block: ExpressionBuilder.() -> Unit) = add(ExpressionBuilder("==").apply(block).build())
        fun any(block: ExpressionBuilder.() -> Unit) = add(ExpressionBuilder("any").apply(block).build())
        fun product(block: ExpressionBuilder.() -> Unit) = add(ExpressionBuilder("*").apply(block).build())
        fun zoom() = add(ExpressionBuilder("zoom").build())

        /** A stop's input and output are added inline to this expression. */
        fun stop(block: ExpressionBuilder.() -> Unit) = block()

        fun build(): Expression = Expression(operator, arguments.toList(), null)

        protected fun add(expression: Expression) {
            arguments += expression
        }
    }

    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun exponential(block: ExpressionBuilder.() -> Unit) = add(ExpressionBuilder("exponential").apply(block).build())
        fun linear() = add(ExpressionBuilder("linear").build())
    }

    companion object {
        fun interpolate(block: InterpolatorBuilder.() -> Unit): Expression =
            InterpolatorBuilder("interpolate").apply(block).build()

        fun step(block: ExpressionBuilder.() -> Unit) = build("step", block)

        fun get(block: ExpressionBuilder.() -> Unit) = build("get", block)
        fun eq(block: ExpressionBuilder.() -> Unit) = build("==", block)
        fun any(block: ExpressionBuilder.() -> Unit) = build("any", block)
        fun all(block: ExpressionBuilder.() -> Unit) = build("all", block)
        fun match(block: ExpressionBuilder.() -> Unit) = build("match", block)
        fun image(block: ExpressionBuilder.() -> Unit) = build("image", block)

        /** A plain value as a literal expression, as a layer keeps it. */
        internal fun literal(value: Any) = Expression(null, emptyList(), value)

        private fun build(operator: String, block: ExpressionBuilder.() -> Unit) = ExpressionBuilder(operator).apply(block).build()
    }
}
