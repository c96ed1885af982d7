/*
 * Pairs a text component with images to place beside it, each image carrying a path, a size, an
 * alignment and a line index. The holder never stores a null image list, so getImages and
 * hasImages need no null check. getResourceLocation turns an image path into a class_2960.
 */
package org.braretec.questory.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class FormattedTextWithImages {
    private final class_2561 textComponent;
    private final List<ImageElement> images;
    
    public FormattedTextWithImages(class_2561 textComponent, List<ImageElement> images) {
        this.textComponent = textComponent;
        // The given list is kept by reference, so later changes by the caller show through
        // getImages.
        this.images = (images != null) ? images : new ArrayList<>();
    }
    
    public class_2561 getTextComponent() {
        return textComponent;
    }
    
    public List<ImageElement> getImages() {
        return images;
    }
    
    public boolean hasImages() {
        return !images.isEmpty();
    }
    
    public static class ImageElement {
        private final String path;
        private final int width;
        private final int height;
        private final String align; // "left", "center", "right"
        private final int lineIndex; // which line this image should appear on
        
        public ImageElement(String path, int width, int height, String align, int lineIndex) {
            this.path = path;
            this.width = width;
            this.height = height;
            // A null alignment falls back to center; other strings are stored without checking.
            this.align = (align != null) ? align : "center";
            this.lineIndex = lineIndex;
        }
        
        public String getPath() {
            return path;
        }
        
        public int getWidth() {
            return width;
        }
        
        public int getHeight() {
            return height;
        }
        
        public String getAlign() {
            return align;
        }
        
        public int getLineIndex() {
            return lineIndex;
        }
        
        /**
         * E.g. "ns:img.png" keeps its namespace, while "textures/a.png" becomes
         * minecraft:textures/a.png. Any exception while building the id yields null, so callers
         * must check the result.
         */
        public class_2960 getResourceLocation() {
            try {
                // If path contains namespace, use it directly
                if (path.contains(":")) {
                    return new class_2960(path);
                }
                // Otherwise assume minecraft namespace
                return new class_2960("minecraft", path);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
