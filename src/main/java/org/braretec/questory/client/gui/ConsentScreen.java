/*
 * Presents the telemetry consent choice as a centered card with three tab buttons that switch
 * between Overview, Data and Privacy text, shown in a clipped, scrollable viewport. Layout is
 * computed in init and shared through fields with rendering and scroll handling. Each render draws
 * the current page and stores its measured height in contentHeight, which later scroll events
 * clamp against. Opt In and No Thanks tell TelemetryManager to enable or disable telemetry, then
 * close. Closing runs the optional completion callback and returns to the parent screen.
 */
package org.braretec.questory.client.gui;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.braretec.questory.modpack.ModpackDetector;
import org.braretec.questory.modpack.ModpackInfo;
import org.braretec.questory.telemetry.TelemetryManager;

/**
 * Scrollable telemetry consent screen with tabbed pages.
 */
public class ConsentScreen extends class_437 {

    /**
     * Screen restored when this one closes.
     */
    private final class_437 parent;
    /**
     * Optional. It runs on every close before switching screens, whichever button or key caused
     * the close.
     */
    private final Runnable onComplete;

    private enum Page {
        OVERVIEW,
        DATA,
        PRIVACY
    }

    /**
     * Current tab. It decides both which text renderPageContent draws and which tab label is
     * highlighted.
     */
    private Page page = Page.OVERVIEW;

    // Scroll state (applies to the content area)
    private int scrollOffset = 0;
    /**
     * Height of the current page's text as measured by the last render. It is zero before the
     * first frame, so scrolling before then clamps to zero. Together with scrollOffset (pixels
     * scrolled down, reset on a tab change) it bounds scrolling.
     */
    private int contentHeight = 0;

    // Layout
    private int cardX;
    private int cardY;
    private int cardW;
    private int cardH;
    private int headerH;
    private int footerH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;

    // Widgets
    private class_4185 overviewTab;
    private class_4185 dataTab;
    private class_4185 privacyTab;

    public ConsentScreen(class_437 parent, Runnable onComplete) {
        super(class_2561.method_43470("Questify Telemetry"));
        this.parent = parent;
        this.onComplete = onComplete;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Card layout
        this.cardW = Math.min(460, this.field_22789 - 40);
        // The card is at most 460×260 and shrinks to keep 20 px side margins and 40 px top and
        // bottom margins. It is also shifted 10 px above center. For example, on a 400×240 screen,
        // cardW is 360 and cardH is 160.
        this.cardH = Math.min(260, this.field_22790 - 80);
        this.cardX = centerX - cardW / 2;
        this.cardY = centerY - cardH / 2 - 10;

        this.headerH = 54;
        this.footerH = 44;

        int pad = 14;
        this.contentX = cardX + pad;
        this.contentY = cardY + headerH + 8;
        this.contentW = cardW - pad * 2;
        // The viewport starts 8 px under the header and ends 2 px above the footer. A full-size
        // card gives 260 - 54 - 44 - 10 = 152 px; a 160 px card gives 52 px.
        this.contentH = cardH - headerH - footerH - 10;

        // Tabs
        int tabY = cardY + 28;
        int tabH = 18;
        int tabW = 92;
        int tabGap = 6;

        // Tabs sit 28 px below the card top, inside the header. They are 92 px wide with 6 px
        // gaps, so the third tab starts at cardX + 14 + 196.
        overviewTab = class_4185.method_46430(tabLabel(Page.OVERVIEW), btn -> setPage(Page.OVERVIEW))
            .method_46434(cardX + 14, tabY, tabW, tabH)
            .method_46431();
        method_37063(overviewTab);

        dataTab = class_4185.method_46430(tabLabel(Page.DATA), btn -> setPage(Page.DATA))
            .method_46434(cardX + 14 + tabW + tabGap, tabY, tabW, tabH)
            .method_46431();
        method_37063(dataTab);

        privacyTab = class_4185.method_46430(tabLabel(Page.PRIVACY), btn -> setPage(Page.PRIVACY))
            .method_46434(cardX + 14 + (tabW + tabGap) * 2, tabY, tabW, tabH)
            .method_46431();
        method_37063(privacyTab);

        // Bottom actions
        int buttonWidth = 120;
        int buttonHeight = 20;
        int bottomY = cardY + cardH - 28;

        class_4185 optInButton = class_4185.method_46430(
            class_2561.method_43470("§a✓ Opt In"),
            btn -> {
                // The choice is recorded before closing, so the completion callback runs after
                // TelemetryManager already has the new setting.
                TelemetryManager.getInstance().enableTelemetry();
                method_25419();
            }
        )
            .method_46434(centerX - buttonWidth - 10, bottomY, buttonWidth, buttonHeight)
            .method_46431();
        method_37063(optInButton);

        class_4185 noThanksButton = class_4185.method_46430(
            class_2561.method_43470("§7No Thanks"),
            btn -> {
                TelemetryManager.getInstance().disableTelemetry();
                method_25419();
            }
        )
            .method_46434(centerX + 10, bottomY, buttonWidth, buttonHeight)
            .method_46431();
        method_37063(noThanksButton);

        updateTabLabels();
    }

