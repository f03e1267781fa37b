/*
 * Plays a "setting up" Lottie animation while an authenticated POST runs on a background
 * coroutine, and turns its result into navigation. On success the response is saved to
 * AppConstants and the animation is cancelled. The animator listener reacts only to that cancel:
 * it opens HomeActivity with a fade and finishes this screen. On failure only a toast appears and
 * the animation keeps playing, and back presses are ignored.
 */
package com.lantelix.tv.onboarding

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.airbnb.lottie.RenderMode
import com.lantelix.tv.R
import com.lantelix.tv.databinding.ActivityOnBoardingSettingUpBinding
import com.lantelix.tv.homePages.HomeActivity
import com.lantelix.tv.utilities.ApiCallback
import com.lantelix.tv.utilities.ApiRequester
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OnBoardingSettingUp : AppCompatActivity() {

    private val itemList = ArrayList<String>()

    lateinit var binding: ActivityOnBoardingSettingUpBinding

    /**
     * Fills AppConstants.sharedPrefs first if it is still null, then posts an empty JSON body to
     * settingUpApi.
     */
    private fun requestSetup() {
        try {
            if (AppConstants.sharedPrefs == null) {
                AppConstants.sharedPrefs =
                    AppHelper.getPreferences(this)
            }

            ApiRequester.postWithAuth(this,
                AppConstants.settingUpApi,
                JSONObject(),
                object : ApiCallback {
                    override fun success(resp: String) {
                        try {
                            // The response is stored before the cancel below, so it is already set
                            // when the cancel listener starts HomeActivity.
                            AppConstants.settingUpResponse = resp
                            // Cancelling the animation triggers the move to the home screen
                            binding.settingUpAnimation.cancelAnimation()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun failure(resp: String) {
                        try {
                            // The animation is not cancelled here, so the screen stays on the
                            // setup animation with no way forward.
                            Toast.makeText(this@OnBoardingSettingUp, resp, Toast.LENGTH_SHORT)
                                .show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_on_boarding_setting_up)

        binding.settingUpAnimation.setAnimation("setting_up.json")
        binding.settingUpAnimation.playAnimation()
        // Render mode is set after playback has started.
        binding.settingUpAnimation.setRenderMode(RenderMode.HARDWARE)

        binding.settingUpAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            // Only a cancel leads onward; onAnimationEnd is empty, so the animation finishing by
            // itself does not navigate.
            override fun onAnimationCancel(animation: Animator) {
                try {
                    val i = Intent(this@OnBoardingSettingUp, HomeActivity::class.java)
                    // The flag is passed as the string "y", not as a boolean.
                    i.putExtra("fromOnBoarding", "y")
                    startActivity(i)
                    // Called right after startActivity so the fade replaces the default
                    // transition.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                    // Finishing removes this screen from the back stack, so back from home does
                    // not return to setup.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })


        // The listener is registered before the request starts, so a fast success still triggers
        // navigation.
        GlobalScope.launch(Dispatchers.IO) {

            requestSetup()

        }
    }

    /**
     * Empty body without super, so back does nothing during setup.
     */
    override fun onBackPressed() {
    }
}
