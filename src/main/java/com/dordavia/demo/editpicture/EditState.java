/*
 * Holds the adjustable settings of one picture edit. These cover geometry such as rotation, zoom,
 * pivot, translation, scale, mirroring, flips and crop, and appearance such as color, alpha, hue,
 * contrast, blend mode and shadow. It also keeps lists of doodle paths, subtitles and layers. The
 * list setters and getters rebuild lists item by item through the DoodlePath and SubtitleInfo copy
 * constructors and EditLayer.clone, so the list objects held here are never handed out or taken
 * in. clone and copyFrom duplicate a state value by value through the setters, and release empties
 * it for good.
 */
package com.dordavia.demo.editpicture;

import android.graphics.Color;
import android.graphics.RectF;

import com.dordavia.demo.editpicture.model.DoodlePath;
import com.dordavia.demo.editpicture.model.EditLayer;
import com.dordavia.demo.editpicture.model.SubtitleInfo;

import java.util.ArrayList;

/**
 * 图片编辑状态
 */
public class EditState {
    /**
     * Kept strictly between -360 and 360 by setRotation.
     */
    private float rotation=0.0f;
    private float zoom=1.0f;
    private float pivotX=0.5f,pivotY=0.5f;
    private int color=Color.BLACK;
    /**
     * Tracked separately from the int flipX and flipY fields; clone and copyFrom copy both pairs.
     */
    private boolean mirroredH=false,mirroredV=false;


    public boolean isMirroredH() {
        return mirroredH;
    }

    public boolean isMirroredV() {
        return mirroredV;
    }