    /**
     * Switching tabs returns to the top of the new page and re-highlights the labels.
     * contentHeight keeps the old page's value until the next render measures the new one.
     */
    private void setPage(Page newPage) {
        this.page = newPage;
        this.scrollOffset = 0;
        updateTabLabels();
    }

    /**
     * The null checks cover calls made before init has created the tab buttons.
     */
    private void updateTabLabels() {
        if (overviewTab != null) overviewTab.method_25355(tabLabel(Page.OVERVIEW));
        if (dataTab != null) dataTab.method_25355(tabLabel(Page.DATA));
        if (privacyTab != null) privacyTab.method_25355(tabLabel(Page.PRIVACY));
    }

    /**
     * The active tab is gold and bold through section-sign formatting codes; the others are gray.
     */
    private class_2561 tabLabel(Page p) {
        boolean active = this.page == p;
        String label = switch (p) {
            case OVERVIEW -> "Overview";
            case DATA -> "Data";
            case PRIVACY -> "Privacy";
        };
        return class_2561.method_43470(active ? "§6§l" + label : "§7" + label);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Only wheel movement over the viewport scrolls the content. Each wheel unit moves 12 px,
        // and a positive delta scrolls up. For example, with contentHeight 300 and contentH 152,
        // maxScroll is 148; from offset 140, one notch down (delta -1) gives 152, which is clamped
        // to 148. The event counts as handled even when nothing moves.
        if (mouseX >= contentX && mouseX <= contentX + contentW && mouseY >= contentY && mouseY <= contentY + contentH) {
            int maxScroll = Math.max(0, contentHeight - contentH);
            scrollOffset = clamp(scrollOffset - (int) (delta * 12), 0, maxScroll);
            return true;
        }
        // Outside the viewport, the event goes to the default handling.
        return super.method_25401(mouseX, mouseY, delta);
    }

