// 替身：Fabric Loader 所运行的 Mixin。作为 java agent 启动（-javaagent:替身 jar）：读取类路径上每个 fabric.mod.json
// 的 mixins 配置；目标类加载时并入 mixin 类自己的方法，并在目标方法开头调用 @Inject(at = @At("HEAD")) 的处理方法。
// 只做 ItemEntityMixin 用到的：目标方法无参数、返回 boolean。
package org.spongepowered.asm.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent implements ClassFileTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    // 目标类 -> 要并入它的 mixin 类
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();

    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        MixinAgent agent = new MixinAgent();
        for (JsonObject mod : FabricLoader.getInstance().getModMetadata()) {
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                JsonObject config;
                try (InputStream in = resource(configName.getAsString())) {
                    config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String prefix = config.get("package").getAsString().replace('.', '/') + "/";
                for (JsonElement name : config.getAsJsonArray("mixins")) {
                    ClassNode mixin = new ClassNode();
                    try (InputStream in = resource(prefix + name.getAsString().replace('.', '/') + ".class")) {
                        new ClassReader(in).accept(mixin, ClassReader.EXPAND_FRAMES);
                    }
                    for (Object target : (List<?>) value(annotation(mixin.visibleAnnotations, mixin.invisibleAnnotations, MIXIN), "value")) {
                        agent.mixins.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        instrumentation.addTransformer(agent);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> forTarget = mixins.get(className);
        if (forTarget == null) {
            return null;
        }
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, ClassReader.EXPAND_FRAMES);
            forTarget.forEach(mixin -> merge(mixin, target));
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(writer);
            return writer.toByteArray();
        } catch (RuntimeException e) {
            e.printStackTrace(); // JVM 会吞掉此处的异常
            throw e;
        }
    }

    // 并入 mixin 自己的方法（不含 @Shadow、抽象方法和构造器），其中对 mixin 类的引用改指目标类
    private static void merge(ClassNode mixin, ClassNode target) {
        ClassNode own = new ClassNode();
        mixin.accept(new ClassRemapper(own, new SimpleRemapper(mixin.name, target.name)));
        for (MethodNode method : own.methods) {
            if ((method.access & Opcodes.ACC_ABSTRACT) != 0 || method.name.equals("<init>")
                    || annotation(method.visibleAnnotations, method.invisibleAnnotations, SHADOW) != null) {
                continue;
            }
            target.methods.add(method);
            AnnotationNode inject = annotation(method.visibleAnnotations, method.invisibleAnnotations, INJECT);
            if (inject == null) {
                continue;
            }
            for (Object at : (List<?>) value(inject, "at")) {
                if (!"HEAD".equals(value((AnnotationNode) at, "value"))) {
                    throw new IllegalStateException("只支持 @At(\"HEAD\"): " + method.name);
                }
            }
            for (Object name : (List<?>) value(inject, "method")) {
                MethodNode targetMethod = target.methods.stream()
                        .filter(m -> m.name.equals(name) || (m.name + m.desc).equals(name))
                        .findFirst().orElseThrow(() -> new IllegalStateException("目标方法不存在: " + name));
                injectAtHead(target, targetMethod, method, Boolean.TRUE.equals(value(inject, "cancellable")));
            }
        }
    }

    // 在目标方法开头：new CallbackInfoReturnable，调用处理方法；可取消且已设返回值时就此返回
    private static void injectAtHead(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable) {
        int callback = method.maxLocals;
        InsnList head = new InsnList();
        head.add(new TypeInsnNode(Opcodes.NEW, CALLBACK));
        head.add(new InsnNode(Opcodes.DUP));
        head.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK, "<init>", "()V"));
        head.add(new VarInsnNode(Opcodes.ASTORE, callback));
        head.add(new VarInsnNode(Opcodes.ALOAD, 0));
        head.add(new VarInsnNode(Opcodes.ALOAD, callback));
        head.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target.name, handler.name, handler.desc));
        if (cancellable) {
            if (Type.getReturnType(method.desc) != Type.BOOLEAN_TYPE) {
                throw new IllegalStateException("只支持返回 boolean 的目标方法: " + method.name);
            }
            LabelNode proceed = new LabelNode();
            head.add(new VarInsnNode(Opcodes.ALOAD, callback));
            head.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CALLBACK, "isCancelled", "()Z"));
            head.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
            head.add(new VarInsnNode(Opcodes.ALOAD, callback));
            head.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CALLBACK, "getReturnValue", "()Ljava/lang/Object;"));
            head.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Boolean"));
            head.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z"));
            head.add(new InsnNode(Opcodes.IRETURN));
            head.add(proceed);
            head.add(new FrameNode(Opcodes.F_NEW, 1, new Object[] {target.name}, 0, new Object[0]));
        }
        method.instructions.insert(head);
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = ClassLoader.getSystemResourceAsStream(name);
        if (in == null) {
            throw new IOException("类路径上没有 " + name);
        }
        return in;
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        return Stream.of(visible, invisible).filter(Objects::nonNull).flatMap(List::stream)
                .filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }
}
