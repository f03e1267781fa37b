package com.alvaza.models.mv;

import com.alvaza.models.MVInfo;

/**
 * A registered MV: its folder and template, and the span [start, end) seconds it plays.
 */
public class MVItem implements MVInfo {
    private String path;
    private MVTemplate template;
    private float startTime;
    private float endTime;

    public MVItem() {
    }

    /**
     * The template's id; 0 before a template is set.
     */
    @Override
    public int getId() {
        return template != null ? (int) template.getId() : 0;
    }

    @Override
    public String getName() {
        return template != null && template.getName() != null ? template.getName()
                : (path == null ? null : new java.io.File(path).getName());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MVTemplate getTemplate() {
        return template;
    }

    public void setTemplate(MVTemplate template) {
        this.template = template;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
