// Stand-in for the Mixin weaving that Fabric Loader does as it loads classes. No bytecode is changed here: a stand-in
// method that a mixin targets asks this class, at the injection point, to call the handlers of the mixins listed in
// the mixin configs of fabric.mod.json, as the woven code would. Handlers run on one instance per mixin class (the
// mod's mixins keep no state of their own) in priority order. An abstract mixin (one that shadows its target's
// methods) runs as a subclass generated here, whose abstract methods call the same method on the target the handler
// runs for. Loading the configs fails, as real Mixin does, where an injector's target method is not declared by the
// target class itself. An accessor interface is defined here with each static @Accessor setter setting its target's
// static field (real Mixin writes those bodies).
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.throwables.InvalidMixinException;

public final class MixinWeaver {
    /** targetField: where a generated subclass of an abstract mixin keeps the target its shadows call, else null. */
    private record Handler(Class<?> target, Method method, Object mixin, Field targetField, int priority) {
        boolean targets(Class<?> targetClass, String[] selectors, String name) {
            return target.isAssignableFrom(targetClass) && java.util.Arrays.stream(selectors).anyMatch(s -> matches(s, name));
        }
    }

    /** Whether a selector (a name, NAME* or a name with its descriptor) names a method of that name. */
    private static boolean matches(String selector, String name) {
        String s = selector.contains("(") ? selector.substring(0, selector.indexOf('(')) : selector;
        return s.endsWith("*") ? name.startsWith(s.substring(0, s.length() - 1)) : name.equals(s);
    }

    private static List<Handler> handlers;

    private MixinWeaver() {
    }

    /**
     * @Inject handlers at HEAD or TAIL of the method; the returned CallbackInfo tells whether one cancelled it (and, for
     * a method that returns a value, what the handler returned).
     */
    public static <R> CallbackInfoReturnable<R> inject(Object target, String method, String at, Object... args) {
        CallbackInfoReturnable<R> ci = new CallbackInfoReturnable<>(method, true);
        for (Handler h : handlers()) {
            Inject inject = h.method().getAnnotation(Inject.class);
            if (inject == null || !h.targets(target.getClass(), inject.method(), method)) continue;
            if (java.util.Arrays.stream(inject.at()).noneMatch(a -> a.value().equals(at))) continue;
            call(h, target, h.method().getParameterCount() == 1 ? new Object[]{ci} : append(args, ci));
            if (ci.isCancelled()) break;
        }
        return ci;
    }

    /** @ModifyConstant handlers of an int constant in the method. */
    public static int modifyConstant(Object target, String method, int constant, Object... args) {
        for (Handler h : handlers()) {
            ModifyConstant modify = h.method().getAnnotation(ModifyConstant.class);
            if (modify == null || !h.targets(target.getClass(), modify.method(), method)) continue;
            int original = constant;
            if (java.util.Arrays.stream(modify.constant()).noneMatch(c -> c.intValue() == original)) continue;
            constant = (int) call(h, target, prepend(constant, args));
        }
        return constant;
    }

    /** @ModifyVariable(argsOnly) handlers at HEAD: the first argument of the given type, as the handlers change it. */
    @SuppressWarnings("unchecked")
    public static <T> T modifyArgument(Object target, String method, Class<?> type, T value, Object... args) {
        for (Handler h : handlers()) {
            ModifyVariable modify = h.method().getAnnotation(ModifyVariable.class);
            if (modify == null || !modify.argsOnly() || !h.targets(target.getClass(), modify.method(), method)) continue;
            Class<?> p = h.method().getParameterTypes()[0];
            if (p != type) continue;
            value = (T) call(h, target, prepend(value, args));
        }
        return value;
    }