    /**
     * Bounds are inclusive. Callers pass min 0 and a max that is never below 0, so min never
     * exceeds max.
     */
    private static int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xE0000000);

        // Card
        graphics.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, 0xF0141416);

        // Header
        graphics.method_25294(cardX, cardY, cardX + cardW, cardY + headerH, 0xFF1C1C20);

        // Footer
        graphics.method_25294(cardX, cardY + cardH - footerH, cardX + cardW, cardY + cardH, 0xFF1C1C20);

        // Title
        graphics.method_25300(this.field_22793, "§l§6Questify Telemetry", this.field_22789 / 2, cardY + 8, 0xFFFFFF);

        // Scrollable content viewport
        int clipX1 = contentX;
        int clipY1 = contentY;
        int clipX2 = contentX + contentW;
        int clipY2 = contentY + contentH;

        // Clipping to the viewport hides content scrolled above it or lying below it. Clipping is
        // switched off again afterward so the scroll bar and buttons are not clipped.
        graphics.method_44379(clipX1, clipY1, clipX2, clipY2);

        // Content is drawn shifted up by scrollOffset. The returned height feeds the scroll bar
        // below and the next scroll event.
        int y = contentY - scrollOffset;
        contentHeight = renderPageContent(graphics, contentX, y, contentW);

        graphics.method_44380();

        // Scroll bar
        int maxScroll = Math.max(0, contentHeight - contentH);
        if (maxScroll > 0) {
            // Thumb height is proportional to the visible fraction, with a 12 px minimum, and the
            // thumb travels linearly down a 2 px track 6 px in from the card's right edge. For
            // example, with contentH 152 and contentHeight 304, barH is 76 and maxScroll is 152,
            // so at scrollOffset 76 the thumb sits 38 px down. A positive maxScroll guarantees
            // contentHeight is not zero.
            int barH = Math.max(12, (int) ((double) contentH / (double) contentHeight * contentH));
            int barX = cardX + cardW - 6;
            int barY = contentY + (int) ((double) scrollOffset / (double) maxScroll * (contentH - barH));

            graphics.method_25294(barX, contentY, barX + 2, contentY + contentH, 0xFF2A2A30);
            graphics.method_25294(barX, barY, barX + 2, barY + barH, 0xFF6E6E78);
        }

        // Buttons draw after the card fills, so they appear on top of them.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the selected page starting at y and returns how many pixels it used. Each drawWrapped
     * call advances 10 px per wrapped line; the extra 2 px and 10 px steps separate headings from
     * bodies and sections. The modpack is detected on every call, which means every frame, and
     * only the Overview page uses it.
     */
    private int renderPageContent(class_332 graphics, int x, int y, int w) {
        int lineHeight = 10;
        int curY = y;

        ModpackInfo modpack = ModpackDetector.detect();
        String modpackName = modpack.getName();

        if (page == Page.OVERVIEW) {
            // Section-sign codes set colors: §f is white, §7 gray, §e yellow, §a green and §c red.
            // §l makes text bold.
            curY = drawWrapped(graphics, class_2561.method_43470("§fWhat this is"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7Questify can collect anonymous quest interaction data to improve quest design, balance, and pacing."), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§fWhy we ask"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7Opting in helps us find confusing quests, overly grindy steps, and content players skip. We use it for aggregated analytics — not profiling."), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§fDetected modpack"), x, curY, w);
            curY += 2;
            // The detected modpack's name, id and version are shown inline, so long values simply
            // wrap onto more lines.
            curY = drawWrapped(graphics, class_2561.method_43470("§e" + modpackName + " §7(" + modpack.getId() + " v" + modpack.getVersion() + ")"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§aWhat we collect (summary)"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Quest events (opened / viewed / completed)"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Completion time for completed quests"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Modpack id + version"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Anonymous session id"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§cWhat we do NOT collect"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Minecraft username / account identifiers"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- IP address"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Chat messages, world seeds, files, or inventory"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Any directly identifying personal information"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§7You can change this later:"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§f/questify telemetry optin §7or §f/questify telemetry optout"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7Testing: §f/questify tele reset"), x, curY, w);
        } else if (page == Page.DATA) {
            curY = drawWrapped(graphics, class_2561.method_43470("§fData Collected (every field explained)"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§eConsent record"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fhardware_id§7: a salted one-way hash created on your device. Used only to store consent and deduplicate devices."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fconsented§7: true/false opt-in status."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fconsent_version§7: allows re-prompting if the policy changes."), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§eTelemetry event record"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fplayer_uuid§7: derived from hardware_id (UUID generated from the hash). Not your Minecraft UUID."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fsession_id§7: random UUID per game session. Lets us group events from one play session."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fevent_type§7: what happened (session_start/session_end/quest_opened/quest_viewed/quest_completed)."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fquest_id§7: internal quest identifier involved in the event."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fmodpack_id§7: detected modpack identifier."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fmodpack_version§7: detected modpack version."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §ftimestamp§7: time the event occurred (ISO-8601)."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- §fmetadata§7: optional extra fields depending on event type."), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7  - For §fquest_completed§7: §fcompletion_time_ms§7 (how long it took to complete the quest)."), x, curY, w);

            curY += lineHeight;
            curY = drawWrapped(graphics, class_2561.method_43470("§7We intentionally avoid collecting anything that can directly identify you."), x, curY, w);
        } else {
            // Any page other than Overview and Data lands here, which is Privacy.
            curY = drawWrapped(graphics, class_2561.method_43470("§fPrivacy & Data Protection"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§eAnonymization"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Hardware ID is a salted hash and is not linked to your Minecraft account."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- We do not upload usernames, UUIDs, IP addresses, chat, or files."), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§eControls"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Opt in: §f/questify telemetry optin"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Opt out: §f/questify telemetry optout"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Status: §f/questify telemetry status"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Data access: §f/questify telemetry export"), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Data deletion: §f/questify telemetry delete"), x, curY, w);
            curY += lineHeight;

            curY = drawWrapped(graphics, class_2561.method_43470("§eHow data is used"), x, curY, w);
            curY += 2;
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Aggregate analytics (e.g., which quests are commonly completed or abandoned)."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- Improving pacing and identifying pain points."), x, curY, w);
            curY = drawWrapped(graphics, class_2561.method_43470("§7- We do not sell or share telemetry with third parties."), x, curY, w);
        }

        // Height is measured from the scrolled start y, so it is the same whatever the
        // scrollOffset. The max guards against a negative result.
        return Math.max(0, curY - y);
    }

    /**
     * Breaks the text to width w using the font's line wrapping, draws each line without shadow in
     * light gray (section colors inside the text override it), and returns the y just below the
     * last line.
     */
    private int drawWrapped(class_332 graphics, class_2561 component, int x, int y, int w) {
        List<class_5481> lines = this.field_22793.method_1728(component, w);
        int lineHeight = 10;
        for (class_5481 line : lines) {
            graphics.method_51430(this.field_22793, line, x, y, 0xE6E6E6, false);
            y += lineHeight;
        }
        return y;
    }

    @Override
    public void method_25419() {
        if (onComplete != null) {
            onComplete.run();
        }
        // The completion callback still runs if no client is attached yet; only the screen switch
        // is skipped.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25421() {
        // Returning true pauses the game while the consent prompt is open.
        return true;
    }
}
