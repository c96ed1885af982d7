package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Parser for formatting tags used in Quest Description.
 */
public class TextFormatter {

    // Pattern for custom tags: <tag> or </tag> or <tag...>
    private static final Pattern TAG_PATTERN = Pattern.compile("<(/?)([a-zA-Z_#][a-zA-Z0-9_]*)(\\s+[^>]*)?>");

    // Pattern for link tags: <link href="...">text</link>
    private static final Pattern LINK_PATTERN = Pattern.compile("<link\\s+href=\"([^\"]+)\">([^<]+)</link>");

    // Pattern for anchor tags: <a href="...">text</a>
    private static final Pattern ANCHOR_PATTERN = Pattern.compile("<a\\s+href=\"([^\"]+)\">([^<]+)</a>");

    // Markdown patterns
    private static final Pattern MARKDOWN_HEADER = Pattern.compile("^##\\s+(.+)$", Pattern.MULTILINE);
    private static final Pattern MARKDOWN_BOLD = Pattern.compile("\\*\\*([^*]+)\\*\\*");

    // Special "code" markers: /e/ for italic, /9/ for aqua color
    private static final Pattern SLASH_E_PATTERN = Pattern.compile("/e/([^/]+)/e/");
    private static final Pattern SLASH_9_PATTERN = Pattern.compile("/9/([^/]+)/9/");

    // Pattern for FTB Quests images: {image:path width:num align:center}
    private static final Pattern FTB_IMAGE_PATTERN = Pattern.compile(
        "\\{image:([^\\s}]+)(?:\\s+width:([0-9]+))?(?:\\s+height:([0-9]+))?(?:\\s+align:(\\w+))?[^}]*}"
    );

    // Pattern for HTML-style images: <img src="path" width="num" height="num" align="center"/>
    private static final Pattern IMG_TAG_PATTERN = Pattern.compile(
        "<img\\s+src=\"([^\"]+)\"(?:\\s+width=\"([0-9]+)\")?(?:\\s+height=\"([0-9]+)\")?(?:\\s+align=\"(\\w+)\")?\\s*/>"
    );

    // Pattern for FTB Quests translation keys (e.g., {ftbquests.chapter.xxx.title})
    private static final Pattern FTB_TRANSLATION_KEY_PATTERN = Pattern.compile(
        "\\{(ftbquests\\.[^}]+)\\}"
    );

    public static class_2561 parse(String text) {
        if (text == null || text.isEmpty()) {
            // Null and empty input both give an empty component, never null, so callers can append
            // the result directly.
            return class_2561.method_43473();
        }

        // Pre-process: resolve FTB Quests translation keys
        text = resolveFTBTranslationKeys(text);

        // Pre-process: markdown-like shortcuts, converted to internal tags we support
        text = preprocessMarkdown(text);

        // Pre-process: process links BEFORE other parsing
        List<String> links = new ArrayList<>();
        // Links must become __link__ tags before the tag scan, because TAG_PATTERN would otherwise
        // read <a and <link as ordinary unknown tags and drop the href. The collected list is
        // never filled or read afterwards.
        text = processLinks(text, links);

        class_5250 root = class_2561.method_43473();
        StyleStack styleStack = new StyleStack();

        Matcher matcher = TAG_PATTERN.matcher(text);
        int lastEnd = 0;

        while (matcher.find()) {
            // Add text before this tag
            if (matcher.start() > lastEnd) {
                String content = text.substring(lastEnd, matcher.start());
                // Each text run takes the style computed from the stack at this moment, so a tag
                // affects only the text after it, up to its matching close tag.
                root.method_10852(class_2561.method_43470(content).method_10862(styleStack.current()));
            }

            // Group 1 is always present, possibly empty, so equals needs no null check; an empty
            // group means an opening tag.
            boolean isClosing = matcher.group(1).equals("/");
            // Tag names are lower-cased, so <BOLD> and </bold> pair up in the stack.
            String tagName = matcher.group(2).toLowerCase();
            String attributes = matcher.group(3);

            if (isClosing) {
                // A closing tag removes the most recent layer with the same name, even if other
                // layers were opened after it, so crossed tags such as <b><i></b></i> still unwind
                // without error.
                styleStack.pop(tagName);
            } else {
                // Handle special tags
                if (tagName.equals("reset")) {
                    styleStack.reset();
                } else if (tagName.equals("__link__")) {
                    // Extract URL from link tag
                    if (attributes != null) {
                        String url = attributes.trim();
                        // The URL is everything after the tag name up to '>', trimmed. A __link__
                        // tag with no attributes pushes nothing, so its closing tag finds no layer
                        // to pop.
                        styleStack.pushLink(tagName, url);
                    }
                } else if (tagName.startsWith("#")) {
                    // Allow custom hex code <#FFFFFF>
                    styleStack.pushColor(tagName, parseHexColor(tagName));
                } else {
                    // Unknown tag names fall through applyTag without pushing, and their text
                    // markup is still removed from the output.
                    applyTag(styleStack, tagName);
                }
            }

            lastEnd = matcher.end();
        }

        // Add remaining text
        if (lastEnd < text.length()) {
            String content = text.substring(lastEnd);
            root.method_10852(class_2561.method_43470(content).method_10862(styleStack.current()));
        }

        return root;
    }

