/*
 * Builds five fixed sample text styles and draws them in turn onto a canvas object. Each style is
 * a different TextStyle subclass. Each gets a TextStyleConfig of two sizes, a Rect of 6 on every
 * side, a line of sample text, a colour and an alignment. Only the last style is right-aligned.
 */
package com.dordavia.utils;

import android.graphics.Color;
import android.graphics.Rect;

import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dordavia.model.textstyle.SimpleTextStyle;
import com.dordavia.model.textstyle.TextStyle;
import com.dordavia.model.textstyle.TextStyleConfig;
import com.dordavia.model.textstyle.VariantTextStyleB;
import com.dordavia.model.textstyle.VariantTextStyleC;
import com.dordavia.model.textstyle.VariantTextStyleD;
import com.dordavia.model.textstyle.VariantTextStyleE;

public class SampleTextStyles {
    /**
     * Set once in the constructor and only read by applyTo.
     */
    private TextStyle styleOne;
    private TextStyle styleTwo;
    private TextStyle styleThree;
    private TextStyle styleFour;
    private TextStyle styleFive;

    public SampleTextStyles() {


        styleOne = new SimpleTextStyle(new TextStyleConfig(
                357,
                53,
                new Rect(6, 6, 6, 6), "静夜思",
                Color.rgb(0, 0, 0),
                TextLayout.Alignment.left));

        styleTwo = new VariantTextStyleB(new TextStyleConfig(375, 71, new Rect(6, 6, 6, 6),
                "床前明月光", Color.rgb(230, 0, 18), TextLayout.Alignment.left));

        styleThree = new VariantTextStyleC(new TextStyleConfig(375, 96, new Rect(6, 6, 6, 6),
                "疑是地上霜", Color.rgb(0, 0, 0), TextLayout.Alignment.left));

        styleFour = new VariantTextStyleD(new TextStyleConfig(375, 80, new Rect(6, 6, 6, 6),
                "举头望明月", Color.rgb(230, 0, 18), TextLayout.Alignment.left));


        styleFive = new VariantTextStyleE(new TextStyleConfig(375, 128, new Rect(6, 6, 6, 6),
                "低头思故乡", Color.rgb(0, 0, 0), TextLayout.Alignment.right));


    }

    /**
     * Draws the styles in field order, one to five, each with the same fontSize, so a later style
     * draws after an earlier one on the same object. Each field is null-checked before use.
     */
    public void applyTo(CanvasObject main, float fontSize) {
        if (styleOne != null) {
            styleOne.draw(main, fontSize);
        }
        if (styleTwo != null) {
            styleTwo.draw(main, fontSize);
        }
        if (styleThree != null) {
            styleThree.draw(main, fontSize);
        }
        if (styleFour != null) {
            styleFour.draw(main, fontSize);
        }
        if (styleFive != null) {
            styleFive.draw(main, fontSize);
        }
    }

}
