/*
 * Parses the users-for-interest response and fills the owning UsersToFollow fragment. From the
 * interestToProfiles map it takes the array keyed by the fragment's interest id and builds a
 * TrendingUserModel for each profile that also has an entry in userIdToVideo. Each model is
 * appended to the fragment's users list, then the adapter is refreshed and the list is copied into
 * the interest model so a later view can reuse it without a request. Parse errors are printed and
 * swallowed, and failure does nothing.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.models.TrendingUserModel
import com.lantelix.tv.utilities.ApiCallback
import org.json.JSONObject

class InterestUsersCallback(private val follow: UsersToFollow) : ApiCallback {
    override fun success(resp: String) {
        try {

            val responseObject = JSONObject(resp)
            // Either map may be absent, in which case optJSONObject yields null and no users are
            // added.
            val interestToProfiles = responseObject.optJSONObject("interestToProfiles")
            val userIdToVideo = responseObject.optJSONObject("userIdToVideo")

            // Without an interest on the fragment there is no key to look up, so the response is
            // ignored.
            follow.interest?.let { interest ->

                if (interestToProfiles != null && interestToProfiles.optJSONArray(interest.id.toString()) != null) {
                    interestToProfiles.optJSONArray(interest.id.toString())?.let {

                        for (x in 0 until it.length()) {
                            val profile = it.getJSONObject(x)

                            val model = TrendingUserModel()

                            // Profiles with no matching video entry are skipped, so for three
                            // profiles where only two user ids appear in userIdToVideo, two models
                            // are added.
                            if (userIdToVideo != null && userIdToVideo.optJSONObject(profile.optString("userId")) != null) {
                                model.bio = profile.optString("bio")
                                model.username = profile.optString("username")
                                model.firstName = profile.optString("firstName")
                                model.lastName = profile.optString("lastName")
                                model.userId = profile.optString("userId")
                                model.profilePic = profile.optString("profilePic")
                                model.gender = profile.optString("gender")
                                model.totalVideoCount = profile.optInt("totalVideoCount")
                                model.followerCount = profile.optInt("followerCount")
                                model.followingCount = profile.optInt("followingCount")
                                model.videoLikeCount = profile.optInt("videoLikeCount")
                                model.famous = profile.optBoolean("famous")
                                model.badge = profile.optString("badge")
                                model.followed = profile.optBoolean("followed")
                                model.createdAt = profile.optString("createdAt")

                                // A missing key sets socialUrls to an empty string, while a
                                // present but empty object, which serialises as "{}", leaves the
                                // model's default value.
                                if (profile.has("socialUrls")) {
                                    val socialUrls = profile.optJSONObject("socialUrls")
                                    if (socialUrls != null && socialUrls.toString() != "{}")
                                        model.socialUrls = socialUrls.toString()

                                } else
                                    model.socialUrls = ""

                                // Video fields come from the entry keyed by the same userId string
                                // checked above.
                                userIdToVideo.optJSONObject(profile.optString("userId"))?.let {

                                    model.profileVideoUrl = it.optString("videoUrl")
                                    model.profileVideoThumbnail = it.optString("thumbUrl")
                                    model.profileVideoViewCount = it.optString("viewCount")
                                    model.profileaVideoPreviewGif = it.optString("previewUrl")
                                    model.profileVideoId = it.optString("id")
                                }

                                follow.users.add(model)
                            }

                        }

                        // The adapter is notified once after the loop rather than per row.
                        follow.adapter?.notifyDataSetChanged()

                        // Caching the parsed users on the interest lets onCreateView take its
                        // no-request branch the next time the view is built.
                        follow.interest?.users?.addAll(follow.users)
                        follow.interest?.notifyChange()
                    }
                }
            }

        } catch (e: Exception) {
            // Any malformed profile aborts the rest of the parse, leaving the users added so far
            // in the list.
            e.printStackTrace()
        }
    }


    override fun failure(resp: String) {

    }
}
