package com.lantelix.tv.fragment

import com.lantelix.tv.models.TrendingUserModel
import com.lantelix.tv.utilities.ApiCallback
import org.json.JSONObject

class InterestUsersCallback(private val follow: UsersToFollow) : ApiCallback {
    override fun success(resp: String) {
        try {

            val responseObject = JSONObject(resp)
            val interestToProfiles = responseObject.optJSONObject("interestToProfiles")
            val userIdToVideo = responseObject.optJSONObject("userIdToVideo")

            // Nothing is added when there is no interest or the response lacks an array keyed by
            // the interest id as a string.
            follow.interest?.let { interest ->

                if (interestToProfiles != null && interestToProfiles.optJSONArray(interest.getId().toString()) != null) {
                    interestToProfiles.optJSONArray(interest.getId().toString())?.let {

                        for (x in 0 until it.length()) {
                            val profile = it.getJSONObject(x)

                            val model = TrendingUserModel()

                            // A profile is kept only when userIdToVideo has an entry for its
                            // userId; profiles without one are skipped.
                            if (userIdToVideo != null && userIdToVideo.optJSONObject(profile.optString("userId")) != null) {
                                model.setBio(profile.optString("bio"))
                                model.setUsername(profile.optString("username"))
                                model.setFirstName(profile.optString("firstName"))
                                model.setLastName(profile.optString("lastName"))
                                model.setUserId(profile.optString("userId"))
                                model.setProfilePic(profile.optString("profilePic"))
                                model.setGender(profile.optString("gender"))
                                model.setTotalVideoCount(profile.optInt("totalVideoCount"))
                                model.setFollowerCount(profile.optInt("followerCount"))
                                model.setFollowingCount(profile.optInt("followingCount"))
                                model.setVideoLikeCount(profile.optInt("videoLikeCount"))
                                model.setFamous(profile.optBoolean("famous"))
                                model.setBadge(profile.optString("badge"))
                                model.setFollowed(profile.optBoolean("followed"))
                                model.setCreatedAt(profile.optString("createdAt"))

                                // An empty socialUrls object leaves the field unset, while a
                                // missing key sets it to an empty string.
                                if (profile.has("socialUrls")) {
                                    val socialUrls = profile.optJSONObject("socialUrls")
                                    if (socialUrls != null && socialUrls.toString() != "{}")
                                        model.setSocialUrls(socialUrls.toString())

                                } else
                                    model.setSocialUrls("")

                                userIdToVideo.optJSONObject(profile.optString("userId"))?.let {

                                    model.setProfileVideoUrl(it.optString("videoUrl"))
                                    model.setProfileVideoThumbnail(it.optString("thumbUrl"))
                                    model.setProfileVideoViewCount(it.optString("viewCount"))
                                    model.setProfileaVideoPreviewGif(it.optString("previewUrl"))
                                    model.setProfileVideoId(it.optString("id"))
                                }

                                follow.users.add(model)
                            }

                        }

                        // Notifies once after the whole array is parsed rather than per row.
                        follow.adapter?.notifyDataSetChanged()

                        // Storing the users on the interest lets onCreateView reuse them instead
                        // of requesting again.
                        follow.interest?.getUsers()?.addAll(follow.users)
                        follow.interest?.notifyChange()
                    }
                }
            }

        } catch (e: Exception) {
            // A parse error, such as a non-object array entry, stops the loop; rows already added
            // stay in users without a notify.
            e.printStackTrace()
        }
    }


    /**
     * Failures leave the list empty, with no retry or message.
     */
    override fun failure(resp: String) {

    }
}
