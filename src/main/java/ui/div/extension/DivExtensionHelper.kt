/*
 * Offers two inline argument checks for div extension handlers, one for extension setup and one
 * for binding to a view; both bodies are empty, so each call compiles to nothing.
 */
package ui.div.extension

import android.view.View
import com.yandex.div.core.extension.DivExtensionHandler
import com.yandex.div.core.view2.Div2View
import com.yandex.div.json.expressions.ExpressionResolver
import t8.ac

object DivExtensionHelper {

    // Пустая реализация по умолчанию
    inline fun checkExtensionArgs(
        handler: DivExtensionHandler,
        div: ac,
        expressionResolver: ExpressionResolver,
    ) {
    }

    // Пустая реализация по умолчанию
    inline fun checkBindArgs(
        handler: DivExtensionHandler,
        divView: Div2View,
        expressionResolver: ExpressionResolver,
        view: View,
        div: ac
    ) {
    }
}
