/*
 * Describes an image by its source, fit mode and optional pixel size. These are parsed from JSON
 * on top of the shared PanelNode properties, serialized back, and copied field by field in
 * deepCopy.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class ImageNode extends PanelNode {
    private String src;
    /**
     * Starts as "contain", so a node parsed from JSON without "fit" keeps that value, and toJson
     * writes "fit": "contain" even though the input had no such key.
     */
    private String fit = "contain";
    private Integer imageWidth;
    private Integer imageHeight;

    @Override
    public String getType() {
        return "image";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("src")) {
            src = json.get("src").getAsString();
        }

        if (json.has("fit")) {
            fit = json.get("fit").getAsString();
        }

        // The dimensions stay null when their keys are missing and are then left out of the
        // output.
        if (json.has("imageWidth")) {
            imageWidth = json.get("imageWidth").getAsInt();
        }

        if (json.has("imageHeight")) {
            imageHeight = json.get("imageHeight").getAsInt();
        }
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        if (src != null) {
            json.addProperty("src", src);
        }

        // Fit is absent from the output only after setFit(null), since the default otherwise keeps
        // it non-null.
        if (fit != null) {
            json.addProperty("fit", fit);
        }

        if (imageWidth != null) {
            json.addProperty("imageWidth", imageWidth);
        }

        if (imageHeight != null) {
            json.addProperty("imageHeight", imageHeight);
        }
    }

    @Override
    public PanelNode deepCopy() {
        ImageNode copy = new ImageNode();
        copyCommonProperties(copy);
        copy.src = src;
        copy.fit = fit;
        copy.imageWidth = imageWidth;
        copy.imageHeight = imageHeight;
        return copy;
    }

    // Getters and setters
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }

    public String getFit() { return fit; }
    public void setFit(String fit) { this.fit = fit; }

    public Integer getImageWidth() { return imageWidth; }
    public void setImageWidth(Integer imageWidth) { this.imageWidth = imageWidth; }

    public Integer getImageHeight() { return imageHeight; }
    public void setImageHeight(Integer imageHeight) { this.imageHeight = imageHeight; }
}
