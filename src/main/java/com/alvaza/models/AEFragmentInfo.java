package com.alvaza.models;

import com.alvaza.models.internal.AELayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed After Effects (Lottie JSON) template: its size, length, folder and layers. Image
 * layers are the ones media can replace; those named "background..." are drawn behind.
 */
public class AEFragmentInfo implements Cloneable {

    public enum LayerType {
        EDIT, BACKGROUND, NONE
    }

    /**
     * A span [start, end) seconds in which a layer is shown.
     */
    public static class TimeLine {
        private final float startTime;
        private final float endTime;

        public TimeLine(float startTime, float endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }
    }

    protected int width;
    protected int height;
    protected float duration;
    protected int frameRate;
    protected String resourceDir;
    private float trimStart;
    private float trimEnd;
    private boolean useAllScene;
    private List<AELayer> layers = new ArrayList<>();
    private List<AELayer> editLayers = new ArrayList<>();
    private List<AELayer> backgroundLayers = new ArrayList<>();
    /**
     * Longest side an image drawn into the template may have.
     */
    public int imageSizeLimit;

    public AEFragmentInfo(int width, int height, float duration, int frameRate, String resourceDir, List<AELayer> layers) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.frameRate = frameRate;
        this.resourceDir = resourceDir;
        this.layers = new ArrayList<>(layers);
        prepareLayers();
    }

    @Override
    public AEFragmentInfo clone() {
        try {
            AEFragmentInfo copy = (AEFragmentInfo) super.clone();
            copy.layers = new ArrayList<>();
            for (AELayer layer : layers) {
                copy.layers.add(layer.clone());
            }
            copy.prepareLayers();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sorts the layers into the replaceable ones (in start order) and the background ones.
     */
    public void prepareLayers() {
        editLayers = new ArrayList<>();
        backgroundLayers = new ArrayList<>();
        for (AELayer layer : layers) {
            if (layer.getLayerType() == LayerType.EDIT) {
                editLayers.add(layer);
            } else if (layer.getLayerType() == LayerType.BACKGROUND) {
                backgroundLayers.add(layer);
            }
        }
        java.util.Collections.sort(editLayers, new java.util.Comparator<AELayer>() {
            @Override
            public int compare(AELayer a, AELayer b) {
                return Float.compare(a.getStartTime(), b.getStartTime());
            }
        });
    }

    /**
     * The replaceable layers, in start order.
     */
    public List<AELayer> getLayers() {
        return editLayers;
    }

    public List<AELayer> getBackgroundLayers() {
        return backgroundLayers;
    }

    /**
     * The layer drawing the asset refId, or null.
     */
    public AELayer getLayerInfo(String refId) {
        for (AELayer layer : layers) {
            if (refId != null && refId.equals(layer.getRefId())) {
                return layer;
            }
        }
        return null;
    }

    public float getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public boolean isUseAllScene() {
        return useAllScene;
    }

    public void setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * Clamped to 0..duration.
     */
    public void setTrimStart(float trimStart) {
        this.trimStart = Math.max(0, Math.min(trimStart, duration));
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * Clamped to 0..duration.
     */
    public void setTrimEnd(float trimEnd) {
        this.trimEnd = Math.max(0, Math.min(trimEnd, duration));
    }
}
