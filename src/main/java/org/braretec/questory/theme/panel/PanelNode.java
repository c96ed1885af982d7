/*
 * Base of a tree of layout nodes, each holding nullable box, size, border, effect, visibility and
 * hover settings, where null means the setting was not given. The static fromJson picks a subclass
 * by the "type" key, fills the shared fields through applyCommonProperties, then lets the subclass
 * read its own keys in parseSpecificProperties. toJson reverses this, writing "type", then the
 * shared fields that are set, then the subclass keys through addSpecificProperties. Each
 * subclass's deepCopy creates a fresh node and calls copyCommonProperties to carry the shared
 * fields over.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public abstract class PanelNode {
    protected String id;
    /**
     * The shorthand padding applies to every side that has no value of its own; the four side
     * fields below take precedence in the resolved getters.
     */
    protected Integer padding;
    protected Integer paddingTop;
    protected Integer paddingRight;
    protected Integer paddingBottom;
    protected Integer paddingLeft;
    /**
     * Margin follows the same shorthand rule as padding.
     */
    protected Integer margin;
    protected Integer marginTop;
    protected Integer marginRight;
    protected Integer marginBottom;
    protected Integer marginLeft;
    protected String align;
    protected String justify;
    protected String width;             // Can be "50%" or 50
    protected String height;            // Can be "60%" or 60
    protected String minWidth;          // Minimum width constraint
    protected String maxWidth;          // Maximum width constraint
    protected String minHeight;         // Minimum height constraint
    protected String maxHeight;         // Maximum height constraint
    protected String background;
    protected String borderColor;
    protected Integer borderWidth;      // Border thickness
    protected Integer borderRadius;     // Rounded corners
    protected String shadow;            // Drop shadow color
    protected Float opacity;            // Element opacity
    protected Float rotation;           // Rotation
    protected Float scale;              // Scale multiplier
    /**
     * Kept as an unevaluated string; parsing, serializing and copying never interpret it.
     */
    protected String visible;           // Expression for visibility
    /**
     * Kept as the raw JSON object, with no parsing into fields, and passed through to the output
     * as it is.
     */
    protected JsonObject hoverStyle;    // Hover state styling

    /**
     * Returns the key that fromJson maps to the subclass and that toJson writes under "type";
     * HStackNode, for one, returns "hstack".
     */
    public abstract String getType();
    /**
     * Called by fromJson after applyCommonProperties with the same JSON object, so a subclass may
     * read keys the base already read, as ImageListNode does with "maxWidth".
     */
    protected abstract void parseSpecificProperties(JsonObject json);

    /**
     * Each resolved side falls back from the side value to the shorthand and then to 0. With
     * padding 8 and paddingLeft 2, getPaddingLeft returns 2 and getPaddingTop returns 8; with
     * neither set, each returns 0.
     */
    public int getPaddingTop() { return paddingTop != null ? paddingTop : (padding != null ? padding : 0); }
    public int getPaddingRight() { return paddingRight != null ? paddingRight : (padding != null ? padding : 0); }
    public int getPaddingBottom() { return paddingBottom != null ? paddingBottom : (padding != null ? padding : 0); }
    public int getPaddingLeft() { return paddingLeft != null ? paddingLeft : (padding != null ? padding : 0); }
    /**
     * Margins resolve the same way: side value first, then margin, then 0.
     */
    public int getMarginTop() { return marginTop != null ? marginTop : (margin != null ? margin : 0); }
    public int getMarginRight() { return marginRight != null ? marginRight : (margin != null ? margin : 0); }
    public int getMarginBottom() { return marginBottom != null ? marginBottom : (margin != null ? margin : 0); }
    public int getMarginLeft() { return marginLeft != null ? marginLeft : (margin != null ? margin : 0); }

    public String getId() { return id; }
    public Integer getPadding() { return padding; }
    /**
     * The Raw getters return the side value alone, null when unset, with no fallback to the
     * shorthand, matching what toJson writes.
     */
    public Integer getPaddingTopRaw() { return paddingTop; }
    public Integer getPaddingRightRaw() { return paddingRight; }
    public Integer getPaddingBottomRaw() { return paddingBottom; }
    public Integer getPaddingLeftRaw() { return paddingLeft; }
    public Integer getMargin() { return margin; }
    public Integer getMarginTopRaw() { return marginTop; }
    public Integer getMarginRightRaw() { return marginRight; }
    public Integer getMarginBottomRaw() { return marginBottom; }
    public Integer getMarginLeftRaw() { return marginLeft; }
    public String getAlign() { return align; }
    public String getJustify() { return justify; }
    public String getBackground() { return background; }
    public String getBorderColor() { return borderColor; }
    public String getWidth() { return width; }
    public String getHeight() { return height; }
    public String getVisible() { return visible; }

    // Width/Height constraints
    public String getMinWidth() { return minWidth; }
    /**
     * ImageListNode overrides this getter and the matching setter to use its own field instead.
     */
    public String getMaxWidth() { return maxWidth; }
    public String getMinHeight() { return minHeight; }
    public String getMaxHeight() { return maxHeight; }

    // Border properties
    public Integer getBorderWidth() { return borderWidth; }
    public Integer getBorderRadius() { return borderRadius; }

    // Visual effects
    public String getShadow() { return shadow; }
    public Float getOpacity() { return opacity; }
    public Float getRotation() { return rotation; }
    public Float getScale() { return scale; }

    // Hover style
    public JsonObject getHoverStyle() { return hoverStyle; }

    // Setters
    public void setId(String id) { this.id = id; }
    public void setPadding(Integer padding) { this.padding = padding; }
    public void setPaddingTop(Integer paddingTop) { this.paddingTop = paddingTop; }
    public void setPaddingRight(Integer paddingRight) { this.paddingRight = paddingRight; }
    public void setPaddingBottom(Integer paddingBottom) { this.paddingBottom = paddingBottom; }
    public void setPaddingLeft(Integer paddingLeft) { this.paddingLeft = paddingLeft; }
    public void setMargin(Integer margin) { this.margin = margin; }
    public void setMarginTop(Integer marginTop) { this.marginTop = marginTop; }
    public void setMarginRight(Integer marginRight) { this.marginRight = marginRight; }
    public void setMarginBottom(Integer marginBottom) { this.marginBottom = marginBottom; }
    public void setMarginLeft(Integer marginLeft) { this.marginLeft = marginLeft; }
    public void setAlign(String align) { this.align = align; }
    public void setJustify(String justify) { this.justify = justify; }
    public void setBackground(String background) { this.background = background; }
    public void setBorderColor(String borderColor) { this.borderColor = borderColor; }
    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }

    public void setMinWidth(String minWidth) { this.minWidth = minWidth; }
    public void setMaxWidth(String maxWidth) { this.maxWidth = maxWidth; }
    public void setMinHeight(String minHeight) { this.minHeight = minHeight; }
    public void setMaxHeight(String maxHeight) { this.maxHeight = maxHeight; }
    public void setBorderWidth(Integer borderWidth) { this.borderWidth = borderWidth; }
    public void setBorderRadius(Integer borderRadius) { this.borderRadius = borderRadius; }
    public void setShadow(String shadow) { this.shadow = shadow; }
    public void setOpacity(Float opacity) { this.opacity = opacity; }
    public void setRotation(Float rotation) { this.rotation = rotation; }
    public void setScale(Float scale) { this.scale = scale; }
    public void setVisible(String visible) { this.visible = visible; }
    public void setHoverStyle(JsonObject hoverStyle) { this.hoverStyle = hoverStyle; }

    /**
     * Parse common properties from JSON
     */
    public void applyCommonProperties(JsonObject json) {
        if (json.has("id"))
            id = json.get("id").getAsString();
        if (json.has("padding"))
            padding = json.get("padding").getAsInt();
        if (json.has("paddingTop"))
            paddingTop = json.get("paddingTop").getAsInt();
        if (json.has("paddingRight"))
            paddingRight = json.get("paddingRight").getAsInt();
        if (json.has("paddingBottom"))
            paddingBottom = json.get("paddingBottom").getAsInt();
        if (json.has("paddingLeft"))
            paddingLeft = json.get("paddingLeft").getAsInt();
        if (json.has("margin"))
            margin = json.get("margin").getAsInt();
        if (json.has("marginTop"))
            marginTop = json.get("marginTop").getAsInt();
        if (json.has("marginRight"))
            marginRight = json.get("marginRight").getAsInt();
        if (json.has("marginBottom"))
            marginBottom = json.get("marginBottom").getAsInt();
        if (json.has("marginLeft"))
            marginLeft = json.get("marginLeft").getAsInt();
        if (json.has("align"))
            align = json.get("align").getAsString();
        if (json.has("justify"))
            justify = json.get("justify").getAsString();
        // Width and height are read as text, so a JSON number 50 becomes the string "50", while a
        // value like "50%" is kept unchanged.
        if (json.has("width"))
            width = json.get("width").getAsString();
        if (json.has("height"))
            height = json.get("height").getAsString();

        // Parse width/height constraints
        if (json.has("minWidth"))
            minWidth = json.get("minWidth").getAsString();
        if (json.has("maxWidth"))
            maxWidth = json.get("maxWidth").getAsString();
        if (json.has("minHeight"))
            minHeight = json.get("minHeight").getAsString();
        if (json.has("maxHeight"))
            maxHeight = json.get("maxHeight").getAsString();

        // Visual properties
        if (json.has("background"))
            background = json.get("background").getAsString();
        if (json.has("borderColor"))
            borderColor = json.get("borderColor").getAsString();

        // Border properties
        if (json.has("borderWidth"))
            borderWidth = json.get("borderWidth").getAsInt();
        if (json.has("borderRadius"))
            borderRadius = json.get("borderRadius").getAsInt();

        // Visual effects
        if (json.has("shadow"))
            shadow = json.get("shadow").getAsString();
        // Opacity, rotation and scale are read with getAsFloat, so a JSON number such as 0.5
        // becomes 0.5f.
        if (json.has("opacity"))
            opacity = json.get("opacity").getAsFloat();
        if (json.has("rotation"))
            rotation = json.get("rotation").getAsFloat();
        if (json.has("scale"))
            scale = json.get("scale").getAsFloat();

        // Visibility
        if (json.has("visible"))
            visible = json.get("visible").getAsString();

        // Hover style
        if (json.has("hoverStyle") && json.get("hoverStyle").isJsonObject()) {
            // A hoverStyle that is not a JSON object is ignored and leaves the field unchanged. An
            // object is stored as the same instance, so later edits to the source JSON show
            // through.
            hoverStyle = json.get("hoverStyle").getAsJsonObject();
        }
    }

    /**
     * Factory method to create the correct PanelNode subclass
     */
    public static PanelNode fromJson(JsonObject json) {
        // Without a "type" key no node is built and null is returned; HStackNode, ListNode and
        // PanelTemplate each check for that null.
        if (!json.has("type")) {
            return null;
        }

        String type = json.get("type").getAsString();
        // Each case maps one type string to its subclass. An unrecognized string, including one
        // that differs only in letter case such as "HStack", falls through to default and yields
        // null.
        PanelNode node = switch (type) {
            case "vstack" -> new VStackNode();
            case "hstack" -> new HStackNode();
            case "stack" -> new StackNode();
            case "scroll" -> new ScrollNode();
            case "text" -> new TextNode();
            case "icon" -> new IconNode();
            case "image" -> new ImageNode();
            case "image_list" -> new ImageListNode();
            case "list" -> new ListNode();
            case "button" -> new ButtonNode();
            case "spacer" -> new SpacerNode();
            case "conditional" -> new ConditionalNode();
            case "richtext" -> new RichTextNode();
            case "grid" -> new GridNode();
            case "progress" -> new ProgressBarNode();
            case "slider" -> new SliderNode();
            case "divider" -> new DividerNode();
            case "tabs" -> new TabContainerNode();

            default -> null;
        };

        if (node != null) {
            // Common properties are applied before the subclass parses its own keys, and both read
            // the same JSON object.
            node.applyCommonProperties(json);
            node.parseSpecificProperties(json);
        }

        return node;
    }

    /**
     * Serialize to JSON
     */
    public JsonObject toJson() {
        // Builds a fresh object on each call. Entries are written in order: "type" first, then
        // each shared field that is non-null, then the subclass keys, which replace any shared
        // entry with the same name.
        JsonObject json = new JsonObject();
        json.addProperty("type", getType());

        // Common properties
        if (id != null)
            json.addProperty("id", id);
        if (padding != null)
            json.addProperty("padding", padding);
        if (paddingTop != null)
            json.addProperty("paddingTop", paddingTop);
        if (paddingRight != null)
            json.addProperty("paddingRight", paddingRight);
        if (paddingBottom != null)
            json.addProperty("paddingBottom", paddingBottom);
        if (paddingLeft != null)
            json.addProperty("paddingLeft", paddingLeft);
        if (margin != null)
            json.addProperty("margin", margin);
        if (marginTop != null)
            json.addProperty("marginTop", marginTop);
        if (marginRight != null)
            json.addProperty("marginRight", marginRight);
        if (marginBottom != null)
            json.addProperty("marginBottom", marginBottom);
        if (marginLeft != null)
            json.addProperty("marginLeft", marginLeft);
        if (align != null)
            json.addProperty("align", align);
        if (justify != null)
            json.addProperty("justify", justify);
        // Width and height are written as strings even if they were numbers in the input, so
        // {"width": 50} comes back out as {"width": "50"}.
        if (width != null)
            json.addProperty("width", width);
        if (height != null)
            json.addProperty("height", height);

        // Serialize width/height constraints
        if (minWidth != null)
            json.addProperty("minWidth", minWidth);
        if (maxWidth != null)
            json.addProperty("maxWidth", maxWidth);
        if (minHeight != null)
            json.addProperty("minHeight", minHeight);
        if (maxHeight != null)
            json.addProperty("maxHeight", maxHeight);

        // Visual properties
        if (background != null)
            json.addProperty("background", background);
        if (borderColor != null)
            json.addProperty("borderColor", borderColor);

        // Border properties
        if (borderWidth != null)
            json.addProperty("borderWidth", borderWidth);
        if (borderRadius != null)
            json.addProperty("borderRadius", borderRadius);

        // Visual effects
        if (shadow != null)
            json.addProperty("shadow", shadow);
        if (opacity != null)
            json.addProperty("opacity", opacity);
        if (rotation != null)
            json.addProperty("rotation", rotation);
        if (scale != null)
            json.addProperty("scale", scale);

        // Visibility
        if (visible != null)
            json.addProperty("visible", visible);

        // Hover style
        if (hoverStyle != null)
            json.add("hoverStyle", hoverStyle);

        // Node-specific properties
        addSpecificProperties(json);

        // The returned object holds the node's own hoverStyle instance, so changing that entry in
        // the output also changes the node.
        return json;
    }

    /**
     * Subclasses add their keys to an object that already holds "type" and the shared keys;
     * anything written under an existing key replaces it.
     */
    protected abstract void addSpecificProperties(JsonObject json);

    /**
     * Deep copy of this node
     */
    public abstract PanelNode deepCopy();

    /**
     * Used by each subclass's deepCopy on a freshly created node. Side and shorthand values are
     * assigned separately, so the resolved getters on the copy give the same results as on the
     * original.
     */
    protected void copyCommonProperties(PanelNode target) {
        target.id = this.id;
        target.padding = this.padding;
        target.paddingTop = this.paddingTop;
        target.paddingRight = this.paddingRight;
        target.paddingBottom = this.paddingBottom;
        target.paddingLeft = this.paddingLeft;
        target.margin = this.margin;
        target.marginTop = this.marginTop;
        target.marginRight = this.marginRight;
        target.marginBottom = this.marginBottom;
        target.marginLeft = this.marginLeft;
        target.align = this.align;
        target.justify = this.justify;
        target.background = this.background;
        target.borderColor = this.borderColor;
        target.width = this.width;
        target.height = this.height;

        // Copy width/height constraints
        target.minWidth = this.minWidth;
        target.maxWidth = this.maxWidth;
        target.minHeight = this.minHeight;
        target.maxHeight = this.maxHeight;

        // Copy border properties
        target.borderWidth = this.borderWidth;
        target.borderRadius = this.borderRadius;

        // Copy visual effects
        target.shadow = this.shadow;
        target.opacity = this.opacity;
        target.rotation = this.rotation;
        target.scale = this.scale;

        target.visible = this.visible;

        // Hover style is shared, not copied
        target.hoverStyle = this.hoverStyle;
    }
}
