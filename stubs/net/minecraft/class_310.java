// Stand-in for Minecraft 1.21.1's MinecraftClient (intermediary net.minecraft.class_310): the one client the example
// host runs. It holds the player, world, open screen, mouse, keyboard, window and text renderer, and runs queued tasks.
package net.minecraft;

import java.util.Queue;
import net.minecraft.server.MinecraftServer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** mouse */
    public final class_312 field_1729;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** keyboard */
    public final class_309 field_1774 = new class_309(this);
    /** inGameHud */
    public final class_329 field_1705 = new class_329();

    private final class_1041 window;
    private final class_3300 resourceManager = new class_3300() { };
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_374 toastManager = new class_374();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private MinecraftServer server;

    public class_310(int scaledWidth, int scaledHeight, int scaleFactor) {
        window = new class_1041(scaledWidth, scaledHeight, scaleFactor);
        field_1729 = new class_312(window);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getToastManager */
    public class_374 method_1566() {
        return toastManager;
    }

    /** getServer: the integrated server of a singleplayer world, else null */
    public MinecraftServer method_1576() {
        return server;
    }

    public void setIntegratedServer(MinecraftServer server) {
        this.server = server;
    }

    /** setScreen: the old screen is removed, the new one initialised to the window's size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** execute: runs now on the client thread, else queued for the next tick */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks queued from other threads. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
