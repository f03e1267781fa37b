/*
 * Pairs a snackbar message with its action label; both are required non-null strings.
 */
package com.lantelix.tv.models

data class CustomSnackbarModel(
    var message: String,
    var actionText: String
) {
    override fun toString(): String {
        return "CustomSnackbarModel(message=$message, actionText=$actionText)"
    }
}
