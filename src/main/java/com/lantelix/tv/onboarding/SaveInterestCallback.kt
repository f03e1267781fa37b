/*
 * Handles the save-interests reply for OnBoardingInterest: a failure shows the response text as a
 * toast, and success moves on to the setting-up screen.
 */
package com.lantelix.tv.onboarding

import android.widget.Toast
import com.lantelix.tv.utilities.ApiCallback
import org.json.JSONObject

class SaveInterestCallback(val intent: OnBoardingInterest) : ApiCallback {

    override fun failure(resp: String) {
        try {
            Toast.makeText(intent, resp, Toast.LENGTH_SHORT).show()
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun success(resp: String) {
        try{
            val interestResponse = JSONObject(resp)
            // If the reply cannot be parsed or lacks success true, the user stays on this screen
            // with no message.
            if(interestResponse.optBoolean("success")){
                intent.navigateToSettingUp()
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }
}
