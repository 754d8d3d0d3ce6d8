// Stand-in for Minecraft 1.21.1's DrawContext (intermediary net.minecraft.class_332). Nothing is rasterised: every
// text, fill and texture is recorded at its place on the screen (unless the scissor cuts it off), and frame() prints
// them. That printout is this project's "screen". A texture is printed with the part of it drawn (@u,v, when not its
// corner) and the shader colour it is tinted with (when not opaque white).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class class_332 {

    /** One thing drawn: kind is "text", "fill" or "texture". */
    public record Drawn(String kind, int x, int y, int w, int h, int color, String what) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> String.format(Locale.ROOT, "text    %4d,%-4d #%08X %s", x, y, color, what);
                case "texture" -> String.format(Locale.ROOT, "texture %4d,%-4d %dx%d %s", x, y, w, h, what)
                        + (color != -1 ? String.format(Locale.ROOT, " #%08X", color) : "");
                default -> String.format(Locale.ROOT, "fill    %4d,%-4d %dx%d #%08X", x, y, w, h, color);
            };
        }
    }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final List<Drawn> drawn = new ArrayList<>();
    private final java.util.Deque<int[]> scissors = new java.util.ArrayDeque<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The texts drawn, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::what).toList();
    }

    /** Every text and texture drawn, one a line, and how many fills. */
    public String frame() {
        StringBuilder out = new StringBuilder();
        long fills = drawn.stream().filter(d -> d.kind().equals("fill")).count();
        for (Drawn d : drawn) {
            if (!d.kind().equals("fill")) out.append(d).append('\n');
        }
        return out.append("(").append(fills).append(" fills)\n").toString();
    }

    /** Everything drawn with its top left corner in the box, fills too: a closer look at part of the screen. */
    public String frame(int x1, int y1, int x2, int y2) {
        StringBuilder out = new StringBuilder();
        for (Drawn d : drawn) {
            if (d.x() >= x1 && d.x() < x2 && d.y() >= y1 && d.y() < y2) out.append(d).append('\n');
        }
        return out.toString();
    }

    private void record(String kind, float x, float y, float w, float h, int color, String what) {
        int sx = Math.round(matrices.screenX(x));
        int sy = Math.round(matrices.screenY(y));
        float scale = matrices.scale();
        int[] clip = scissors.peek();
        if (clip != null && (sx >= clip[2] || sy >= clip[3] || sx + Math.max(1, Math.round(w * scale)) <= clip[0]
                || sy + Math.max(1, Math.round(h * scale)) <= clip[1])) return;
        drawn.add(new Drawn(kind, sx, sy, Math.round(w * scale), Math.round(h * scale), color, what));
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, null);
    }

    /** fillGradient */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        method_25294(x1, y1, x2, y2, colorStart);
    }

    /** drawText(TextRenderer, String, x, y, color, shadow) */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        record("text", x, y, textRenderer.method_1727(text), textRenderer.field_2000, color, text);
        return x + textRenderer.method_1727(text);
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow) */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text == null ? null : text.getString(), x, y, color, shadow);
    }

    /** drawText(TextRenderer, OrderedText, x, y, color, shadow): the line's own colour (white counts as none) wins */
    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        int rgb = text.color() != 0xFFFFFF ? text.color() : color & 0xFFFFFF;
        return method_51433(textRenderer, text.string(), x, y, (color & 0xFF000000) | rgb, shadow);
    }

    /** drawTextWithShadow(TextRenderer, Text, x, y, color) */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(TextRenderer, String, x, y, color) */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(TextRenderer, Text, centerX, y, color) */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow(TextRenderer, String, centerX, y, color) */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** drawTooltip(TextRenderer, Text, x, y) */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        method_51439(textRenderer, text, x + 12, y - 12, 0xFFFFFFFF, true);
    }

    /** drawTooltip(TextRenderer, List<Text>, x, y) */
    public void method_51434(class_327 textRenderer, java.util.List<class_2561> text, int x, int y) {
        for (int i = 0; i < text.size(); i++) method_51439(textRenderer, text.get(i), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true);
    }

    /** drawTexture(Identifier, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        texture(texture, x, y, width, height, u, v);
    }

    /** drawTexture(Identifier, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        texture(texture, x, y, width, height, u, v);
    }

    /** drawTexture(Identifier, x, y, u, v, width, height) */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        texture(texture, x, y, width, height, u, v);
    }

    private void texture(class_2960 texture, int x, int y, int width, int height, float u, float v) {
        float[] c = RenderSystem.getShaderColor();
        int tint = Math.round(c[3] * 255) << 24 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
        String part = u != 0 || v != 0 ? String.format(Locale.ROOT, " @%d,%d", Math.round(u), Math.round(v)) : "";
        record("texture", x, y, width, height, tint, texture + part);
    }

    /** setShaderColor */
    public void method_51422(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    /** enableScissor: later draws outside the box are cut off */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    /** disableScissor */
    public void method_44380() {
        scissors.pop();
    }

    /** draw: flushes the batched draws (nothing is batched here) */
    public void method_51452() {
    }
}
