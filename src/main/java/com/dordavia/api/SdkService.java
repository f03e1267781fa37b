package com.dordavia.api;

import com.dordavia.manager.CameraConfiguration;
import com.dordavia.manager.ExportConfiguration;
import com.dordavia.manager.TrimConfiguration;
import com.dordavia.manager.UIConfiguration;

/**
 * The SDK's current configurations; the host sets them before it opens a screen, the screens
 * read them.
 */
public class SdkService {

    private UIConfiguration uiConfig = new UIConfiguration();
    private ExportConfiguration exportConfig = new ExportConfiguration();
    private final CameraConfiguration cameraConfig = new CameraConfiguration();
    private TrimConfiguration trimConfig = new TrimConfiguration();

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }

    public CameraConfiguration getCameraConfig() {
        return cameraConfig;
    }

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }

    public TrimConfiguration getTrimConfig() {
        return trimConfig;
    }

    public void initTrimConfiguration(TrimConfiguration config) {
        if (config != null) {
            trimConfig = config;
        }
    }

    /**
     * A null argument keeps that configuration as it was.
     */
    public void initConfiguration(ExportConfiguration export, UIConfiguration ui) {
        if (export != null) {
            exportConfig = export;
        }
        if (ui != null) {
            uiConfig = ui;
        }
    }
}