    private static Object call(Handler h, Object target, Object[] args) {
        try {
            Object[] used = java.util.Arrays.copyOf(args, h.method().getParameterCount());
            if (h.targetField() == null) return h.method().invoke(h.mixin(), used);
            Object previous = h.targetField().get(h.mixin());
            h.targetField().set(h.mixin(), target);
            try {
                return h.method().invoke(h.mixin(), used);
            } finally {
                h.targetField().set(h.mixin(), previous);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin handler " + h.method() + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    private static Object[] append(Object[] args, Object last) {
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = last;
        return all;
    }

    private static Object[] prepend(Object first, Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = first;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /** The handlers of every mixin in the mixin configs that the fabric.mod.json files on the classpath name. */
    private static synchronized List<Handler> handlers() {
        if (handlers != null) return handlers;
        List<Handler> found = new ArrayList<>();
        List<ClassNode> accessors = new ArrayList<>();
        try {
            Enumeration<URL> mods = MixinWeaver.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod = read(mods.nextElement());
                if (!mod.has("mixins")) continue;
                for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                    JsonObject config = read(MixinWeaver.class.getClassLoader().getResource(configName.getAsString()));
                    String pkg = config.get("package").getAsString();
                    for (String list : new String[]{"mixins", "client", "server"}) {
                        if (!config.has(list)) continue;
                        for (JsonElement name : config.getAsJsonArray(list)) {
                            ClassNode node = classNode(pkg + "." + name.getAsString());
                            if ((node.access & Opcodes.ACC_INTERFACE) != 0) accessors.add(node);
                            else found.addAll(handlersOf(Class.forName(pkg + "." + name.getAsString())));
                        }
                    }
                }
            }
            for (ClassNode accessor : accessors) defineAccessor(accessor, found);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the mixin configs", e);
        }
        found.sort(Comparator.comparingInt(Handler::priority));
        handlers = found;
        return found;
    }

    private static ClassNode classNode(String name) throws java.io.IOException {
        ClassNode node = new ClassNode();
        new ClassReader(name).accept(node, 0);
        return node;
    }

    /** A value of the @Mixin annotation, which is kept in the class file only. */
    private static Object mixinValue(ClassNode node, String key, Object otherwise) {
        AnnotationNode mixin = node.invisibleAnnotations.stream()
                .filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
        for (int i = 0; i < mixin.values.size(); i += 2) {
            if (mixin.values.get(i).equals(key)) return mixin.values.get(i + 1);
        }
        return otherwise;
    }

    /**
     * The handlers of a mixin class, once each injector's target methods are found declared by its target classes
     * themselves (else it fails as real Mixin does); an abstract mixin runs as its generated subclass.
     */
    public static List<Handler> handlersOf(Class<?> mixinClass) throws Exception {
        List<Handler> found = new ArrayList<>();
        ClassNode node = classNode(mixinClass.getName());
        List<Class<?>> targets = new ArrayList<>();
        for (Object type : (List<?>) mixinValue(node, "value", List.of())) targets.add(Class.forName(((Type) type).getClassName()));
        int priority = (Integer) mixinValue(node, "priority", 1000);
        boolean shadows = Modifier.isAbstract(mixinClass.getModifiers());
        Class<?> concrete = shadows ? subclassCallingTarget(mixinClass, targets.get(0)) : mixinClass;
        Field targetField = shadows ? concrete.getField("target") : null;
        var constructor = concrete.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object instance = constructor.newInstance();
        for (Method method : mixinClass.getDeclaredMethods()) {
            String[] selectors = method.isAnnotationPresent(Inject.class) ? method.getAnnotation(Inject.class).method()
                    : method.isAnnotationPresent(ModifyConstant.class) ? method.getAnnotation(ModifyConstant.class).method()
                    : method.isAnnotationPresent(ModifyVariable.class) ? method.getAnnotation(ModifyVariable.class).method() : null;
            if (selectors == null) continue;
            method.setAccessible(true);
            for (Class<?> target : targets) {
                for (String selector : selectors) {
                    String descriptor = selector.contains("(") ? selector.substring(selector.indexOf('(')) : null;
                    if (java.util.Arrays.stream(target.getDeclaredMethods()).noneMatch(m -> matches(selector, m.getName())
                            && (descriptor == null || descriptor.equals(Type.getMethodDescriptor(m))))) {
                        throw new InvalidMixinException((IMixinInfo) null, "Critical injection failure: annotation on "
                                + method.getName() + " could not find any targets matching '" + selector + "' in "
                                + target.getName() + " (" + mixinClass.getName() + ")");
                    }
                }
                found.add(new Handler(target, method, instance, targetField, priority));
            }
        }
        return found;
    }

    /**
     * Defines an accessor interface beside a mixin of its package, each static @Accessor setter's body setting the
     * named static field of the target class.
     */
    private static void defineAccessor(ClassNode node, List<Handler> loaded) throws Exception {
        Type target = (Type) ((List<?>) mixinValue(node, "value", List.of())).get(0);
        for (MethodNode method : node.methods) {
            AnnotationNode accessor = method.visibleAnnotations == null ? null : method.visibleAnnotations.stream()
                    .filter(a -> a.desc.equals(Type.getDescriptor(Accessor.class))).findFirst().orElse(null);
            if (accessor == null || (method.access & Opcodes.ACC_STATIC) == 0) continue;
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            GeneratorAdapter code = new GeneratorAdapter(method, method.access, method.name, method.desc);
            code.push(target);
            code.push((String) accessor.values.get(accessor.values.indexOf("value") + 1));
            code.loadArg(0);
            code.box(Type.getArgumentTypes(method.desc)[0]);
            code.invokeStatic(Type.getType(MixinWeaver.class),
                    org.objectweb.asm.commons.Method.getMethod("void setStatic(Class, String, Object)"));
            code.returnValue();
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        String pkg = node.name.substring(0, node.name.lastIndexOf('/')).replace('/', '.');
        Class<?> peer = loaded.stream().map(h -> h.method().getDeclaringClass())
                .filter(c -> c.getPackageName().equals(pkg)).findFirst().orElseThrow();
        MethodHandles.privateLookupIn(peer, MethodHandles.lookup()).defineClass(writer.toByteArray());
    }

    /** What a static @Accessor setter does. */
    public static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A subclass of the abstract mixin, defined next to it, with a public field "target" and each abstract (@Shadow)
     * method implemented as the same call on that target (cast to the mixin's first target class).
     */
    private static Class<?> subclassCallingTarget(Class<?> mixinClass, Class<?> target) throws Exception {
        String superName = Type.getInternalName(mixinClass);
        String name = superName + "$Woven";
        String owner = Type.getInternalName(target);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, superName, null);
        writer.visitField(Opcodes.ACC_PUBLIC, "target", "Ljava/lang/Object;", null, null).visitEnd();
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        for (Method shadow : mixinClass.getDeclaredMethods()) {
            if (!Modifier.isAbstract(shadow.getModifiers())) continue;
            String desc = Type.getMethodDescriptor(shadow);
            MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, shadow.getName(), desc, null, null);
            method.visitVarInsn(Opcodes.ALOAD, 0);
            method.visitFieldInsn(Opcodes.GETFIELD, name, "target", "Ljava/lang/Object;");
            method.visitTypeInsn(Opcodes.CHECKCAST, owner);
            int slot = 1;
            for (Type arg : Type.getArgumentTypes(desc)) {
                method.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                slot += arg.getSize();
            }
            method.visitMethodInsn(target.isInterface() ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL, owner,
                    shadow.getName(), desc, target.isInterface());
            method.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
            method.visitMaxs(0, 0);
            method.visitEnd();
        }
        writer.visitEnd();
        return MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup()).defineClass(writer.toByteArray());
    }

    private static JsonObject read(URL url) throws java.io.IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
