/*
 * Click handler that passes the pair's RemoteKey and the shared drawingTarget state to
 * setMacroEditorDrawingTarget.
 */
package com.taldemex.cabinet

internal class MacroEditorDrawAction(
    private val item: Pair<String, RemoteKey>,
    private val drawingTarget: androidx.compose.runtime.MutableState<RemoteKey?>,
) : Function0<Unit> {

    override fun invoke() {
        setMacroEditorDrawingTarget(drawingTarget, item.second)
    }
}
