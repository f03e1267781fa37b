/*
 * Sends a portrait image to Baidu's REST image-processing API and turns the reply into a new
 * MediaObject. Credentials come from setCredentials. processImage first calls refreshAccessToken,
 * which fetches and caches an OAuth token in static fields until it expires. requestProcessedImage
 * then crops and encodes the image and posts it to an endpoint chosen by the type string. For
 * "Face" the body-analysis reply is passed to cropToFace, which derives a head clip rectangle.
 * Every other type returns a stylised or segmented image written to a temporary PNG.
 */
package com.dordavia.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.dordavia.utils.BitmapSaver;
import com.dordavia.utils.PathUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPortraitProcessor {


    private static String logTag = "AIUtil";
    private static String apiKey;
    private static String secretKey;
    /**
     * Absolute expiry time of accessToken in milliseconds since the epoch, compared against
     * System.currentTimeMillis().
     */
    private static long tokenExpireTime;
    /**
     * Cached token shared by all calls. It is appended to every request URL and is empty until the
     * first successful token fetch.
     */
    private static String accessToken;

    /**
     * A body-part point counts only when its score exceeds 0.2. A missing "score" key gives NaN
     * from optDouble, and NaN > 0.2 is false, so such a part is rejected.
     */
    private static boolean isBodyPartValid(Canvas canvas, JSONObject body_part, Paint paint) {

        double score = body_part.optDouble("score");
        return score > 0.2d;

    }

    /**
     * Reports whether both keys set by setCredentials are non-empty. processImage does not check
     * this itself.
     */
    public static boolean hasCredentials() {
        return !TextUtils.isEmpty(apiKey)&&!TextUtils.isEmpty(secretKey);
    }

    /**
     * Returns null when no token could be obtained. Once a request is attempted,
     * requestProcessedImage returns either a new object or the unchanged source, so callers can
     * tell the two failure cases apart. Blocks on network I/O.
     */
    @WorkerThread
    public static MediaObject processImage(MediaObject mediaObject, float clipRatio, String type) {

        refreshAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            return requestProcessedImage(mediaObject, clipRatio, type);
        }

        return null;
    }

    /**
     * Turns the first detected person's body points into a clip rectangle matching clipRatio. It
     * returns a new MediaObject for the same path with that clip, or with the source's old clip if
     * no rectangle was found.
     */
    private static MediaObject cropToFace(MediaObject mediaObject, float clipRatio, JSONArray result) {
        JSONObject body_part;
        int length = result.length();
        // Only the first person in the reply is examined, even when several are detected.
        length = Math.min(length, 1);
        Rect sourceSize = new Rect();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject item = result.getJSONObject(i);
                JSONObject location = item.optJSONObject("location");
                // The person must have a location block whose score is above 0.03, or no rectangle
                // is built for them.
                boolean valid = location != null && (location.optDouble("score") > 0.03d);
                body_part = item.optJSONObject("body_parts");
                if (body_part != null && valid) {

                    Rect srcSize = new Rect();


                    // At least three of the four points (top of head, neck, both ears) must pass
                    // isBodyPartValid before a rectangle is formed.
                    int cnt = 0;
                    if (isBodyPartValid(null, body_part.optJSONObject("top_head"), null)) {
                        cnt++;
                    }
                    if (isBodyPartValid(null, body_part.optJSONObject("neck"), null)) {
                        cnt++;
                    }
                    if (isBodyPartValid(null, body_part.optJSONObject("right_ear"), null)) {
                        cnt++;
                    }
                    if (isBodyPartValid(null, body_part.optJSONObject("left_ear"), null)) {
                        cnt++;
                    }
                    if (cnt >= 3) {
                        // The rectangle runs from the right ear's x to the left ear's x, and from
                        // the top of the head's y to the neck's y, in source-image pixels.
                        srcSize.set(body_part.optJSONObject("right_ear").optInt("x")
                                , body_part.optJSONObject("top_head").optInt("y")
                                , body_part.optJSONObject("left_ear").optInt("x")
                                , body_part.optJSONObject("neck").optInt("y"));

                        // The head box's width-to-height ratio is compared with the target
                        // clipRatio, and the box is grown on one axis to match.
                        float seedRatio = srcSize.width() / (srcSize.height() + 0f);
                        Log.e(logTag, "onParseBody:------------ >" + srcSize + " >" + clipRatio + " >" + seedRatio);
                        // Example: a 200×100 box with clipRatio 1 has seedRatio 2, so expandHeight
                        // is 200. The inset is (100−200)/2 = −50, which grows the height to 200
                        // and gives a square.
                        if (seedRatio > clipRatio) { // 宽过大
                            float expandHeight = srcSize.width() / clipRatio;//根据头宽 要缩写的高
                            srcSize.inset(0, (int) ((srcSize.height() - expandHeight) / 2f));

                        } else if (seedRatio < clipRatio) {//高过大 扩宽
                            float expandWidth = srcSize.height() * clipRatio; //根据头高 要缩写的宽
                            int inset = (int) ((srcSize.width() - expandWidth) / 2f);

                            srcSize.inset(inset, 0);
                        }

                        sourceSize = srcSize;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            MediaObject mo = new MediaObject(mediaObject.getMediaPath());
            // When a face box was found, it is written onto both the returned object and the
            // caller's original mediaObject, so the source is modified too.
            if (!sourceSize.isEmpty()) {
                mo.setClipRectF(new RectF(sourceSize));
                mediaObject.setClipRectF(new RectF(sourceSize));
            } else {
                mo.setClipRectF(mediaObject.getClipRectF());
            }
            mo.setAngle(mediaObject.getAngle());
            return mo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds the request body and picks the endpoint from type. It parses the JSON reply into a
     * new MediaObject and, on any failure or unrecognised reply, returns src itself.
     */
    private static MediaObject requestProcessedImage(MediaObject src, float clipRatio, String type) {
        try {
            String path = src.getMediaPath();
            byte[] target;
            // For "Face" the whole uncropped file is sent, so the returned body-point coordinates
            // are in full-image pixels, matching the clip set in cropToFace.
            if ("Face".equals(type)) {
                target = FileBytesReader.readFileBytes(path);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {

                    Rect rect = src.getClipRect();
                    Rect clipRect = new Rect();
                    // An empty clip rectangle on the source means none was chosen, so one fitted
                    // to clipRatio and the bitmap size is computed instead.
                    if (rect.isEmpty()) {
                        MiscUtils.fixClipRect(clipRatio, bitmap.getWidth(), bitmap.getHeight(), clipRect);
                    } else {
                        clipRect.set(rect);
                    }
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
                    // createBitmap may return the same instance; the original is recycled only
                    // when a distinct cropped copy exists.
                    if (newBitmap != null && newBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = newBitmap;
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The crop is re-encoded at quality 100, as PNG when the path ends in "png"
                    // and as JPEG otherwise. If decoding failed, the raw file bytes are sent
                    // instead.
                    bitmap.compress(path.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);

                    target = bos.toByteArray();
                    bos.close();
                    bitmap.recycle();
                } else {
                    target = FileBytesReader.readFileBytes(path);
                }
            }


            String imgStr = Base64Encoder.encode(target);

            // The Base64 text is URL-encoded because it is sent as a form field, and Base64 output
            // can contain characters such as '+' and '/'.
            String imgParam = "image=" + URLEncoder.encode(imgStr, "UTF-8");


            // Each recognised type maps to one endpoint and option. Any other type string leaves
            // result null, so nothing is sent and src is returned after logging.
            String result = null;
            if ("Comic".equals(type)) {
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime", accessToken, imgParam);

            } else if ("Sketch".equals(type)) {
                String param = imgParam + "&option=pencil";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Cartoon".equals(type)) {
                String param = imgParam + "&option=cartoon";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Color_pencil".equals(type)) {
                String param = imgParam + "&option=color_pencil";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Warm".equals(type)) {
                String param = imgParam + "&option=warm";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Wave".equals(type)) {
                String param = imgParam + "&option=wave";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Lavender".equals(type)) {
                String param = imgParam + "&option=lavender";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Mononoke".equals(type)) {
                String param = imgParam + "&option=mononoke";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Scream".equals(type)) {
                String param = imgParam + "&option=scream";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Gothic".equals(type)) {
                String param = imgParam + "&option=gothic";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", accessToken, param);

            } else if ("Segment".equals(type)) {
                String param = imgParam + "&type=foreground";
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg", accessToken, param);

            } else if ("Face".equals(type)) {
                result = HttpPoster.postForm("https://aip.baidubce.com/rest/2.0/image-classify/v1/body_analysis", accessToken, imgParam);

            }

            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                if ("Face".equals(type)) {
                    int person_num = obj.optInt("person_num");
                    // When no person is detected the method falls through to return src unchanged.
                    if (person_num > 0) {
                        JSONArray personInfoArray = obj.optJSONArray("person_info");
                        return cropToFace(src, clipRatio, personInfoArray);
                    }
                } else {
                    String image;
                    // Segmentation replies carry the cut-out under "foreground"; style replies use
                    // "image".
                    if ("Segment".equals(type)) {
                        image = obj.optString("foreground");
                    } else {
                        image = obj.optString("image");
                    }
                    if (!TextUtils.isEmpty(image)) {
                        byte[] soup = Base64.decode(image, Base64.DEFAULT);
                        // The temp file name depends only on the source path's hash and the type,
                        // so repeating a request for the same image and type overwrites the
                        // earlier result.
                        String targetPath = PathUtils.getTempFilePath("temp_" + path.hashCode() + "_" + type, "png");
                        BitmapSaver.writeToFile(soup, targetPath);

                        MediaObject mo = new MediaObject(targetPath);
                        Rect clipRect = new Rect();
                        // The new object gets a clip fitted to clipRatio over the returned image's
                        // own size, and it keeps the source's rotation angle.
                        MiscUtils.fixClipRect(clipRatio, mo.getWidth(), mo.getHeight(), clipRect);

                        mo.setClipRect(clipRect);
                        mo.setAngle(src.getAngle());
                        return mo;
                    } else {
                        Log.e(logTag, "onProcess: " + result);
                    }
                }
            } else {
                Log.e(logTag, "onProcess: result is null ");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception or unusable reply, so callers get the original object rather
        // than null.
        return src;


    }

    /**
     * Fetches a new token only when the cached one has expired or is empty. Failures leave the old
     * values in place, so the next call retries.
     */
    private static void refreshAccessToken() {
        if (System.currentTimeMillis() > tokenExpireTime || TextUtils.isEmpty(accessToken)) {

            String tokenJson = HttpClient.get("https://aip.baidubce.com/oauth/2.0/token",
                    new NameValuePair("grant_type", "client_credentials")
                    , new NameValuePair("client_id", apiKey)
                    , new NameValuePair("client_secret", secretKey));
            if (!TextUtils.isEmpty(tokenJson)) {
                try {
                    // expires_in is in seconds and is multiplied by 1000L so the product is a
                    // long. For example, 2592000 s becomes 2,592,000,000 ms, which exceeds the int
                    // maximum of 2,147,483,647. A missing expires_in gives 0, which makes the
                    // token count as expired on the next call.
                    JSONObject tokenObj = new JSONObject(tokenJson);
                    //得到accessToken
                    accessToken = tokenObj.optString("access_token");
                    //token有效期
                    tokenExpireTime = System.currentTimeMillis() + tokenObj.optInt("expires_in") * 1000L;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Must be called before processImage. The keys are sent as client_id and client_secret in the
     * token request.
     */
    public static void setCredentials(String apiKey, String secretKey) {
        BaiduPortraitProcessor.apiKey = apiKey;
        BaiduPortraitProcessor.secretKey = secretKey;
    }
}
