@file:JvmName("ViewExtensions")

package com.lantelix.tv.kotlin.utils

import android.view.View
import com.lantelix.tv.home.HomePOJO
import com.google.android.material.imageview.ShapeableImageView
import de.hdodenhof.circleimageview.CircleImageView

// The Kotlin forms of the view helpers in ViewUtilsKt, as the Kotlin files import them: each one
// hands on to the ViewUtilsKt method of the same role.

fun View.hideView() = ViewUtilsKt.hideView(this)

fun View.showView() = ViewUtilsKt.showView(this)

fun View.disableView() = ViewUtilsKt.disableView(this)

fun View.enableView() = ViewUtilsKt.enableView(this)

fun View.gone() = ViewUtilsKt.hideView(this)

fun View.visible() = ViewUtilsKt.showView(this)

fun View.hide() = ViewUtilsKt.hideView(this)

fun View.show() = ViewUtilsKt.showView(this)

@JvmName("hideViewOf")
fun hideView(view: View) = ViewUtilsKt.hideView(view)

@JvmName("showViewOf")
fun showView(view: View) = ViewUtilsKt.showView(view)

@JvmName("disableViewOf")
fun disableView(view: View) = ViewUtilsKt.disableView(view)

@JvmName("enableViewOf")
fun enableView(view: View) = ViewUtilsKt.enableView(view)

fun makeInvisible(view: View) = ViewUtilsKt.makeInvisible(view)

fun View.setDebouncedClickListener(interval: Long = 600, action: () -> Unit) =
    ViewUtilsKt.setDebouncedClickListener(this, interval, action)

/** The clicked view is handed to the action; clicks closer than 600 ms are dropped. */
fun View.setOnSafeClickListener(action: (View) -> Unit) =
    ViewUtilsKt.setDebouncedClickListener(this, 600) { action(this) }

fun CircleImageView.loadCircleProfileImage(url: String?) = ViewUtilsKt.loadCircleProfileImage(this, url)

@JvmName("loadCircleProfileImageInto")
fun loadCircleProfileImage(view: CircleImageView, url: String?) = ViewUtilsKt.loadCircleProfileImage(view, url)

fun loadProfileImage(view: ShapeableImageView, url: String?) = ViewUtilsKt.loadProfileImage(view, url)

/** The app's own sense: true when the string holds text (ViewUtilsKt.isNullOrBlank). */
fun String?.isNullOrBlank(): Boolean = ViewUtilsKt.isNullOrBlank(this)

fun String?.isNotNullOrBlank(): Boolean = this != null && this.isNotBlank()

fun String?.isNumeric(): Boolean = !this.isNullOrEmpty() && this.all { it.isDigit() }

fun CharSequence?.hasText(): Boolean = this != null && this.isNotBlank()

/** Text that is neither blank nor the word "null" that the server sends for a missing value. */
fun isValidString(value: String?): Boolean = value != null && value.isNotBlank() && !value.equals("null", true)

@JvmName("isValidStringValue")
fun String?.isValidString(): Boolean = isValidString(this)

fun <T> List<T>.toArrayList(): ArrayList<T> = ViewUtilsKt.toArrayList(this)

fun ArrayList<HomePOJO>.setFollowedForUser(userId: String, followed: Boolean) =
    ViewUtilsKt.setFollowedForUser(this, userId, followed)

fun ArrayList<HomePOJO>.setFollowedIncludingTrending(userId: String, followed: Boolean) =
    ViewUtilsKt.setFollowedIncludingTrending(this, userId, followed)

/** The matches of a search, as a list of their own. */
fun ArrayList<HomePOJO>.toSearchResults(): ArrayList<HomePOJO> = ArrayList(this)
