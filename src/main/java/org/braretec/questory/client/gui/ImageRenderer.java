/*
 * Draws the image elements of a FormattedTextWithImages and reports how much vertical space they
 * take. renderImage places one image inside maxWidth according to its alignment and returns its
 * height, or 0 when nothing is drawn. renderAllImages calls it for each image and pushes every
 * image down by the heights and gaps of the images drawn before it.
 */
package org.braretec.questory.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public class ImageRenderer {

    public static int renderImage(class_332 graphics, FormattedTextWithImages.ImageElement imageElement,
                                  int x, int y, int maxWidth) {
        class_2960 texture = imageElement.getResourceLocation();

        if (texture == null) {
            return 0;
        }

        int width = imageElement.getWidth();
        int height = imageElement.getHeight();

        int renderX = x;
        String align = imageElement.getAlign();

        if ("center".equals(align)) {
            // For example x 10, maxWidth 200 and width 50 give renderX 85. An image wider than
            // maxWidth gets a negative offset and starts left of x. Any other align value,
            // including null, keeps renderX at x.
            renderX = x + (maxWidth - width) / 2;
        } else if ("right".equals(align)) {
            renderX = x + maxWidth - width;
        }

        try {
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.enableBlend();

            graphics.method_25290(
                    texture,
                    renderX, y,
                    0.0F, 0.0F,
                    width, height,
                    width, height
            );

            RenderSystem.disableBlend();

            return height;
        } catch (Exception e) {
            // A failure while drawing counts as a zero-height image, so renderAllImages adds
            // neither its height nor the 4-pixel gap.
            return 0;
        }
    }

    public static int renderAllImages(class_332 graphics, FormattedTextWithImages formatted,
                                      int x, int startY, int maxWidth, int lineHeight) {
        if (!formatted.hasImages()) {
            return 0;
        }

        int totalImageHeight = 0;
        int currentLine = 0;
        int currentY = startY;

        for (FormattedTextWithImages.ImageElement image : formatted.getImages()) {
            int imageY = startY + image.getLineIndex() * lineHeight + totalImageHeight;

            int imageHeight = renderImage(graphics, image, x, imageY, maxWidth);
            totalImageHeight += imageHeight;

            if (imageHeight > 0) {
                totalImageHeight += 4;
            }
        }

        return totalImageHeight;
    }
}