    /**
     * Recycles each doodle path, then clears and nulls the path and subtitle lists and drops the
     * crop rectangle; layers are left as they are. Afterwards any call that reaches these lists,
     * such as getPaths, setSubtitles or a second release, throws NullPointerException, so the
     * instance must not be used again.
     */
    public void release() {
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).recycle();
        }
        paths.clear();
        paths=null;
        subtitles.clear();
        subtitles=null;
        cropRect=null;
    }


    public void setRotation(float _rotation) {
        // Java float remainder keeps the sign of its input, so 450 becomes 90 and -450 becomes
        // -90.
        rotation = (_rotation % 360);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setScaleX(float _scaleX) {
        scaleX=_scaleX;
    }

    public void setPivotX(float _pivotX) {
        pivotX=_pivotX;
    }

    public void setPivotY(float _pivotY) {
        pivotY=_pivotY;
    }

    public void setScaleY(float _scaleY) {
        this.scaleY=_scaleY;
    }

    private float translateX = 0.0f, translateY = 0.0f;

    private int blendMode = 0;
    private float alpha=1.0f,hue=0f,scaleX=1.0f,scaleY=1.0f;
    private float contrast=1.0f;
    private float shadowX=0,shadowY=0,shadowBlur=0;
    /**
     * Changed only through setLayers and read through getLayers; neither clone nor copyFrom
     * carries layers over, so a copy starts with an empty layer list.
     */
    private ArrayList<EditLayer> layers =new ArrayList<>();
    /**
     * Null until set; getCropRect then fills in the full unit rectangle, while clone keeps the
     * null.
     */
    private RectF cropRect;
    private int flipX, flipY;
    private String fontPath;
    private ArrayList<DoodlePath> paths = new ArrayList<>();
    private ArrayList<SubtitleInfo> subtitles = new ArrayList<>();
    private int colorIndex;
    private int layerId;

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Copies each value from other through its getters and this object's setters, so lists and the
     * crop rectangle arrive as fresh objects. Reading other's crop through getCropRect stores the
     * default unit rectangle in other when it had none, so unlike clone this always leaves a
     * non-null crop here.
     */
    public void copyFrom(EditState other){
        setLayerId(other.getLayerId());
        setTranslateX(other.getTranslateX());
        setTranslateY(other.getTranslateY());
        setColorIndex(other.getColorIndex());
        setBlendMode(other.getBlendMode());
        setFlips(other.getFlipX(), other.getFlipY());
        setFontPath(other.getFontPath());
        setAlpha(other.getAlpha());
        setHue(other.getHue());
        setScaleX(other.getScaleX());
        setScaleY(other.getScaleY());
        setContrast(other.getContrast());
        setShadowX(other.getShadowX());
        setShadowY(other.getShadowY());
        setShadowBlur(other.getShadowBlur());
        setPaths(other.getPaths());
        setSubtitles(other.getSubtitles());
        setCropRect(new RectF(other.getCropRect()));
        setRotation(other.getRotation());
        setZoom(other.getZoom());
        setPivotX(other.getPivotX());
        setPivotY(other.getPivotY());
        setColor(other.getColor());
        setMirroredH(other.isMirroredH());
        setMirroredV(other.isMirroredV());
    }



    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }


    /**
     * Clears the current list first, and a null argument leaves it empty; each item goes through
     * the DoodlePath copy constructor, so the passed list is not kept.
     */
    public void setPaths(ArrayList<DoodlePath> paths) {
        this.paths.clear();
        if(null!=paths) {
            for (int i = 0; i < paths.size(); i++) {
                this.paths.add(new DoodlePath(paths.get(i)));
            }
        }
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }


    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }



    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }




    public void setMirroredH(boolean mirrored){
        this.mirroredH=mirrored;
    }
    public void setMirroredV(boolean mirrored){
        this.mirroredV=mirrored;
    }

    public void setFlips(int x, int y) {
        this.flipX = x;
        this.flipY = y;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setTranslateX(float _x) {
        this.translateX = _x;
    }

    public void setTranslateY(float _y) {
        this.translateY = _y;
    }

    public EditState(){

    }

    /**
     * Builds a new state through its setters; paths and subtitles pass through the copying
     * setters, and the crop rectangle is copied only when present.
     */
    @Override
    public  EditState clone() {
        EditState ss = new EditState();

        ss.setLayerId(layerId);

        ss.setTranslateX(translateX);
        ss.setColorIndex(colorIndex);
        ss.setTranslateY(translateY);
        ss.setBlendMode(blendMode);
        ss.setFontPath(fontPath);
        ss.setAlpha(alpha);
        ss.setHue(hue);
        ss.setScaleX(scaleX);
        ss.setScaleY(scaleY);
        ss.setContrast(contrast);
        ss.setShadowX(shadowX);
        ss.setShadowY(shadowY);
        ss.setShadowBlur(shadowBlur);

        ss.setPaths(paths);
        ss.setSubtitles(subtitles);
        ss.setCropRect(cropRect == null ? null : new RectF(cropRect));
        ss.setRotation(rotation);
        ss.setZoom(zoom);
        ss.setPivotX(pivotX);
        ss.setPivotY(pivotY);
        ss.setColor(color);
        ss.setMirroredH(mirroredH);
        ss.setMirroredV(mirroredV);
        ss.setFlips(flipX, flipY);

        return ss;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Replaces the layer list with clones of the given layers; a null argument leaves it empty.
     */
    public void setLayers(ArrayList<EditLayer> layers) {
        this.layers.clear();
        if(null!=layers) {
            for (int i = 0; i < layers.size(); i++) {
                this.layers.add(layers.get(i).clone());
            }
        }
    }



    public int getColor() {
        return color;
    }

    public void setSubtitles(ArrayList<SubtitleInfo> subtitles) {
        this.subtitles.clear();
        if(null!=subtitles&&subtitles.size()>0) {
            for (int i = 0; i < subtitles.size(); i++) {
                this.subtitles.add(new SubtitleInfo(subtitles.get(i)));
            }
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setBlendMode(int blendMode) {
        // Only 0, 1 and 2 are kept; any other value, such as 3 or -1, is stored as 0.
        this.blendMode = blendMode > 2 || blendMode < 0 ? 0 : blendMode;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Lazily creates the full unit rectangle 0,0,1,1 when none is set, and returns the stored
     * instance itself, so changes made to the result change this state.
     */
    public RectF getCropRect() {
        if(cropRect==null){
            cropRect=new RectF(0,0,1,1);
        }
        return cropRect;
    }

    public float getAlpha() {
        return alpha;
    }


    /**
     * Returns a new list of copied paths, so adding to or removing from it leaves this state
     * unchanged.
     */
    public ArrayList<DoodlePath> getPaths() {
        ArrayList<DoodlePath> result=new ArrayList<>();
        for(int i=0;i<paths.size();i++){
            result.add(new DoodlePath(paths.get(i)));
        }
        return result;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getShadowY() {
        return shadowY;
    }

    public float getShadowX() {
        return shadowX;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getHue() {
        return hue;
    }

    public int getFlipY() {
        return flipY;
    }

    public int getFlipX() {
        return flipX;
    }



    public float getContrast() {
        return contrast;
    }

    public float getZoom() {
        return zoom;
    }

    public int getLayerId() {
        return layerId;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public ArrayList<EditLayer> getLayers() {
        ArrayList<EditLayer> result=new ArrayList<>();
        for(int i=0;i<layers.size();i++){
            result.add(layers.get(i).clone());
        }
        return result;
    }

    /**
     * Copies the same way as getPaths, through the SubtitleInfo copy constructor.
     */
    public ArrayList<SubtitleInfo> getSubtitles() {
        ArrayList<SubtitleInfo> result=new ArrayList<>();
        for(int i=0;i<subtitles.size();i++){
            result.add(new SubtitleInfo(subtitles.get(i)));
        }
        return result;
    }

    public int getBlendMode() {
        return blendMode;
    }
}
