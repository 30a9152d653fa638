/*
 * Returns the Java class for a Kotlin class, replacing a primitive class with its boxed wrapper so
 * the result can be used where an object type is required.
 */
package app.reflect;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class JavaObjectTypeKt {
    public static final <T> Class<T> getJavaObjectType(KClass<T> kClass) {
        // Rejects a null receiver; the Kotlin runtime throws when the argument is null.
        Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
        // The cast relies on the KClass implementation exposing its Java class through
        // ClassBasedDeclarationContainer.
        Class<T> clazz = (Class<T>) ((ClassBasedDeclarationContainer)kClass).getJClass();
        if (!clazz.isPrimitive()) {
            return clazz;
        }

        // Primitive classes are mapped to their boxed wrapper classes.
	Class<?> javaObjectType ;
      // Primitive class names are the Java keywords, so int.class maps to Integer.class and
      // void.class to Void.class.
      switch (clazz.getName()) {
         case "boolean":
            javaObjectType = Boolean.class;
            break;
         case "byte":
            javaObjectType = Byte.class;
            break;
         case "char":
            javaObjectType = Character.class;
            break;
         case "double":
            javaObjectType = Double.class;
            break;
         case "float":
            javaObjectType = Float.class;
            break;
         case "int":
            javaObjectType = Integer.class;
            break;
         case "long":
            javaObjectType = Long.class;
            break;
         case "short":
            javaObjectType = Short.class;
            break;
         case "void":
            javaObjectType = Void.class;
            break;
         default:
            // Any name not listed above returns the class unchanged.
            javaObjectType = clazz;
      }

      return (Class<T>) javaObjectType;
    }
}