    // Alias for parse
    public static class_2561 parseToComponent(String text) {
        return parse(text);
    }

    /**
     * Parse formatted text and extract images.
     * Returns both the formatted text (with image placeholders as newlines for spacing)
     * and the list of images with their metadata.
     */
    public static FormattedTextWithImages parseWithImages(String text) {
        if (text == null || text.isEmpty()) {
            return new FormattedTextWithImages(class_2561.method_43473(), new ArrayList<>());
        }

        // Pre-process: resolve FTB Quests translation keys
        text = resolveFTBTranslationKeys(text);

        // Pre-process for markdown
        text = preprocessMarkdown(text);

        // Extract images and return: text without images + image list
        List<FormattedTextWithImages.ImageElement> images = new ArrayList<>();
        // StringBuffer is used because Matcher.appendReplacement takes one on every Java version.
        StringBuffer textWithoutImages = new StringBuffer();
        Matcher imgMatcher = IMG_TAG_PATTERN.matcher(text);
        int currentLineIndex = 0;

        while (imgMatcher.find()) {
            String path = imgMatcher.group(1);
            String widthStr = imgMatcher.group(2);
            String heightStr = imgMatcher.group(3);
            String align = imgMatcher.group(4);

            // Missing width or height defaults to 100. The regex allows digits only, but a very
            // long number still makes parseInt throw.
            int width = widthStr != null ? Integer.parseInt(widthStr) : 100;
            int height = heightStr != null ? Integer.parseInt(heightStr) : 100;

            // Estimate line index (count newlines before this image)
            String textBefore = text.substring(0, imgMatcher.start());
            // The limit of -1 keeps trailing empty strings, so text ending in a newline still
            // counts that line. Example: "a\nb\n" splits into 3 pieces, giving line index 2.
            currentLineIndex = textBefore.split("\n", -1).length - 1;

            images.add(new FormattedTextWithImages.ImageElement(path, width, height, align, currentLineIndex));

            // Replace image tag with just a newline to maintain spacing
            imgMatcher.appendReplacement(textWithoutImages, java.util.regex.Matcher.quoteReplacement("\n"));
        }
        imgMatcher.appendTail(textWithoutImages);

        // Now parse the text without images using existing parser
        class_2561 textComponent = parse(textWithoutImages.toString());

        return new FormattedTextWithImages(textComponent, images);
    }

