// Host stand-in: Minecraft's dynamic (native-image backed) texture (class_1043), written from the mod's callers.
package net.minecraft;

public class class_1043 {
    private final class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    /** "Uploads" the image: nothing goes to a GPU, only the count is kept. */
    public void method_4524() {
        uploads++;
    }
}
