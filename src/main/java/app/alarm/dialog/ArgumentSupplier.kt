package app.alarm.dialog

// Kind 0 yields the item labels from the array resource, any other kind the preselected index.
class ArgumentSupplier(private val fragment: SingleChoiceDialog,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        // A missing argument or id 0 gives an empty array, since 0 is never a valid resource id.
        0 -> (fragment.arguments?.getInt("EK_ITEMS_ARRAY_RES_ID") ?: 0).let { if (it == 0) emptyArray<String>() else fragment.resources.getStringArray(it) }
        else -> fragment.arguments?.getInt("EK_SELECTED_INDEX", 0) ?: 0
    }
}