    /**
     * Resolve FTB Quests translation keys like {ftbquests.chapter.xxx.title} or {ftbquests.chapter.xxx.description}.
     * These are locale keys that should be replaced with their actual translations.
     */
    private static String resolveFTBTranslationKeys(String text) {
        // This quick check skips the regex work for the common text that has no keys.
        if (text == null || !text.contains("{ftbquests.")) {
            return text;
        }

        StringBuffer result = new StringBuffer();
        Matcher matcher = FTB_TRANSLATION_KEY_PATTERN.matcher(text);

        while (matcher.find()) {
            String translationKey = matcher.group(1);
            String translated;

            try {
                // Try to get translation from Minecraft language system
                translated = class_1074.method_4662(translationKey);

                // If translation equals key, use the fallback instead
                if (translated.equals(translationKey)) {
                    translated = extractFallbackFromKey(translationKey);
                }
            } catch (Exception e) {
                // Any failure during lookup, such as the language system not being ready, falls
                // back the same way as a missing translation.
                translated = extractFallbackFromKey(translationKey);
            }

            // Escape any special regex characters in the replacement
            String escaped = java.util.regex.Matcher.quoteReplacement(translated);
            matcher.appendReplacement(result, escaped);
        }
        matcher.appendTail(result);

        return result.toString();
    }

    /**
     * Extract a fallback display value from a translation key.
     * Known FTB Quests fields give an empty string; other keys are kept in braces.
     */
    private static String extractFallbackFromKey(String translationKey) {
        if (translationKey == null) return "";

        // Unresolved title, subtitle, description, image and task-title keys are hidden
        // completely. Example: "ftbquests.chapter.x.description2" matches the description rule and
        // becomes "".
        if (translationKey.endsWith(".title") || translationKey.endsWith(".subtitle") ||
            translationKey.matches(".*\\.description\\d*$") || translationKey.matches(".*\\.image\\d*$") ||
            translationKey.matches(".*\\.task\\..*\\.title$")) {
            // These are common FTB Quests fields - return empty to avoid showing literal braces
            return "";
        }

        // For other keys, convert back to braces format
        return "{" + translationKey + "}";
    }

    /**
     * Convert FTB image markers and basic Markdown formatting into our tag system.
     */
    private static String preprocessMarkdown(String text) {
        StringBuffer sb = new StringBuffer();
        // FTB image markers are rewritten as <img> tags before the Markdown steps, so later passes
        // see only one image syntax, the one parseWithImages extracts.
        Matcher imageMatcher = FTB_IMAGE_PATTERN.matcher(text);
        while (imageMatcher.find()) {
            String path = imageMatcher.group(1);
            String width = imageMatcher.group(2);
            String height = imageMatcher.group(3);
            String align = imageMatcher.group(4);

            // Build the img tag in the format we can parse
            StringBuilder imgTag = new StringBuilder("<img src=\"");
            imgTag.append(path).append("\"");
            if (width != null) imgTag.append(" width=\"").append(width).append("\"");
            if (height != null) imgTag.append(" height=\"").append(height).append("\"");
            if (align != null) imgTag.append(" align=\"").append(align).append("\"");
            imgTag.append("/>");

            imageMatcher.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(imgTag.toString()));
        }
        imageMatcher.appendTail(sb);
        text = sb.toString();

        // Convert Markdown elements
        text = MARKDOWN_HEADER.matcher(text).replaceAll("<gold><bold>$1</bold></gold>");
        text = MARKDOWN_BOLD.matcher(text).replaceAll("<bold>$1</bold>");

        // Convert "code" markers
        text = SLASH_E_PATTERN.matcher(text).replaceAll("<italic>$1</italic>");
        text = SLASH_9_PATTERN.matcher(text).replaceAll("<aqua>$1</aqua>");

