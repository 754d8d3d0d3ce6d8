// Stand-in for Minecraft 1.21.1's Screen (intermediary net.minecraft.class_437): a title, its size, its children and
// drawables; ESC closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 extends class_362 implements class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25395(null);
        method_25426();
        ScreenEvents.afterInit(client, this, width, height);
    }

    /** init */
    protected void method_25426() {
    }

    /** render */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // renderBackground draws nothing in this stub, unlike Minecraft, which draws the screen
        // background first.
        method_25420(context, mouseX, mouseY, delta);
        // Loops over a copy, so changing drawables while drawing throws nothing, unlike
        // Minecraft's loop over the live list.
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** tick */
    public void method_25393() {
    }

    /** removed */
    public void method_25432() {
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Only ESC is handled; Minecraft also moves focus with Tab and the arrow keys.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** addDrawable */
    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    /** addSelectableChild */
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
        drawables.clear();
    }
}
