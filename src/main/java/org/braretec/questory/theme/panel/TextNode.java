/*
 * A "text" panel node carrying a string plus font, colour, alignment, shadow, size, bold and
 * italic flags, line height and wrap settings. Each is read from JSON when present, written back
 * when non-null and copied by value in deepCopy.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonObject;

public class TextNode extends PanelNode {
    private String text;
    private String color;
    private String font;
    /**
     * Only textAlign and wrap have defaults; every other field starts null, meaning not specified.
     */
    private String textAlign = "left";
    private String textShadow;
    private Float fontSize;
    /**
     * The boxed Boolean keeps three states: null leaves the key out of the JSON, which false would
     * not.
     */
    private Boolean bold;
    private Boolean italic;
    private String lineHeight;
    private Boolean wrap = true;

    @Override
    public String getType() {
        return "text";
    }

    @Override
    protected void parseSpecificProperties(JsonObject json) {
        if (json.has("text")) text = json.get("text").getAsString();
        if (json.has("color")) color = json.get("color").getAsString();
        if (json.has("font")) font = json.get("font").getAsString();
        if (json.has("textAlign")) textAlign = json.get("textAlign").getAsString();
        if (json.has("textShadow")) textShadow = json.get("textShadow").getAsString();
        // getAsFloat takes a JSON number or a numeric string; lineHeight, by contrast, is kept as
        // a string.
        if (json.has("fontSize")) fontSize = json.get("fontSize").getAsFloat();
        // getAsBoolean takes a JSON boolean, or parses a string so that only "true" in any case
        // gives true; "yes" becomes false.
        if (json.has("bold")) bold = json.get("bold").getAsBoolean();
        if (json.has("italic")) italic = json.get("italic").getAsBoolean();
        if (json.has("lineHeight")) lineHeight = json.get("lineHeight").getAsString();
        if (json.has("wrap")) wrap = json.get("wrap").getAsBoolean();
    }

    @Override
    protected void addSpecificProperties(JsonObject json) {
        // Example: parsing {"text":"Hi"} and then serializing yields text "Hi", textAlign "left"
        // and wrap true, since the defaults are non-null; setting wrap to null removes that key.
        if (text != null) json.addProperty("text", text);
        if (color != null) json.addProperty("color", color);
        if (font != null) json.addProperty("font", font);
        if (textAlign != null) json.addProperty("textAlign", textAlign);
        if (textShadow != null) json.addProperty("textShadow", textShadow);
        if (fontSize != null) json.addProperty("fontSize", fontSize);
        if (bold != null) json.addProperty("bold", bold);
        if (italic != null) json.addProperty("italic", italic);
        if (lineHeight != null) json.addProperty("lineHeight", lineHeight);
        if (wrap != null) json.addProperty("wrap", wrap);
    }

    @Override
    public PanelNode deepCopy() {
        TextNode copy = new TextNode();
        copyCommonProperties(copy);
        // All fields are immutable String, Float or Boolean values, so copying references gives an
        // independent node.
        copy.text = text;
        copy.color = color;
        copy.font = font;
        copy.textAlign = textAlign;
        copy.textShadow = textShadow;
        copy.fontSize = fontSize;
        copy.bold = bold;
        copy.italic = italic;
        copy.lineHeight = lineHeight;
        copy.wrap = wrap;
        return copy;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getFont() { return font; }
    public void setFont(String font) { this.font = font; }
    public String getTextAlign() { return textAlign; }
    public void setTextAlign(String textAlign) { this.textAlign = textAlign; }
    public String getTextShadow() { return textShadow; }
    public void setTextShadow(String textShadow) { this.textShadow = textShadow; }
    public Float getFontSize() { return fontSize; }
    public void setFontSize(Float fontSize) { this.fontSize = fontSize; }
    public Boolean getBold() { return bold; }
    public void setBold(Boolean bold) { this.bold = bold; }
    public Boolean getItalic() { return italic; }
    public void setItalic(Boolean italic) { this.italic = italic; }
    public String getLineHeight() { return lineHeight; }
    public void setLineHeight(String lineHeight) { this.lineHeight = lineHeight; }
    public Boolean getWrap() { return wrap; }
    public void setWrap(Boolean wrap) { this.wrap = wrap; }
}