        return text;
    }

    /**
     * Converts <link href="url">text</link> and <a href="url">text</a> to <__link__ url>text</__link__>
     */
    private static String processLinks(String text, List<String> urls) {
        // Handle <link> tags
        StringBuffer result = new StringBuffer();
        Matcher linkMatcher = LINK_PATTERN.matcher(text);

        while (linkMatcher.find()) {
            String url = linkMatcher.group(1);
            String linkText = linkMatcher.group(2);

            // Convert to internal format
            String replacement = "<__link__ " + url + ">" + linkText + "</__link__>";
            // quoteReplacement keeps $ and \ in URLs or link text literal.
            linkMatcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        linkMatcher.appendTail(result);
        text = result.toString();

        // Handle <a> tags
        result = new StringBuffer();
        // The anchor pass runs over the output of the link pass, so both syntaxes can appear in
        // the same text.
        Matcher anchorMatcher = ANCHOR_PATTERN.matcher(text);

        while (anchorMatcher.find()) {
            String url = anchorMatcher.group(1);
            String linkText = anchorMatcher.group(2);

            // Convert to internal format
            String replacement = "<__link__ " + url + ">" + linkText + "</__link__>";
            anchorMatcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        anchorMatcher.appendTail(result);

        return result.toString();
    }

    public static String stripTags(String text) {
        if (text == null) return "";
        // Only tags matching TAG_PATTERN are removed. Image and __link__ attribute tags go too,
        // but Markdown markers, FTB braces and § codes stay.
        return TAG_PATTERN.matcher(text).replaceAll("");
    }

    public static String getPreview(String text, int maxLength) {
        String plain = stripTags(text);
        if (plain.length() <= maxLength) return plain;
        // maxLength must be at least 3 when the text is longer, or substring throws. Example: 10
        // characters with maxLength 8 gives the first 5 plus "...".
        return plain.substring(0, maxLength - 3) + "...";
    }

    private static void applyTag(StyleStack stack, String tag) {
        switch (tag) {
            // Colors
            case "black" -> stack.pushColor(tag, class_124.field_1074);
            case "dark_blue" -> stack.pushColor(tag, class_124.field_1058);
            case "dark_green" -> stack.pushColor(tag, class_124.field_1077);
            case "dark_aqua", "dark_cyan" -> stack.pushColor(tag, class_124.field_1062);
            case "dark_red" -> stack.pushColor(tag, class_124.field_1079);
            case "dark_purple", "purple" -> stack.pushColor(tag, class_124.field_1064);
            // Several aliases push the same colour under the tag name actually used, so the
            // closing tag must use the same alias.
            case "gold", "orange" -> stack.pushColor(tag, class_124.field_1065);
            case "gray", "grey" -> stack.pushColor(tag, class_124.field_1080);
            case "dark_gray", "dark_grey" -> stack.pushColor(tag, class_124.field_1063);
            case "blue" -> stack.pushColor(tag, class_124.field_1078);
            case "green", "lime" -> stack.pushColor(tag, class_124.field_1060);
            case "aqua", "cyan" -> stack.pushColor(tag, class_124.field_1075);
            case "red" -> stack.pushColor(tag, class_124.field_1061);
            case "light_purple", "pink", "magenta" -> stack.pushColor(tag, class_124.field_1076);
            case "yellow" -> stack.pushColor(tag, class_124.field_1054);
            case "white" -> stack.pushColor(tag, class_124.field_1068);

            // Formats
            case "bold", "b" -> stack.pushFormat(tag, "bold");
            case "italic", "i", "em" -> stack.pushFormat(tag, "italic");
            case "underline", "u" -> stack.pushFormat(tag, "underline");
            case "strikethrough", "strike", "s" -> stack.pushFormat(tag, "strikethrough");
            // Each format alias pushes a layer named by its own tag, while the layer type is the
            // canonical format name that StyleLayer.apply switches on.
            case "obfuscated", "obf" -> stack.pushFormat(tag, "obfuscated");
        }
    }

    private static class_5251 parseHexColor(String hex) {
        try {
            String color = hex.startsWith("#") ? hex.substring(1) : hex;
            // Any string parseInt accepts as base 16 is accepted here, with no length check. A
            // failure gives null, and pushColor then ignores the tag.
            int rgb = Integer.parseInt(color, 16);
            return class_5251.method_27717(rgb);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Style layers in opening order. The current style is rebuilt from the bottom layer up, so
     * later layers override earlier colours.
     */
    private static class StyleStack {
        private final List<StyleLayer> stack = new ArrayList<>();

        public class_2583 current() {
            class_2583 style = class_2583.field_24360;
            for (StyleLayer layer : stack) {
                style = layer.apply(style);
            }
            return style;
        }

        public void pushColor(String tag, class_124 formatting) {
            // Only formattings that carry a colour value push a layer; format-only entries are
            // skipped here.
            Integer color = formatting.method_532();
            if (color != null) {
                stack.add(new StyleLayer(tag, "color", class_5251.method_27717(color), null));
            }
        }

        public void pushColor(String tag, class_5251 color) {
            if (color != null) {
                stack.add(new StyleLayer(tag, "color", color, null));
            }
        }

        public void pushFormat(String tag, String formatType) {
            stack.add(new StyleLayer(tag, formatType, null, null));
        }

        public void pushLink(String tag, String url) {
            stack.add(new StyleLayer(tag, "link", null, url));
        }

        public void pop(String tag) {
            // The search runs from the top down, so with nested tags of the same name only the
            // innermost is removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).tag.equals(tag)) {
                    stack.remove(i);
                    break;
                }
            }
        }

        public void reset() {
            // reset clears every open layer at once; later closing tags then find nothing and are
            // ignored.
            stack.clear();
        }
    }

    private static class StyleLayer {
        final String tag;
        final String type;
        final class_5251 color;
        final String url;

        StyleLayer(String tag, String type, class_5251 color, String url) {
            this.tag = tag;
            this.type = type;
            this.color = color;
            this.url = url;
        }

        class_2583 apply(class_2583 base) {
            class_2583 styled = switch (type) {
                case "color" -> base.method_27703(color);
                case "bold" -> base.method_10982(true);
                case "italic" -> base.method_10978(true);
                case "underline" -> base.method_30938(true);
                case "strikethrough" -> base.method_36140(true);
                case "obfuscated" -> base.method_36141(true);
                case "link" -> {
                    // Links are shown as aqua underlined text
                    yield base.method_27703(class_5251.method_27717(0x55FFFF)).method_30938(true);
                }
                default -> base;
            };

            // Add click and hover events for links
            if (type.equals("link") && url != null && !url.isEmpty()) {
                try {
                    // If building the click or hover event throws, the link keeps only its colour
                    // and underline.
                    styled = styled.method_10958(new class_2558(
                        class_2558.class_2559.field_11749,
                        url
                    )).method_10949(new class_2568(
                        class_2568.class_5247.field_24342,
                        class_2561.method_43470("Click to open: " + url)
                    ));
                } catch (Exception ignored) {
                    // Keep the plain link styling
                }
            }

            return styled;
        }
    }

    /**
     * Convert Minecraft formatting codes (§ or &) to custom tags.
     * Supports codes: &0-&f (colors), &k (obfuscated), &l (bold), &m (strikethrough),
     * &n (underline), &o (italic), &r (reset).
     * This method handles both § and & symbols for Minecraft color codes.
     */
    public static String convertMinecraftCodesToTags(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // First, normalize Minecraft's § to &
        text = text.replace('\u00A7', '&');

        StringBuilder out = new StringBuilder();
        Stack<String> open = new Stack<>(); // keep track of currently open formatting tags

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // A trailing '&' with no following character is copied through as ordinary text.
            if (c == '&' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                String tag = getTagForCode(code);

                if (tag != null) {
                    // Reset should close ALL currently open formatting tags.
                    if ("reset".equals(tag)) {
                        // Close in reverse order to properly nest the closing tags.
                        while (!open.isEmpty()) {
                            String t = open.pop();
                            out.append("</").append(t).append(">");
                        }
                    } else {
                        // Colours do not nest: opening a new colour closes the previous colour
                        // tags, while formats are moved aside and kept open.
                        if (isColorCode(code)) {
                            // A new color closes the previous color tags; formatting tags stay open.
                            Stack<String> fmt = new Stack<>();
                            while (!open.isEmpty()) {
                                String top = open.peek();
                                if (isFormattingTag(top)) {
                                    // format tag -> pop and remember
                                    fmt.push(open.pop());
                                } else {
                                    // color tag -> close it
                                    String t = open.pop();
                                    out.append("</").append(t).append(">");
                                }
                            }

                            // Open the new color tag
                            out.append('<').append(tag).append('>');
                            // The new colour goes below the kept formats on the stack, so they
                            // close before it and the nesting stays valid.
                            open.push(tag);

                            // Track the still-open formatting tags again in original order
                            while (!fmt.isEmpty()) {
                                // Popping fmt reverses the order once more, putting formats back
                                // in their original stacking order.
                                String t = fmt.pop();
                                open.push(t);
                            }
                        } else {
                            // Push a simple formatting tag without closing previous ones.
                            out.append('<').append(tag).append('>');
                            open.push(tag);
                        }
                    }

                    // consume the code character
                    i++;
                    continue;
                }
            }

            out.append(c);
        }

        // close any tags left open at end of string
        while (!open.isEmpty()) {
            String t = open.pop();
            out.append("</").append(t).append(">");
        }

        return out.toString();
    }

    /**
     * Return the first ARGB color (0xAARRGGBB) found in Minecraft formatting codes (§/&) within the text.
     * Example: "§cFoo §oBar" -> 0xFFFF5555
     */
    public static Integer firstArgbFromMinecraftCodes(String text) {
        if (text == null) return null;
        text = text.replace('\u00A7', '&'); // normalize to '&' so we only check '&' here
        // The loop stops one character early so that i + 1 is always a valid index.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '&') {
                char code = Character.toLowerCase(text.charAt(i + 1));
                if (isColorCode(code)) {
                    class_124 fmt = colorForCode(code);
                    if (fmt != null && fmt.method_532() != null) {
                        // The alpha byte is forced to 0xFF, because the RGB value from the
                        // formatting has no alpha.
                        return (0xFF << 24) | fmt.method_532();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Map Minecraft color/format codes to our custom tag names.
     */
    private static String getTagForCode(char code) {
        return switch (code) {
            case '0' -> "black";
            case '1' -> "dark_blue";
            case '2' -> "dark_green";
            case '3' -> "dark_aqua";
            case '4' -> "dark_red";
            case '5' -> "dark_purple";
            case '6' -> "gold";
            case '7' -> "gray";
            case '8' -> "dark_gray";
            case '9' -> "blue";
            case 'a' -> "green";
            case 'b' -> "aqua";
            case 'c' -> "red";
            case 'd' -> "light_purple";
            case 'e' -> "yellow";
            case 'f' -> "white";
            case 'l' -> "bold";
            case 'm' -> "strikethrough";
            case 'n' -> "underline";
            case 'o' -> "italic";
            case 'r' -> "reset";
            case 'k' -> "obfuscated";
            default -> null;
        };
    }

    private static boolean isColorCode(char code) {
        // Only lower-case characters are listed; callers lower-case the code first.
        return "0123456789abcdef".indexOf(code) >= 0;
    }

    private static boolean isFormattingTag(String tag) {
        return tag.equals("bold") || tag.equals("italic") || tag.equals("underline")
                || tag.equals("strikethrough") || tag.equals("obfuscated");
    }

    private static class_124 colorForCode(char code) {
        return switch (code) {
            case '0' -> class_124.field_1074;
            case '1' -> class_124.field_1058;
            case '2' -> class_124.field_1077;
            case '3' -> class_124.field_1062;
            case '4' -> class_124.field_1079;
            case '5' -> class_124.field_1064;
            case '6' -> class_124.field_1065;
            case '7' -> class_124.field_1080;
            case '8' -> class_124.field_1063;
            case '9' -> class_124.field_1078;
            case 'a' -> class_124.field_1060;
            case 'b' -> class_124.field_1075;
            case 'c' -> class_124.field_1061;
            case 'd' -> class_124.field_1076;
            case 'e' -> class_124.field_1054;
            case 'f' -> class_124.field_1068;
            default -> null;
        };
    }
}
