/*
 * Declares the quest screen's key bindings, registers them with Architectury's KeyMappingRegistry,
 * and attaches one post-tick listener that turns presses into actions. register() must run before
 * any binding can be polled. At the end of each client tick, the listener drains each polled
 * binding's queued presses. It then either opens a QuestGraphScreen or calls a view method on the
 * QuestGraphScreen already open. PAN_VIEW is not polled here; it is queried through isPanButton
 * instead.
 */
package org.braretec.questory.client;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.braretec.questory.client.gui.QuestGraphScreen;

public class QuestoryKeybindings {
    
    /**
     * Every binding uses keyboard type field_1668 and the shared category key, except PAN_VIEW,
     * which uses field_1672 with a mouse button number.
     */
    public static final class_304 OPEN_QUESTS = new class_304(
            "key.questory.open_quests",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_J,
            "key.categories.questory"
    );
    
    public static final class_304 TOGGLE_TRACK = new class_304(
            "key.questory.toggle_pin",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_T,
            "key.categories.questory"
    );
    
    public static final class_304 FIT_VIEW = new class_304(
            "key.questory.fit_view",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F,
            "key.categories.questory"
    );
    
    public static final class_304 CENTER_VIEW = new class_304(
            "key.questory.center_view",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_C,
            "key.categories.questory"
    );
    
    public static final class_304 ZOOM_IN = new class_304(
            "key.questory.zoom_in",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_EQUAL, // + key
            "key.categories.questory"
    );
    
    public static final class_304 ZOOM_OUT = new class_304(
            "key.questory.zoom_out",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_MINUS, // - key
            "key.categories.questory"
    );

    // Mouse button for panning the canvas (default: button 1, the right button)
    public static final class_304 PAN_VIEW = new class_304(
            "key.questory.pan_view",
            class_3675.class_307.field_1672,
            1,
            "key.categories.questory"
    );

    // Editor shortcuts
    public static final class_304 EDITOR_UNDO = new class_304(
            "key.questory.editor_undo",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_Z,
            "key.categories.questory"
    );
    /**
     * Like EDITOR_UNDO and the rest of this group, this binding is registered but never polled by
     * the tick listener below.
     */
    public static final class_304 EDITOR_REDO = new class_304(
            "key.questory.editor_redo",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_Y,
            "key.categories.questory"
    );
    public static final class_304 EDITOR_SAVE = new class_304(
            "key.questory.editor_save",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_S,
            "key.categories.questory"
    );
    public static final class_304 EDITOR_NEW = new class_304(
            "key.questory.editor_new",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_N,
            "key.categories.questory"
    );
    public static final class_304 EDITOR_DELETE = new class_304(
            "key.questory.editor_delete",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_D,
            "key.categories.questory"
    );
    public static final class_304 EDITOR_SEARCH = new class_304(
            "key.questory.editor_search",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F,
            "key.categories.questory"
    );
    
    /**
     * Whether the given mouse button is bound to panning the quest graph.
     */
    public static boolean isPanButton(int button) {
        // Asks the binding itself rather than comparing against a fixed button, so a player's
        // rebinding of PAN_VIEW takes effect here.
        return PAN_VIEW.method_1433(button);
    }

    public static String getPanViewDisplayName() {
        // Converts the binding's display text to a plain String, reflecting whatever key or button
        // is currently bound.
        return PAN_VIEW.method_16007().getString();
    }

    /**
     * Each binding must be registered here, or it is never polled by the listener below.
     */
    public static void register() {
        KeyMappingRegistry.register(OPEN_QUESTS);
        KeyMappingRegistry.register(TOGGLE_TRACK);
        KeyMappingRegistry.register(FIT_VIEW);
        KeyMappingRegistry.register(CENTER_VIEW);
        KeyMappingRegistry.register(ZOOM_IN);
        KeyMappingRegistry.register(ZOOM_OUT);
        KeyMappingRegistry.register(PAN_VIEW);
        KeyMappingRegistry.register(EDITOR_UNDO);
        KeyMappingRegistry.register(EDITOR_REDO);
        KeyMappingRegistry.register(EDITOR_SAVE);
        KeyMappingRegistry.register(EDITOR_NEW);
        KeyMappingRegistry.register(EDITOR_DELETE);
        KeyMappingRegistry.register(EDITOR_SEARCH);
        
        // Register tick event handler for keybindings
        ClientTickEvent.CLIENT_POST.register((ClientTickEvent.Client) (class_310 client) -> {
            // Open quests screen
            while (OPEN_QUESTS.method_1436()) {
                // Opens the graph only when no screen is shown (field_1755 is null). The loop
                // still consumes presses made while another screen is open, so those presses are
                // discarded rather than replayed later.
                if (client.field_1755 == null) {
                    // If the key was pressed twice in one tick, the second press sees field_1755
                    // now set to the new screen, so only one screen is opened.
                    client.method_1507(new QuestGraphScreen());
                }
            }
            
            // Toggle track (only when in quest screen)
            while (TOGGLE_TRACK.method_1436()) {
                // The pattern match both checks and casts. Presses made while any other screen, or
                // none, is shown are consumed and ignored.
                if (client.field_1755 instanceof QuestGraphScreen qgs) {
                    qgs.toggleTrackSelected();
                }
            }
            
            // Fit to screen
            while (FIT_VIEW.method_1436()) {
                if (client.field_1755 instanceof QuestGraphScreen qgs) {
                    qgs.doFitToScreen();
                }
            }
            
            // Center view
            while (CENTER_VIEW.method_1436()) {
                if (client.field_1755 instanceof QuestGraphScreen qgs) {
                    qgs.doCenterView();
                }
            }
            
            // Zoom in
            while (ZOOM_IN.method_1436()) {
                // Each queued press calls doZoomIn once, so two presses within a single tick zoom
                // twice.
                if (client.field_1755 instanceof QuestGraphScreen qgs) {
                    qgs.doZoomIn();
                }
            }
            
            // Zoom out
            while (ZOOM_OUT.method_1436()) {
                if (client.field_1755 instanceof QuestGraphScreen qgs) {
                    qgs.doZoomOut();
                }
            }
        });
        
        System.out.println("[Questory] Keybindings registered");
    }
}
